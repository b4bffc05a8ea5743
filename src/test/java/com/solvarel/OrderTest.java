/*
 * Places orders through the checkout page and checks the database rows, stock, mails and orders
 * log they leave. Every session made by sid() goes into the static list made, and all are ended
 * after each test, which also clears q, the session reused to run SQL. rows() runs a query by
 * writing a one-off page template and reading its output, so results come back as each row's
 * column A followed by a semicolon. PageActionTest imports these helpers statically and also calls
 * end() after each test. Tests that change shop properties or the timeout set them back in finally
 * blocks.
 */
package com.solvarel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OrderTest {
    static final String A = "&Action=com.solvarel.actions.";

    static final List<String> made = new ArrayList<>();
    /**
     * Session used by rows(); made on first use and, being in made, ended by end().
     */
    static String q;

    /** A new client, sent the extra parameters; its S_. Each holds a pooled connection: ended after each test. */
    static String sid(String more) throws Exception {
        String s = TestShop.sid(TestShop.get("/shop/index.html"));
        made.add(s);
        TestShop.post("/shop/index.html", "S_=" + s + more);
        return s;
    }

    @AfterEach
    void after() throws Exception {
        end();
    }

    static void end() throws Exception {
        for (String s : made) TestShop.store().endClient(s);
        made.clear();
        // Cleared so the next rows() opens a new session instead of reusing an ended one.
        q = null;
    }

    /** A new visitor holding qty of the product. */
    static String visitor(String prodId, int qty, String more) throws Exception {
        String s = sid(more);
        TestShop.post("/shop/index.html", "S_=" + s + A + "ESAddToCart&ProdId=" + prodId + "&Qty=" + qty);
        return s;
    }

    static String checkout(String s, String more) throws Exception {
        return TestShop.post("/shop/checkout.html", "S_=" + s + A + "ESOrderAct" + more);
    }

    static String ordId(String page) {
        Matcher m = Pattern.compile("Order (\\d+):").matcher(page);
        // Fails with the page as message when no "Order N:" appears.
        assertTrue(m.find(), page);
        return m.group(1);
    }

    /** Column A of the rows of a query, run through a page. */
    static String rows(String sql) throws Exception {
        if (q == null) q = sid("");
        // The template is rewritten on each call, so one page serves every query.
        TestShop.template("q.html", "<PFSql NAME=\"Q\">" + sql + "</PFSql><PFLoop DATASET=\"Q\">$Q.A;</PFLoop>");
        return TestShop.get("/shop/q.html?S_=" + q);
    }

    static String order(String ordId) throws Exception {
        // Joins status, payment status, affiliate, customer and discount code with spaces; the
        // expected strings show missing values as empty.
        return rows("select Status||' '||PayStatus||' '||AffId||' '||CustId||' '||DiscountCode as A from ECustOrder where OrdId='" + ordId + "'");
    }

    /** Subject:body of the mails received whose subject ends so. */
    static String mails(String subjectEnd) throws Exception {
        StringBuilder b = new StringBuilder();
        for (MimeMessage m : TestShop.mail().getReceivedMessages())
            if (m.getSubject().endsWith(subjectEnd)) b.append(m.getSubject()).append(':').append(m.getContent()).append('\n');
        return b.toString();
    }

    static String newCustomer(String custId) {
        // Each customer's email address is built from its id.
        return "&Action=com.solvarel.actions.ESNewCustomer&CustId=" + custId
            + "&FirstName=A&LastName=B&Address=C&City=D&ZipCode=1&Country=E&Email=" + custId + "@example.com";
    }

    @Test
    void orderAtOnceMakesRowsTakesStockMailsAndLogs() throws Exception {
        TestShop.mail();
        // Creates product OT1 with 10 in stock through the admin action.
        AdminTest.admin(sid("&AP_=secret"), "ESNewProduct&ProdId=OT1&Name=Ot+pan&Price=10&InStock=10");
        // s is new customer OTC1, referred by affiliate OTAFF, holding 2; other holds 1 in its own
        // cart.
        String s = visitor("OT1", 2, newCustomer("OTC1") + "&M_=OTAFF"), other = visitor("OT1", 1, "");
        String page = checkout(s, "");
        String id = ordId(page);
        // Checking out at once gives a NEW WAITING order and an empty cart.
        assertTrue(page.contains(": NEW WAITING") && page.contains("0 items"), page);
        assertEquals("NEW WAITING OTAFF OTC1 ;", order(id));
        assertEquals("OT1 2 10.0;", rows("select ProdId||' '||Qty||' '||Price as A from EProdOrder where OrdId='" + id + "'"));
        // 10 in stock minus the 2 ordered leaves 8; the second checkout below takes 1 more,
        // leaving 7.
        assertEquals("8;", rows("select InStock as A from EProduct where ProdId='OT1'"));
        String mails = mails("#" + id);
        assertTrue(mails.contains("Your Order #" + id + ":Thank you") && mails.contains("NEW ORDER #" + id + ":New order"), mails);
        assertTrue(mails.contains("2 x Ot pan at 10.0"), mails);
        assertTrue(Files.readString(TestShop.ROOT.resolve("orders.log")).contains(id + " "));
        checkout(other, "");
        assertEquals("7;", rows("select InStock as A from EProduct where ProdId='OT1'"));
    }

    @Test
    void mappedOrderTablesAndFields() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:shop", "sa", "")) {
            // Empty copies of the order tables; MProdOrder renames OrdId to MOrdId.
            c.createStatement().execute("CREATE TABLE MCustOrder AS SELECT * FROM ECustOrder WITH NO DATA");
            c.createStatement().execute("CREATE TABLE MProdOrder AS SELECT OrdId AS MOrdId, ProdId, Name, Qty, Price, Options, Config,"
                + " DownloadAttempts FROM EProdOrder WITH NO DATA");
        }
        // The mapper file redirects both tables and the renamed column.
        Files.writeString(TestShop.DIR.resolve("map.properties"), "ECustOrder=MCustOrder\nEProdOrder=MProdOrder\nEProdOrder.OrdId=MOrdId\n");
        Properties p = TestShop.store().getShopProps();
        p.setProperty("shop.dbmapper", TestShop.DIR.resolve("map.properties").toString());
        try {
            String s = visitor("P2", 1, newCustomer("OTM")), n = "select (select count(*) from MCustOrder)||' '||(select count(*) from MProdOrder) as A";
            checkout(s, "&PreOrder=true");
            // A pre-order writes one row to each mapped table.
            assertEquals("1 1;", rows(n));
            TestShop.post("/shop/index.html", "S_=" + s + A + "ESEmptyCart");
            // Emptying the cart removes the pre-order from both tables.
            assertEquals("0 0;", rows(n));
            TestShop.post("/shop/index.html", "S_=" + s + A + "ESAddToCart&ProdId=P2");
            checkout(s, "");
            String id = rows("select OrdId as A from MCustOrder").replace(";", "");
            // The log has the order id and, on the next line, the item P2 1 4.5.
            assertTrue(Pattern.compile(id + " .*\n  P2 1 4.5").matcher(Files.readString(TestShop.ROOT.resolve("orders.log"))).find());
            AdminTest.admin(sid("&AP_=secret"), "ESDropCustomer&CustId=OTM");
            // Dropping the customer removes its orders from both mapped tables.
            assertEquals("0 0;", rows(n));
        } finally {
            p.remove("shop.dbmapper");
        }
    }

    @Test
    void preOrderTwiceThenConfirmKeepsOneOrder() throws Exception {
        String s = visitor("P2", 1, "");
        String id = ordId(checkout(s, "&PreOrder=true"));
        // A second pre-order from the same cart returns the same id.
        assertEquals(id, ordId(checkout(s, "&PreOrder=true")));
        assertEquals("PREORDER UNKNOWN   ;", order(id));
        // Checking out with OrdId turns the pre-order into a NEW WAITING order with the same id.
        assertTrue(checkout(s, "&OrdId=" + id).contains(": NEW WAITING"));
        assertEquals("NEW WAITING   ;", order(id));
    }

    @Test
    void withoutManagerTemplateTheCustomerMailLogAndOnOrderSuccessStillRun() throws Exception {
        TestShop.mail();
        String s = visitor("P2", 1, newCustomer("OTC2"));
        Properties p = TestShop.store().getShopProps();
        // remove returns the old template so the finally block can put it back.
        String tmpl = (String) p.remove("email.ManagerTemplate");
        // ESWriteFile runs as the OnOrderSuccess hook, using the Template and File fields of the
        // checkout.
        p.setProperty("user.OnOrderSuccess", "com.solvarel.actions.ESWriteFile");
        try {
            TestShop.template("hook.txt", "$Cookie.W_ $OrdId $PreviousState");
            String id = ordId(checkout(s, "&Template=hook.txt&File=success.txt"));
            assertTrue(mails("#" + id).contains("Your Order #" + id));
            assertTrue(Files.readString(TestShop.ROOT.resolve("orders.log")).contains(id + " "));
            // The hook writes W_ first, and the file starts with OTC2, the customer's id.
            assertTrue(Files.readString(TestShop.ROOT.resolve("success.txt")).startsWith("OTC2 "));
        } finally {
            p.setProperty("email.ManagerTemplate", tmpl);
            p.remove("user.OnOrderSuccess");
        }
    }

    @Test
    void preOrderDroppedWithTheCartAndOnTimeoutUnlessKept() throws Exception {
        String s = visitor("P2", 1, "");
        String id = ordId(checkout(s, "&PreOrder=true"));
        TestShop.post("/shop/index.html", "S_=" + s + A + "ESEmptyCart");
        // Emptying the cart deletes the pre-order row.
        assertEquals("", order(id));
        Properties p = TestShop.store().getShopProps();
        int timeout = TestShop.store().getShopConfiguration().getTimeout();
        // A timeout of 1 lets the pre-order's session expire within the polling below.
        TestShop.store().getShopConfiguration().setTimeout(1);
        try {
            for (String keep : new String[] { "false", "true" }) {
                p.setProperty("shop.KeepPreOrders", keep);
                id = ordId(checkout(visitor("P2", 1, ""), "&PreOrder=true"));
                // Polls up to 50 times at 100 ms, about 5 seconds, while the row still reads
                // PREORDER.
                for (int i = 0; i < 50 && order(id).startsWith("PREORDER"); i++) Thread.sleep(100);
                // Without KeepPreOrders the expired pre-order is deleted; with it the row stays,
                // marked TIMEOUT.
                assertEquals(keep.equals("true") ? "TIMEOUT UNKNOWN   ;" : "", order(id));
            }
        } finally {
            TestShop.store().getShopConfiguration().setTimeout(timeout);
            p.setProperty("shop.KeepPreOrders", "false");
        }
    }
}
