/*
 * Checks store start-up and session basics: the catalogue page read from the database, reuse of a
 * session id, recovery from a closed JDBC connection, a failing data-source lookup and concurrent
 * first requests. The last two register extra store names in ESStoreManager's general properties,
 * each pointing to a config file, and then ask for the store by that name.
 */
package com.solvarel;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.base.ESStore;
import com.solvarel.base.ESStoreManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.naming.NamingException;

import org.junit.jupiter.api.Test;

class ShopStartTest {
    @Test
    void catalogueFromTheDatabaseAndTheSameClientNextTime() throws Exception {
        String page = TestShop.get("/shop/index.html");
        assertTrue(page.contains("Tea pot") && page.contains("25.0"), page);
        String sid = TestShop.sid(page);
        assertNotNull(sid);
        String next = TestShop.post("/shop/index.html", "S_=" + sid + "&Action=com.solvarel.actions.ESAddToCart&ProdId=P1");
        // Posting with S_ keeps the same session, and the cart count carries over to a later GET.
        assertEquals(sid, TestShop.sid(next));
        assertTrue(next.contains("1 items"), next);
        assertTrue(TestShop.get("/shop/index.html?S_=" + sid).contains("1 items"));
    }

    @Test
    void aClosedConnectionIsReplacedAndAnEmptyWhereBeforeSpacesDropped() throws Exception {
        String sid = TestShop.sid(TestShop.get("/shop/index.html"));
        // After the client's JDBC connection is closed, the next requests must still read the
        // catalogue and write a new customer.
        TestShop.store().findClient(sid).getJdbcConnection().close();
        assertTrue(TestShop.get("/shop/index.html?S_=" + sid).contains("Tea pot"));
        assertTrue(TestShop.post("/shop/signup.html", "S_=" + sid + "&FirstName=Al&LastName=Closed&Address=1+Road"
            + "&City=Cork&ZipCode=T12&Country=IE&Email=a%40b.c&Password=pw").contains("customer id is Closed"));
        // The where clause is followed only by whitespace and is dropped, so the query returns
        // every product.
        TestShop.template("where7.html", "<PFSql NAME=\"P\">select Name from EProduct where \n</PFSql><PFLoop DATASET=\"P\">$P.Name;</PFLoop>");
        assertTrue(TestShop.get("/shop/where7.html").contains("Tea pot;"));
    }

    @Test
    void anUnboundDataSourceNameFailsTheStoreWithTheNamingError() throws Exception {
        TestShop.start();
        Path cfg = TestShop.DIR.resolve("Ds7.cfg");
        // The data-source name is not bound, so loading the store must fail.
        Files.writeString(cfg, "jdbc.DataSource=jdbc/shop7\n");
        new ESStoreManager().getGeneral().setProperty("ds7", cfg.toString());
        Exception e = assertThrows(Exception.class, () -> ESStoreManager.getStore("ds7"));
        // The cause of the thrown exception must be the NamingException from the lookup.
        assertTrue(e.getCause() instanceof NamingException, e.toString());
    }

    @Test
    void concurrentFirstRequestsOfAStoreGetTheSameStore() throws Exception {
        TestShop.start();
        // race7 uses the test shop's config file, so the store can start.
        new ESStoreManager().getGeneral().setProperty("race7", TestShop.DIR.resolve("EShop.cfg").toString());
        ExecutorService pool = Executors.newFixedThreadPool(8);
        // The latch holds all 8 tasks until countDown, so they call getStore as close together as
        // possible.
        CountDownLatch go = new CountDownLatch(1);
        List<Future<ESStore>> got = new ArrayList<>();
        for (int i = 0; i < 8; i++)
            got.add(pool.submit(() -> { go.await(); return ESStoreManager.getStore("race7"); }));
        go.countDown();
        // An identity set counts objects by reference, so one entry means every thread got the
        // same instance.
        Set<ESStore> stores = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Future<ESStore> f : got)
            stores.add(f.get());
        pool.shutdown();
        assertEquals(1, stores.size());
    }
}
