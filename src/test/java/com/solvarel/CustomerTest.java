/*
 * Checks customer sign-up, profile update, log-off and log-in, and affiliate sign-up, through the
 * shop's pages. Customer and affiliate ids are cut out of the returned HTML and reused in later
 * forms. The password test turns on shop.needPassword in the shared shop properties and removes it
 * in finally.
 */
package com.solvarel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class CustomerTest {
    static String sid() throws Exception {
        return TestShop.sid(TestShop.get("/shop/index.html"));
    }

    @Test
    void signUpIsCheckedThenProfileLogOffAndLogIn() throws Exception {
        String s = sid();
        // A form missing FirstName returns a message naming that field.
        assertTrue(TestShop.post("/shop/signup.html", "S_=" + s + "&LastName=X").contains("<p>Please fill in FirstName.</p>"));
        String p = TestShop.post("/shop/signup.html", "S_=" + s + "&FirstName=Ann&LastName=O%27Test&Address=1+Road"
            + "&City=Cork&ZipCode=T12&Country=IE&Email=a%40b.c&Password=pw");
        // The id is the text between "customer id is " and the next ".</p>"; it must start with
        // the last name.
        String id = p.replaceAll("(?s).*customer id is (.*?)\\.</p>.*", "$1");
        assertTrue(id.startsWith("O'Test"), p);
        p = TestShop.post("/shop/customer.html", "S_=" + s
            + "&Action=com.solvarel.actions.ESUpdateCustomer&FirstName=Anne&LastName=O%27Test&City=Dublin");
        assertTrue(p.contains("Logged in as Anne O'Test (" + id + ")") && p.contains("value=\"Dublin\""), p);
        assertTrue(TestShop.post("/shop/logoff.html", "S_=" + s + "&Action=com.solvarel.actions.ESLogOff").contains("Goodbye"));
        p = TestShop.get("/shop/customer.html?S_=" + s);
        // After log-off the page carries a new session id, not the old one.
        assertFalse(p.contains("Logged in") || p.contains(s), p);
        // The quote in the id is sent URL-encoded as %27.
        String form = "S_=" + TestShop.sid(p) + "&Action=com.solvarel.actions.ESCustomerLogin&Login=" + id.replace("'", "%27");
        Properties pr = TestShop.store().getShopProps();
        pr.setProperty("shop.needPassword", "true");
        String update = "&Action=com.solvarel.actions.ESUpdateCustomer&Login=true&City=Paris&CustId=" + id.replace("'", "%27");
        try {
            // Three wrong-password attempts must fail: an update with Login in a session, the
            // login form, and an update sent with W_ in place of S_ and CustId, where substring(1)
            // drops the leading & so W_ is the first field.
            assertFalse(TestShop.post("/shop/customer.html", "S_=" + TestShop.sid(p) + update + "&Password=bad").contains("Logged in"));
            assertFalse(TestShop.post("/shop/customer.html", form + "&Password=bad").contains("Logged in"));
            assertFalse(TestShop.post("/shop/customer.html", update.replace("&CustId=", "&W_=").substring(1) + "&Password=bad").contains("Logged in"));
            p = TestShop.post("/shop/customer.html", form + "&Password=pw");
            // Dublin, not Paris, shows that the rejected updates changed nothing.
            assertTrue(p.contains("Logged in as Anne") && p.contains("value=\"Dublin\""), p);
            // In a new session an update with Login=true and the right password logs in and
            // applies Paris.
            p = TestShop.post("/shop/customer.html", "S_=" + sid() + update + "&Password=pw");
            assertTrue(p.contains("Logged in as Anne") && p.contains("value=\"Paris\""), p);
        } finally {
            pr.remove("shop.needPassword");
        }
    }

    @Test
    void affiliateSignsUpLogsInAndAVisitorKeepsItsId() throws Exception {
        String p = TestShop.post("/shop/affiliate.html", "S_=" + sid()
            + "&Action=com.solvarel.actions.ESNewAffiliate&Name=Bloggs&Email=b%40x.y&Password=pw");
        String id = p.replaceAll("(?s).*Logged in as Bloggs \\((.*?)\\).*", "$1");
        String login = "S_=" + sid() + "&Action=com.solvarel.actions.ESAffiliateLogin&Login=" + id + "&Password=";
        assertFalse(TestShop.post("/shop/affiliate.html", login + "bad").contains("Logged in"));
        assertTrue(TestShop.post("/shop/affiliate.html", login + "pw").contains("Logged in as Bloggs (" + id + ")"));
        // M_ carries the affiliate id; after a further request the visitor's cookie holds it as
        // AFFID.
        String visitor = TestShop.sid(TestShop.get("/shop/index.html?M_=" + id));
        TestShop.get("/shop/index.html?S_=" + visitor);
        assertEquals(id, TestShop.store().findClient(visitor).getCookie().get("AFFID"));
    }
}
