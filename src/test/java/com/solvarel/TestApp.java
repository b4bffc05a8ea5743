package com.solvarel;

import com.solvarel.base.ESStore;
import com.solvarel.base.ESStoreManager;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** Applicative servlets in their own Jetty context with the shop settings of TestShop, and a store on DummyDriver. */
public class TestApp {
    /** Serves the servlets given as path, class, path, class...; returns the base URL. */
    public static String start(Object... servlets) throws Exception {
        // The shop is started first so TestShop.DIR holds the EShop.cfg and templates that each
        // servlet reads through its SHOPDIR init parameter.
        TestShop.start();
        ServletContextHandler ctx = new ServletContextHandler();
        // Arguments come in pairs of path then class. An odd count throws
        // ArrayIndexOutOfBoundsException, and a swapped pair throws ClassCastException.
        for (int i = 0; i < servlets.length; i += 2)
            ctx.addServlet((Class<? extends Servlet>) servlets[i + 1], (String) servlets[i]).setInitParameter("SHOPDIR", TestShop.DIR.toString());
        // Port 0 lets the system pick a free port. Each call starts a separate server that is
        // never stopped.
        Server server = new Server(0);
        server.setHandler(ctx);
        server.start();
        // The chosen port is only known once the server has started.
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** GET (body null) or POST; a URL starting with / goes to the shop's server. */
    public static HttpResponse<byte[]> send(String url, String type, byte[] body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(url.startsWith("/") ? TestShop.uri(url) : URI.create(url));
        // A body makes the request a POST with the given type. Without one the builder's default
        // GET is sent and type is ignored.
        if (body != null) b.header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofByteArray(body));
        return TestShop.HTTP.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** The store nodb7 (S_=nodb7): jdbc.Driver DummyDriver, shop.ServletsOnly, doc files in DIR/doc7. */
    public static ESStore noDbStore() throws Exception {
        TestShop.start();
        Path cfg = TestShop.DIR.resolve("NoDb7.cfg");
        // The file is rewritten on every call, so the last call's settings win.
        Files.writeString(cfg, "jdbc.Driver=com.solvarel.db.DummyDriver\njdbc.Url=jdbc:solvarel\njdbc.CheckLevelObject=0\n"
            + "shop.RootDir=" + TestShop.ROOT + "\nshop.DocDir=" + TestShop.DIR.resolve("doc7") + "\nshop.ServletsOnly=true\n");
        // The name nodb7 is mapped to the cfg path before getStore asks for it by that name.
        new ESStoreManager().getGeneral().setProperty("nodb7", cfg.toString());
        return ESStoreManager.getStore("nodb7");
    }
}
