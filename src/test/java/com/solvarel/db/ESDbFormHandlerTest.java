/*
 * Runs a servlet in its own Jetty context that inserts a department from the request values Dept
 * and Name. It then queries that row back into the Depts data set of template form7.html. The
 * $Dept and $Name markers in both SQL strings are filled from the request, and the second test
 * shows that a value holding a single quote is stored and read back intact.
 */
package com.solvarel.db;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.TestApp;
import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServlet;
import com.solvarel.base.ESServletOutputStream;
import com.solvarel.base.ESServletRequest;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;

class ESDbFormHandlerTest {
    public static class Form extends ESServlet {
        public void getRequest(ESClient sess, ESServletRequest eso, ESServletOutputStream eout) throws ServletException, IOException {
            try {
                ESDbFormHandler form = new ESDbFormHandler(sess, eso);
                // Runs before the query so the select finds the new row. The tests use different
                // DeptIds, D7 and D8, because the in-memory database keeps its rows for the whole
                // JVM.
                form.updateDB(eso, "insert into EDepartment (DeptId, Name) values ('$Dept', '$Name')");
                form.displayDbForm(eout, "form7.html", "Depts",
                    form.queryDB(eso, "select DeptId, Name from EDepartment where DeptId = '$Dept'"));
            } catch (SQLException e) {
                // getRequest does not declare SQLException, so it is wrapped.
                throw new ServletException(e);
            }
        }
    }

    @Test
    void requestValuesInsertedThenQueriedIntoATemplate() throws Exception {
        String url = TestApp.start("/form", Form.class);
        TestShop.template("form7.html", "<PFLoop DATASET=\"Depts\">$Depts.DeptId=$Depts.Name</PFLoop> by $S_");
        String page = new String(TestApp.send(url + "/form?Dept=D7&Name=Tools", null, null).body());
        // No S_ is sent, so the client id here starts with SolvaRel__.
        assertTrue(page.matches("D7=Tools by SolvaRel__\\w+"), page);
    }

    @Test
    void aQuoteInARequestValue() throws Exception {
        String url = TestApp.start("/form", Form.class);
        TestShop.template("form7.html", "<PFLoop DATASET=\"Depts\">$Depts.DeptId=$Depts.Name</PFLoop>");
        String page = new String(TestApp.send(url + "/form?Dept=D8&Name=Jack%27s+tools", null, null).body());
        assertEquals("D8=Jack's tools", page.trim());
    }
}
