/*
 * Exercises the esapi wrapper classes and the ESServlet base through small servlets and one
 * action. Base7 overlaps two requests: the first waits on a latch inside getRequest, and a second
 * request, whose Ok7 action succeeds, runs and releases it. This shows that each request keeps its
 * own action outcome. Hello checks GET and POST parameters and the client id, the bare Servlet
 * class answers with text asking to be overridden, and Rows, run from a PFAction tag, fills a data
 * set from a cookie, a config value and a database object.
 */
package com.solvarel.esapi;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.TestApp;
import com.solvarel.TestShop;
import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServlet;
import com.solvarel.base.ESServletOutputStream;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESFrame;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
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
            // The value is set under Seen7 and read back under seen7; the expected first row
            // equals the Who value.
            sess.getCookie().set("Seen7", req.getParameter("Who"));
            String[] v = { sess.getCookie().get("seen7"), sess.getAppConfiguration().get("shop.tax.defaultzone"),
                "" + sess.newDbObject("EProduct", null).present("Price") };
            addDataSet("Rows", new DataSet() {
                // Starts before the first row: next() moves to index 0, and open() rewinds so the
                // set can be read again.
                int i = -1;
                public void open() { i = -1; }
                public boolean next() { return ++i < v.length; }
                // The tuple ignores the field name, so $Rows.v, or any other field, gives the
                // current row's value.
                public ESDataTuple getTuple() { String x = v[i]; return k -> x; }
                public boolean dataAvailable() { return i < v.length; }
                public void close() { }
                public boolean isTransient() { return true; }
            });
            return true;
        }
    }

    public static class Base7 extends ESServlet {
        /**
         * Static so that both concurrent requests share them; they are never reset, so later runs
         * in the same JVM no longer wait.
         */
        static final CountDownLatch waiting = new CountDownLatch(1), done = new CountDownLatch(1);

        public void getRequest(ESClient sess, ESServletRequest eso, ESServletOutputStream eout) throws ServletException, IOException {
            // Thrown before any output; the test expects a 500 reply.
            if (eso.getParameter("Fail") != null) throw new ServletException("failed 7");
            // A request without Wait releases the waiting request; the waiting one gives up after
            // 9 seconds.
            if (eso.getParameter("Wait") == null) done.countDown();
            else try { waiting.countDown(); done.await(9, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            // With no Tag in the URL, getParameter gives a and the array holds 2 values, printed
            // as a2.
            eso.addParameterValues("Tag", new String[] { "a", "b" });
            eout.addFrame(new ESFrame(eso.getServletRequest(), "f", "x.html"));
            eout.insertFile("ins7.txt");
            // actionFailed() is per request: the first request carries no Ok, so Ok7 returns false
            // and it ends in failed true, while the second ends in failed false.
            eout.print(eso.getParameter("Tag") + eso.getParameterValues("Tag").length + " failed " + actionFailed());
        }
    }

    public static class Ok7 implements ESAction {
        /**
         * Succeeds only when the request has an Ok parameter.
         */
        public boolean processRequest(ESClient c, ESServletRequest r, ESDynHtml p, Object d) { return r.getParameter("Ok") != null; }
        public boolean serverSide() { return false; }
    }

    @Test
    void esServletKeepsEachRequestsActionOutcomeAndShowsFramesFilesAddedValuesAndErrors() throws Exception {
        String url = TestApp.start("/base7", Base7.class) + "/base7?Action=com.solvarel.esapi.EsapiTest$Ok7";
        TestShop.template("ins7.txt", "inserted 7");
        // Sent asynchronously on its own client so it can block inside getRequest while the second
        // request runs; the page must still show the name R%26D encoded.
        var first = HttpClient.newHttpClient().sendAsync(HttpRequest.newBuilder(URI.create(url + "&Wait=1&R%26D=1")).build(),
            HttpResponse.BodyHandlers.ofString());
        // Waits until the first request is inside getRequest, so the second really overlaps it.
        assertTrue(Base7.waiting.await(9, TimeUnit.SECONDS));
        assertTrue(new String(TestApp.send(url + "&Ok=1", null, null).body()).endsWith("a2 failed false"));
        String page = first.get().body();
        assertTrue(page.endsWith("a2 failed true") && page.contains("inserted 7") && page.contains("R%26D=1"), page);
        // After both requests, no descriptor of this process remains open on the inserted file.
        assertEquals(0, TestShop.openHandles(TestShop.ROOT.resolve("ins7.txt")));
        TestApp.noDbStore();
        // S_=nodb7 picks the store that noDbStore() set up just before.
        assertEquals(500, TestApp.send(url + "&Fail=1&S_=nodb7", null, null).statusCode());
    }

    @Test
    void servletSubclassAnswersGetAndPostAndTheBaseServletAsksForOverriding() throws Exception {
        String url = TestApp.start("/hello", Hello.class, "/base", Servlet.class);
        assertTrue(new String(TestApp.send(url + "/hello?Who=Ann", null, null).body()).matches("Hello Ann SolvaRel__\\w+"));
        assertTrue(new String(TestApp.send(url + "/hello", "application/x-www-form-urlencoded", "Who=Bob".getBytes()).body()).startsWith("Hello Bob "));
        // The base class, with nothing overridden, still replies, with a body saying the method
        // should be overridden.
        assertTrue(new String(TestApp.send(url + "/base", null, null).body()).contains("should be overridden"));
    }

    @Test
    void actionFromAPageAddsADataSetThroughSessionCookieConfigAndDbObject() throws Exception {
        TestShop.start();
        // In the template, $$ gives one $, so the CLASS value becomes
        // com.solvarel.esapi.EsapiTest$Rows.
        TestShop.template("esapi7.html", "<PFAction CLASS=\"com.solvarel.esapi.EsapiTest$$Rows\"></PFAction>"
            + "<PFLoop DATASET=\"Rows\">[$Rows.v]</PFLoop>$Cookie.Seen7");
        // The rows, in order, are the cookie value, shop.tax.defaultzone from the config, and
        // whether a new EProduct object has a Price; the value after the loop is read from the
        // cookie.
        assertEquals("[Ann][STD][true]Ann", TestShop.get("/shop/esapi7.html?Who=Ann"));
    }
}
