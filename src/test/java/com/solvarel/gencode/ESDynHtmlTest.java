/*
 * Renders small templates through the running shop and checks the output of each markup feature: $
 * references, nested PFLoop, PFIf, PFAction, and PFSql with PFBreak and PFExit, plus how an
 * unknown action class or data set is reported in an HTML comment. page() writes a template into
 * the shop's template directory and fetches it with a query string. Two checks bypass the server:
 * expandString on an ESDynHtml built with nulls, and ESMaterializeDataSet over an H2 result.
 */
package com.solvarel.gencode;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.TestShop;
import com.solvarel.db.ESDBDataSet;

import java.sql.DriverManager;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ESDynHtmlTest {
    static String page(String name, String template, String query) throws Exception {
        TestShop.template(name, template);
        return TestShop.get("/shop/" + name + "?" + query);
    }

    @Test
    void referencesAndUnresolved() throws Exception {
        String out = page("dyn_refs.html", "[$Greeting][$Missing][$$][${HttpHeaders.request-method}]"
            + "[$ShopConfig.shop.tax.defaultzone.][$NoSuch.field][$Date.NOW]", "Greeting=hi");
        // Unknown names stay as written, $$ gives one $, the dot after the config key stays as
        // plain text, and Date.NOW gives a number.
        assertTrue(out.startsWith("[hi][$Missing][$][GET][STD.][$NoSuch.field]["), out);
        // The last bracket holds Date.NOW; the only check is that it is a positive long.
        assertTrue(Long.parseLong(out.substring(out.lastIndexOf('[') + 1, out.lastIndexOf(']'))) > 0);

        ESDynHtml exp = new ESDynHtml(null, null);
        // With false, unresolved references expand to nothing: $X becomes empty and leaves the
        // space before $.
        exp.displayUnresolved(false);
        Hashtable params = new Hashtable();
        params.put("Id", "7");
        assertEquals("id=7 x= $", exp.expandString("id=$Id x=$X $$", params));
    }

    @Test
    void nestedLoopOverTheCartReplaysItsRowsAndIfTestsAnExpression() throws Exception {
        // Both posts reuse this client id, so the two products go into one cart.
        String sid = TestShop.sid(TestShop.get("/shop/index.html"));
        TestShop.post("/shop/index.html", "S_=" + sid + "&Action=com.solvarel.actions.ESAddToCart&ProdId=P1");
        TestShop.post("/shop/index.html", "S_=" + sid + "&Action=com.solvarel.actions.ESAddToCart&ProdId=P2");
        String out = page("dyn_loop.html", "<PFLoop DATASET=\"ShoppingCart\">[$ShoppingCart.ProdId:"
            + "<PFLoop DATASET=\"ShoppingCart\">$ShoppingCart.ProdId,</PFLoop>]</PFLoop>"
            + "<pfloop dataset=\"ShoppingCart\">($ShoppingCart.ProdId)</pfloop>"
            + "<PFIf COND=\"$ShoppingCart.ItemCount > 1 && 1\">many<PFElse>few</PFIf>"
            + "<PFIf COND=\"$ShoppingCart.ItemCount = 5\">five<PFElse>not five</PFIf>", "S_=" + sid);
        // The test does not fix the cart order, so a is taken from the output and b is the other
        // id.
        String a = out.substring(1, 3), b = a.equals("P1") ? "P2" : "P1";
        // The inner loop over the same set prints only the rows up to the outer row: a first, then
        // a and b. The lower-case pfloop prints every row. ItemCount is above 1 and not 5, so the
        // PFIf outputs are many and not five.
        assertEquals("[" + a + ":" + a + ",][" + b + ":" + a + "," + b + ",](" + a + ")(" + b + ")manynot five", out);
    }

    @Test
    void materializedSetGoesOnAfterASkipBack() throws Exception {
        // An unnamed in-memory H2 database, separate from the shop's; system_range gives the rows
        // 1, 2 and 3.
        ESMaterializeDataSet ds = new ESMaterializeDataSet(new ESDBDataSet(DriverManager.getConnection("jdbc:h2:mem:")
            .createStatement().executeQuery("select x from system_range(1, 3)"), true));
        StringBuffer s = new StringBuffer();
        ds.open();
        for (int i = 0; i < 2 && ds.next(); i++) s.append(ds.getTuple().get("X"));
        // After two rows have been read, skip(0) returns to the first row; next() then continues
        // with 2 and 3, so the string builds up as 12, then 1, then 23.
        ds.skip(0);
        s.append(ds.getTuple().get("X"));
        while (ds.next()) s.append(ds.getTuple().get("X"));
        assertEquals("12123", s.toString());
    }

    @Test
    void actionAttributesBecomeParametersAndFalseStopsThePage() throws Exception {
        // Mandatory and ErrorTemplate reach ESCheckParams as parameters. When Email is missing the
        // action returns false, so its body with $Message is shown and the page stops before
        // after.
        String t = "<PFAction CLASS=\"com.solvarel.actions.ESCheckParams\" Mandatory=\"Email\""
            + " ErrorTemplate=\"Please fill in $MissingField\">[$Message]</PFAction>after";
        assertEquals("[Please fill in Email]", page("dyn_action.html", t, ""));
        assertEquals("after", page("dyn_action.html", t, "Email=a@b.c"));
        // A class that is not an action is reported in an HTML comment and does not fail the page.
        assertTrue(page("dyn_action.html", "<PFAction CLASS=\"java.lang.String\">x</PFAction>after", "")
            .startsWith("<!-- PFAction: java.lang.String"));
    }

    @Test
    void sqlSetsEncodeValuesAndBreakAndExitEndTheirParts() throws Exception {
        String t = "<PFSql NAME=\"P\">select ProdId from EProduct where ProdId='$Id' or ProdId like 'P%'"
            + " order by ProdId</PFSql><PFLoop DATASET=\"P\">$P.ProdId<PFBreak>x</PFLoop>|<PFExit>never";
        // The Id value decodes to x' or '1'='1, which stays inside its quoted literal, so only the
        // rows matched by like 'P%' come back. PFBreak stops after P1 and drops x, and PFExit
        // drops never.
        assertEquals("P1|", page("dyn_sql.html", t, "Id=x%27%20or%20%271%27=%271"));
        // An unknown data set is reported in an HTML comment.
        assertTrue(page("dyn_sql.html", "<PFLoop DATASET=\"None\">x</PFLoop>", "")
            .startsWith("<!-- PFLoop: unknown data set None"));
    }
}
