/*
 * Exercises the administration console page and its management actions, both as an administrator
 * and as a plain visitor. admin() opens the console with the admin password and returns that
 * session's id, and act() posts a com.solvarel.mgmt action naming the test store. Tests that
 * change pool or store settings read the old values first and put them back in finally blocks,
 * because the store and its administration are shared by every test in the JVM. The last test
 * configures a standalone ESTrace and checks where errors and verbose output go.
 */
package com.solvarel;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.base.ESStoreManager;
import com.solvarel.mgmt.ESAdministration;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.ESTrace;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConsoleTest {
    static ESAdministration adm() { return (ESAdministration) ESStoreManager.getAdmin(); }

    /**
     * The session opened with AP_=secret is the one that gets administrator views in the tests
     * below.
     */
    static String admin() throws Exception { return TestShop.sid(TestShop.get("/shop/console.html?AP_=secret")); }

    static String act(String sid, String action, String params) throws Exception {
        // The action is a class name under com.solvarel.mgmt; the shop field names the store it
        // acts on.
        return TestShop.post("/shop/console.html", "S_=" + sid + "&Action=com.solvarel.mgmt." + action + "&shop="
            + TestShop.store().getShopName() + "&" + params);
    }

    @Test
    void consoleListsStoresAndClientsForAnAdministratorOnly() throws Exception {
        String visitor = TestShop.sid(TestShop.get("/shop/index.html"));
        String page = TestShop.get("/shop/console.html?S_=" + admin());
        // The client list shows each session id followed by a comma.
        assertTrue(page.contains("<h2>Store " + TestShop.store().getShopName()) && page.contains(visitor + ","), page);
        // A visitor without admin rights, asking for its own client details, sees neither the
        // client list nor a client section.
        page = TestShop.get("/shop/console.html?S_=" + visitor + "&client=" + visitor);
        assertFalse(page.contains("Clients:") || page.contains("<h2>Client"), page);
    }

    @Test
    void nextConsolePageShowsTheChangedSettingsAndTheClientsDetails() throws Exception {
        // M_=AFF7 gives the visitor an affiliate id that later shows on the console as its AFFID
        // cookie.
        String a = admin(), shop = TestShop.store().getShopName(), visitor = TestShop.sid(TestShop.get("/shop/index.html?M_=AFF7"));
        TestShop.post("/shop/index.html", "S_=" + visitor + "&Action=com.solvarel.actions.ESAddToCart&ProdId=P2&Qty=2");
        var conf = adm().getShopConfig(shop);
        var ds = adm().getDataSource(shop);
        // Read before any change so the finally block can restore them.
        String max = ds.get("MAXCONN"), timeout = conf.get("TIMEOUT"), off = conf.get("OFFTMPL");
        try {
            // Raises maxconn by one so the next page shows a value that differs from before;
            // multiplex is passed through unchanged.
            act(a, "ESUpdatePool", "minconn=1&maxconn=" + (Integer.parseInt(max) + 1) + "&multiplex=" + ds.get("MULTIPLEX")
                + "&debug=false&reconnect=false&qryattempts=1&new=false&checklevel=1&teststmt=select+1");
            act(a, "ESUpdateShopConfig", "admin=false&gc=" + conf.get("GC") + "&timeout=901&offtmpl=off7.html");
            // The page returned by this last action must show the pool, store and client changes
            // together with the visitor's cart and cookie.
            String page = act(a, "ESUpdateClient", "client=" + visitor + "&adm=false&timeout=61000&sqlencodesep=;"
                + "&sqlencoderules='%3D''&reconnect=false&qryattempts=1&nocomment=false");
            for (String shown : new String[] { "name=\"maxconn\" value=\"" + (Integer.parseInt(max) + 1) + "\"", "name=\"checklevel\" value=\"1\"",
                    "timeout 901 s, off page off7.html", "<h2>Client " + visitor, "Timeout 61000 ms, last access 1",
                    "administrator false", "Cart: 2 items, total 1", "<td>ProdId</td><td>P2</td>", "<td>AFFID</td><td>AFF7</td>",
                    "</th></tr>\n<tr><td>1" })
                assertTrue(page.contains(shown), shown + " in " + page);
        } finally {
            adm().updateDataSource(shop, "maxconn", max);
            // checklevel is reset to 0 rather than to a value read beforehand.
            adm().updateDataSource(shop, "checklevel", "0");
            adm().updateShopConfig(shop, "timeout", timeout);
            adm().updateShopConfig(shop, "offtmpl", off);
        }
    }

    @Test
    void storeOffGivesANewVisitorTheOffPageAndOnServesItAgain() throws Exception {
        String a = admin(), shop = TestShop.store().getShopName(), off = adm().getShopConfig(shop).get("OFFTMPL");
        TestShop.template("console_off.html", "console test: closed");
        try {
            // Points the off page at the template just written, whose text shows it was served.
            adm().updateShopConfig(shop, "applicationoff", TestShop.ROOT.resolve("console_off.html").toString());
            act(a, "ESSwitchApplication", "state=off&force=no");
            // A new visitor while the store is off gets the off page.
            assertTrue(TestShop.get("/shop/index.html").contains("console test: closed"));
            act(a, "ESSwitchApplication", "state=on&force=no");
            // Once back on, a fresh request gets a session id again.
            assertNotNull(TestShop.sid(TestShop.get("/shop/index.html")));
        } finally {
            // Sets the store state back directly in case switching on failed partway.
            TestShop.store().setState(1);
            adm().updateShopConfig(shop, "applicationoff", off);
        }
    }

    @Test
    void endingAClientTwiceOrOneMadeWhileTheAdministrationWasOff() throws Exception {
        String a = admin(), visitor = TestShop.sid(TestShop.get("/shop/index.html"));
        String unseen;
        // While administration power is off, a client is made; power goes back on in the finally
        // even if that request fails.
        act(a, "ESPower", "power=false");
        try {
            unseen = TestShop.sid(TestShop.get("/shop/index.html"));
        } finally {
            act(a, "ESPower", "power=true");
        }
        // Ending the client made while off, and ending the same visitor twice, must not throw.
        TestShop.store().endClient(unseen);
        TestShop.store().endClient(visitor);
        TestShop.store().endClient(visitor);
        var stats = adm().getStats(visitor);
        stats.open();
        // The visitor's stats row must record an end value other than 0.
        assertTrue(stats.next() && !stats.getTuple().get("end").equals("0"));
    }

    @Test
    void aStoreWithoutAdminPasswordHasNoAdministrator() throws Exception {
        // The nodb7 store has no admin password, so sending AP_ gives no client list.
        TestApp.noDbStore();
        assertFalse(TestShop.get("/shop/console.html?S_=nodb7&AP_=admin").contains("Clients:"));
    }

    @Test
    void traceSendsErrorsToTraceErrAndShowsTraceFileWithoutKeepingItOpen() throws Exception {
        TestShop.start();
        Path out = TestShop.DIR.resolve("trace7.out"), err = TestShop.DIR.resolve("trace7.err");
        Properties p = new Properties();
        p.setProperty("trace.file", out.toString());
        p.setProperty("trace.err", err.toString());
        ESTrace t = new ESTrace();
        t.configure(new ESShopConfiguration("t7", p, false));
        t.error("failed 7");
        t.verbose("seen 7");
        // Reading the output five times must give the same text each time.
        for (int i = 0; i < 5; i++)
            assertEquals(" seen 7\n", t.getOutput().toString());
        // The repeated reads must leave exactly one handle open on the trace file.
        assertEquals(1, TestShop.openHandles(out));
        // error() goes to the trace.err file and verbose() to trace.file.
        assertEquals(" failed 7\n", Files.readString(err));
        t.close();
    }
}
