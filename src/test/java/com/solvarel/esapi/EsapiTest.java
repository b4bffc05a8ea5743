package com.solvarel.esapi;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.TestApp;
import com.solvarel.TestShop;
import com.solvarel.util.ESDataTuple;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

public class EsapiTest {
    public static class Hello extends Servlet {
        public void getRequest(Session sess, ServletRequest req, HttpServletResponse rsp) throws IOException {
            rsp.getOutputStream().print("Hello " + req.getParameter("Who") + " " + sess.getClientId());
        }
    }

    public static class Rows extends Action {
        public boolean serverSide() { return false; }

        public boolean service(Session sess, ServletRequest req, Object idtxt) throws Exception {
            sess.getCookie().set("Seen7", req.getParameter("Who"));
            String[] v = { sess.getCookie().get("seen7"), sess.getAppConfiguration().get("shop.tax.defaultzone"),
                "" + sess.newDbObject("EProduct", null).present("Price") };
            addDataSet("Rows", new DataSet() {
                int i = -1;
                public void open() { i = -1; }
                public boolean next() { return ++i < v.length; }
                public ESDataTuple getTuple() { String x = v[i]; return k -> x; }
                public boolean dataAvailable() { return i < v.length; }
                public void close() { }
                public boolean isTransient() { return true; }
            });
            return true;
        }
    }

    @Test
    void servletSubclassAnswersGetAndPostAndTheBaseServletAsksForOverriding() throws Exception {
        String url = TestApp.start("/hello", Hello.class, "/base", Servlet.class);
        assertTrue(new String(TestApp.send(url + "/hello?Who=Ann", null, null).body()).matches("Hello Ann SolvaRel__\\w+"));
        assertTrue(new String(TestApp.send(url + "/hello", "application/x-www-form-urlencoded", "Who=Bob".getBytes()).body()).startsWith("Hello Bob "));
        assertTrue(new String(TestApp.send(url + "/base", null, null).body()).contains("should be overridden"));
    }

    @Test
    void actionFromAPageAddsADataSetThroughSessionCookieConfigAndDbObject() throws Exception {
        TestShop.start();
        TestShop.template("esapi7.html", "<PFAction CLASS=\"com.solvarel.esapi.EsapiTest$$Rows\"></PFAction>"
            + "<PFLoop DATASET=\"Rows\">[$Rows.v]</PFLoop>$Cookie.Seen7");
        assertEquals("[Ann][STD][true]Ann", TestShop.get("/shop/esapi7.html?Who=Ann"));
    }
}
