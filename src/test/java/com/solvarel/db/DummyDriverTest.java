/*
 * Checks that the nodb7 store, configured with DummyDriver as its JDBC driver, still renders a
 * template and gives the client an id made of the store name and two underscores.
 */
package com.solvarel.db;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.TestApp;
import com.solvarel.TestShop;

import org.junit.jupiter.api.Test;

class DummyDriverTest {
    @Test
    void storeOnDummyDriverServesAPageWithoutDatabase() throws Exception {
        TestApp.noDbStore();
        TestShop.template("nodb7.html", "no database $S_");
        String page = TestShop.get("/shop/nodb7.html?S_=nodb7");
        assertTrue(page.startsWith("no database nodb7__"), page);
    }
}
