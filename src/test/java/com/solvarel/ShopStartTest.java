package com.solvarel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ShopStartTest {
    @Test
    void catalogueFromTheDatabaseAndTheSameClientNextTime() throws Exception {
        String page = TestShop.get("/shop/index.html");
        assertTrue(page.contains("Tea pot") && page.contains("25.0"), page);
        String sid = TestShop.sid(page);
        assertNotNull(sid);
        String next = TestShop.post("/shop/index.html", "S_=" + sid + "&Action=com.solvarel.actions.ESAddToCart&ProdId=P1");
        assertEquals(sid, TestShop.sid(next));
        assertTrue(next.contains("1 items"), next);
        assertTrue(TestShop.get("/shop/index.html?S_=" + sid).contains("1 items"));
    }
}
