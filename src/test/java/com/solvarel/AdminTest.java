/*
 * Drives the administration actions through admin.html with JUnit and checks their effects in the
 * shop database. The helpers come from OrderTest: sid, rows, order, checkout, visitor, ordId and
 * newCustomer. A session opened with the AP_ parameter acts as administrator, while sid("") gives
 * a plain visitor; end runs after each test.
 */
package com.solvarel;

import static com.solvarel.OrderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AdminTest {
    @AfterEach
    void after() throws Exception {
        end();
    }

    static String admin(String s, String more) throws Exception {
        // Posts the session id, plus the action as a class in com.solvarel.admin followed by its
        // parameters, and returns the page text.
        return TestShop.post("/shop/admin.html", "S_=" + s + "&Action=com.solvarel.admin." + more);
    }

    @Test
    void productsAndDepartmentOnlyByTheAdministrator() throws Exception {
        String a = sid("&AP_=secret");
        assertTrue(admin(a, "ESNewProduct&ProdId=AD1&Name=Ad+jug&Price=3&InStock=4&DeptId=KITCHEN").contains("<td>AD1</td><td>Ad jug</td><td>3.0</td><td>4</td>"));
        assertTrue(admin(a, "ESUpdateProduct&ProdId=AD1&Price=3.5&InStock=6").contains("<td>AD1</td><td>Ad jug</td><td>3.5</td><td>6</td>"));
        assertTrue(admin(a, "ESUpdateDepartment&DeptId=KITCHEN&Name=Kitchenware").contains("KITCHEN Kitchenware"));
        admin(a, "ESUpdateDepartment&DeptId=KITCHEN&Name=Kitchen");
        assertTrue(admin(sid(""), "ESUpdateProduct&ProdId=AD1&Price=1").contains("requires Administrator rights"));
        assertTrue(admin(sid(""), "ESNewProduct&ProdId=AD0&Name=No&Price=1").contains("requires Administrator rights"));
        // The plain sessions changed nothing: AD1 keeps price 3.5 and AD0 was never created, hence
        // the single row "3.5;".
        assertEquals("3.5;", rows("select Price as A from EProduct where ProdId in ('AD1','AD0')"));
    }

    @Test
    void productAndDepartmentWithAQuoteInTheirId() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:shop", "sa", "")) {
            // The doubled quote stores the id AD'S, and %27 sends the same quote in the request,
            // so the actions must handle a quote inside a key.
            c.createStatement().execute("MERGE INTO EDepartment KEY(DeptId) VALUES ('AD''S','Ads')");
        }
        String a = sid("&AP_=secret");
        admin(a, "ESNewProduct&ProdId=AD%27S&Name=Ad+cup&Price=2");
        assertTrue(admin(a, "ESUpdateProduct&ProdId=AD%27S&Price=2.5").contains("<td>AD'S</td><td>Ad cup</td><td>2.5</td>"));
        assertTrue(admin(a, "ESUpdateDepartment&DeptId=AD%27S&Name=Adverts").contains("AD'S Adverts"));
    }

    @Test
    void orderStateMovesStockOnCancelAndCreditsMilesOnce() throws Exception {
        String a = sid("&AP_=secret"), stock = "select InStock as A from EProduct where ProdId='AD2'";
        admin(a, "ESNewProduct&ProdId=AD2&Name=Ad+mug&Price=20&InStock=10");
        sid("&Action=com.solvarel.actions.ESNewAffiliate&AffId=ADAFF&Name=Ad&Email=ad@example.com&Password=pw");
        // Checking out 2 units takes stock from 10 to 8, with the affiliate ADAFF passed as M_.
        String id = ordId(checkout(visitor("AD2", 2, "&M_=ADAFF"), ""));
        assertEquals("8;", rows(stock));
        Properties p = TestShop.store().getShopProps();
        // The state-change hook is set only around the cancel and removed in finally so later
        // steps do not run it. It writes hook.txt's expansion to state.txt, ending with the order
        // id and the previous state NEW.
        p.setProperty("user.OnOrderStateChange", "com.solvarel.actions.ESWriteFile");
        try {
            TestShop.template("hook.txt", "$Cookie.W_ $OrdId $PreviousState");
            admin(a, "ESUpdateOrder&OrdId=" + id + "&Status=CANCELED&Template=hook.txt&File=state.txt");
        } finally {
            p.remove("user.OnOrderStateChange");
        }
        // Cancelling returns the 2 units (10); going back to NEW takes them again (8).
        assertEquals("10;", rows(stock));
        assertTrue(Files.readString(TestShop.ROOT.resolve("state.txt")).endsWith(id + " NEW"));
        admin(a, "ESUpdateOrder&OrdId=" + id + "&Status=NEW");
        assertEquals("8;", rows(stock));
        admin(a, "ESUpdateOrder&OrdId=" + id + "&Status=PROCESSED");
        admin(a, "ESUpdateOrder&OrdId=" + id + "&Status=PROCESSED&PayStatus=PAID");
        assertEquals("PROCESSED PAID ADAFF  ;", order(id));
        // Setting PROCESSED twice, the second time with PAID, must leave the affiliate's miles
        // equal to the floor of the order total, i.e. credited once.
        assertEquals(rows("select floor(TotalPrice) as A from ECustOrder where OrdId='" + id + "'"),
            rows("select Miles as A from EAffiliate where AffId='ADAFF'"));
    }

    @Test
    void dropCustomerDropsTheirOrders() throws Exception {
        String id = ordId(checkout(visitor("P2", 1, newCustomer("ADC")), ""));
        admin(sid("&AP_=secret"), "ESDropCustomer&CustId=ADC");
        // Both queries must come back empty, so the customer and the order are both gone.
        assertEquals("", rows("select CustId as A from ECustomer where CustId='ADC'") + order(id));
    }
}
