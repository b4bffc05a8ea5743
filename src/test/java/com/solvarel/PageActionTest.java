/*
 * Runs page-level actions (table insert, mail and file writing) through shop pages, using
 * OrderTest's statically imported helpers and ending its sessions after each test.
 */
package com.solvarel;

import static com.solvarel.OrderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PageActionTest {
    @AfterEach
    void after() throws Exception {
        // Ends the sessions recorded by OrderTest.sid, which are shared static state.
        end();
    }

    @Test
    void tableInsertOnlyIntoListedTables() throws Exception {
        String s = sid(""), insert = "&Action=com.solvarel.actions.ESTableInsert&Table=";
        String page = TestShop.post("/shop/tableinsert.html", "S_=" + s + insert + "EShippingCost&MinWeight=71&MaxWeight=72&HOME=3&ABROAD=9");
        assertTrue(page.contains("<td>71.0</td><td>72.0</td><td>3.0</td><td>9.0</td>"), page);
        TestShop.post("/shop/tableinsert.html", "S_=" + s + insert + "EProduct&ProdId=TI1");
        // EProduct is not a listed table, so no TI1 row appears.
        assertEquals("", rows("select ProdId as A from EProduct where ProdId='TI1'"));
    }

    @Test
    void sendMailFromAPage() throws Exception {
        TestShop.mail();
        String s = visitor("P2", 3, "");
        assertTrue(TestShop.post("/shop/sendmail.html", "S_=" + s + "&To=friend@example.com").contains("sent to friend@example.com"));
        // The mailed cart must list the 3 Cups at 4.5.
        assertTrue(mails("Your cart").contains("3 x Cup at 4.5"), mails("Your cart"));
    }

    @Test
    void writeFileFromAPageNotFromARequest() throws Exception {
        String s = sid("");
        TestShop.get("/shop/writefile.html?S_=" + s);
        assertTrue(Files.readString(TestShop.ROOT.resolve("catalogue.csv")).contains("P1;Tea pot;"));
        // Posting ESWriteFile as a request action is refused with a server-side only message.
        assertTrue(TestShop.post("/shop/index.html", "S_=" + s + "&Action=com.solvarel.actions.ESWriteFile").contains("server-side only"));
    }
}
