/*
 * Drives the shop's cart page over HTTP through TestShop, posting action forms with a session id
 * and checking the HTML that comes back. A one-time setup seeds two test products and a
 * shipping-cost row straight into the in-memory H2 database the shop uses, so each test builds
 * carts from known prices and weights. The tests cover adding, updating, deleting, saving and
 * restoring cart lines, and a table of shipping, tax and discount settings whose totals are read
 * back from the page. The shop properties object is shared, so the one property the table test
 * overwrites is set back in a finally block.
 */
package com.solvarel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CartTest {
    /**
     * Form suffixes naming the add and update actions; cart() appends them after the S_ session
     * field.
     */
    static final String ADD = "&Action=com.solvarel.actions.ESAddToCart", UPD = "&Action=com.solvarel.actions.ESUpdateCart";

    @BeforeAll
    static void rows() throws Exception {
        // Requests a page before connecting so the shop is started before rows are written to its
        // database.
        TestShop.get("/shop/index.html");
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:shop", "sa", "")) {
            // MERGE keyed on ProdId replaces a row with the same id instead of failing, so running
            // the setup again in one JVM still leaves one CT1 and one CT2.
            c.createStatement().execute("MERGE INTO EProduct(ProdId,Name,Price,InStock,Weight) KEY(ProdId)"
                + " VALUES ('CT1','Test pot',10,100,1.5),('CT2','Test cup',2.5,100,0.25)");
            // The row spans weights 3.99 to 4.01, which brackets the weight-4 cart of the table
            // test; its last column, 12, is the ABROAD cost expected there.
            c.createStatement().execute("INSERT INTO EShippingCost VALUES (3.99,4.01,0,12)");
        }
    }

    static String sid() throws Exception {
        // Opening the index page without S_ gives a fresh session id on each call.
        return TestShop.sid(TestShop.get("/shop/index.html"));
    }

    static String cart(String sid, String form) throws Exception {
        return TestShop.post("/shop/cart.html", "S_=" + sid + form);
    }

    @Test
    void addWithOptionsChangeDeleteOfferAndEmpty() throws Exception {
        String s = sid();
        cart(s, ADD + "&ProdId=CT1&Qty=2");
        String p = cart(s, ADD + "&ProdId=CT2&OptionNames=Colour,Engraving&Colour=black&Qty=3");
        assertTrue(p.contains("5 items") && p.contains("<td>{Colour=black}</td>"), p);
        // The encoded field names are QTY_CT1, and DEL_CT2,Colour=black: a line is named by
        // product id, a comma and its options, so a line without options ends in a bare comma.
        p = cart(s, UPD + "&QTY_CT1%2C=4&DEL_CT2%2CColour%3Dblack=Y");
        assertTrue(p.contains("4 items") && !p.contains("Test cup"), p);
        // AddItems=Y adds the CT2 line named by QTY_CT2 with Colour=white instead of changing a
        // line; 4 + 2 gives 6 items.
        p = cart(s, UPD + "&AddItems=Y&QTY_CT2=2&OptionNames_CT2=Colour,Engraving&Colour=white");
        assertTrue(p.contains("6 items") && p.contains("<td>{Colour=white}</td>"), p);
        // Visiting the offer page is expected to put a Cup row priced 3.5 into the cart.
        TestShop.get("/shop/offer.html?S_=" + s);
        assertTrue(cart(s, "").contains("<td>Cup</td><td></td><td>3.5</td>"));
        assertTrue(cart(s, "&Action=com.solvarel.actions.ESEmptyCart").contains("0 items"));
    }

    @Test
    void savedCartComesBackInAnotherSession() throws Exception {
        String s = sid();
        cart(s, ADD + "&ProdId=CT1");
        cart(s, ADD + "&ProdId=CT2&Options=gift&Qty=2");
        String id = TestShop.post("/shop/savecart.html", "S_=" + s + "&Action=com.solvarel.actions.ESSaveCart")
            .replaceAll("(?s).*<b>(\\d+)</b>.*", "$1");
        // Restores into a new session; CT1 added without Qty counts once, so 1 + 2 gives 3 items
        // and CT1's quantity field shows 1.
        String p = cart(sid(), "&Action=com.solvarel.actions.ESRestoreCart&CartId=" + id);
        assertTrue(p.contains("3 items") && p.contains("<td>{Options=gift}</td>") && p.contains("QTY_CT1,\" value=\"1\""), p);
    }

    @Test
    void shippingTaxAndDiscountRules() throws Exception {
        Properties pr = TestShop.store().getShopProps();
        // Each zone, tax and discount code is defined inline as ranges, with + for no upper bound;
        // the expected values read (prop) as a rate multiplied by the measured price or weight
        // rather than a fixed amount.
        pr.load(new StringReader(String.join("\n", "shop.shippingcost.C_FLAT.rate=7",
            "shop.shippingcost.C_QTY.type=QTY", "shop.shippingcost.C_QTY.rate=[0,5[=3;[5,+[=9",
            "shop.shippingcost.C_ITEM.type=ITEMCOUNT", "shop.shippingcost.C_ITEM.rate=[1,1]=4;]1,+[=0.5",
            "shop.shippingcost.C_PRICE.type=PRICE", "shop.shippingcost.C_PRICE.rate=[0,25[=8;[25,+[=(prop)0.5",
            "shop.shippingcost.C_WEIGHT.type=WEIGHT", "shop.shippingcost.C_WEIGHT.rate=[0,4[=1;[4,+[=(prop)2",
            "shop.tax.T0.rate=0", "shop.tax.T_ADD.rate=0.25", "shop.tax.T_NOSHIP.rate=0.25",
            "shop.tax.T_NOSHIP.includeshipping=false", "shop.tax.T_INC.rate=1", "shop.tax.T_INC.taxincluded=true",
            "shop.discount.D_FLAT.type=FLAT", "shop.discount.D_FLAT.rate=5",
            "shop.discount.D_QTY.type=QTY", "shop.discount.D_QTY.rate=[0,5[=1;[5,+[=3",
            "shop.discount.D_PRICE.type=PRICE", "shop.discount.D_PRICE.rate=[0,+[=(prop)0.5")));
        String s = sid();
        cart(s, ADD + "&ProdId=CT1&Qty=2");
        cart(s, ADD + "&ProdId=CT2&Qty=4");
        // The cart is 2 × 10 plus 4 × 2.5, so price 30, 6 items, weight 2 × 1.5 + 4 × 0.25 = 4.
        // C_QTY puts 6 in [5,+[ for 9; C_ITEM's 6.5 equals 4 + 5 × 0.5; C_PRICE gives 30 × 0.5 =
        // 15; C_WEIGHT gives 4 × 2 = 8.
        String[][] cases = { // 30.0 for 6 items weighing 4: price, discount, shipping, tax, total
            {"C_FLAT", "T0", "NONE", "30.0 0.0 7.0 0.0 37.0"}, {"C_QTY", "T0", "NONE", "30.0 0.0 9.0 0.0 39.0"},
            {"C_ITEM", "T0", "NONE", "30.0 0.0 6.5 0.0 36.5"}, {"C_PRICE", "T0", "NONE", "30.0 0.0 15.0 0.0 45.0"},
            {"C_WEIGHT", "T0", "NONE", "30.0 0.0 8.0 0.0 38.0"}, {"ABROAD", "T0", "NONE", "30.0 0.0 12.0 0.0 42.0"},
            {"C_FLAT", "T_ADD", "NONE", "30.0 0.0 7.0 9.25 46.25"}, {"C_FLAT", "T_NOSHIP", "NONE", "30.0 0.0 7.0 7.5 44.5"},
            {"C_FLAT", "T_INC", "NONE", "30.0 0.0 7.0 18.5 37.0"}, {"C_FLAT", "T0", "D_FLAT", "25.0 5.0 7.0 0.0 32.0"},
            {"C_FLAT", "T0", "D_QTY", "27.0 3.0 7.0 0.0 34.0"}, {"C_FLAT", "T0", "D_PRICE", "15.0 15.0 7.0 0.0 22.0"}};
        // ABROAD becomes a weight table for the loop and reads the seeded EShippingCost row,
        // giving 12; the finally block sets its type back to QTY.
        pr.setProperty("shop.shippingcost.ABROAD.type", "WEIGHT_TABLE");
        try {
            // Taxes: T_ADD is 0.25 × (30 + 7) = 9.25, T_NOSHIP 0.25 × 30 = 7.5, and T_INC at rate
            // 1 takes 18.5 out of 37 without raising the total. Discounts: D_FLAT 5, D_QTY 3 for 6
            // items, D_PRICE 30 × 0.5 = 15.
            for (String[] c : cases) {
                // Takes the number in the last cell of each row, in page order, and joins them
                // with spaces to compare with the five expected values.
                Matcher m = Pattern.compile("<td>([-0-9.E]+)</td></tr>")
                    .matcher(cart(s, UPD + "&ShippingZone=" + c[0] + "&TaxZone=" + c[1] + "&DiscountCode=" + c[2]));
                StringBuilder got = new StringBuilder();
                while (m.find()) got.append(got.length() > 0 ? " " : "").append(m.group(1));
                assertEquals(c[3], got.toString(), String.join(" ", c));
            }
        } finally {
            pr.setProperty("shop.shippingcost.ABROAD.type", "QTY");
        }
    }
}
