/*
 * Starts the shop webapp of src/main/webapp once per JVM on a free port, and gives tests helpers
 * to write templates, send GET and POST requests and read the replies as strings. start() copies
 * shop/templates into ROOT and rewrites shop/EShop.cfg: jdbc.Url points at an in-memory H2
 * database, RootDir at ROOT, and MaxConn at 100. It then passes DIR to the shop servlet as SHOPDIR
 * through an override descriptor. uri() and template() call start() first, so tests can run in any
 * order, and the static server field is guarded by the synchronized start().
 */
package com.solvarel;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.solvarel.base.ESStore;
import com.solvarel.base.ESStoreManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp of src/main/webapp in embedded Jetty, once for all tests: shop/ settings with an
 * in-memory H2 database, the templates copied to target/test-shop/templates, mail to GreenMail.
 */
public class TestShop {
    /**
     * DIR is relative, so tests must run from the project root, where shop/ and src/main/webapp
     * also resolve.
     */
    public static final Path DIR = Paths.get("target/test-shop");
    public static final Path ROOT = DIR.resolve("templates");
    /**
     * Null until start() has run; once it is set, later start() calls return at once.
     */
    static Server server;
    static GreenMail mail;
    /**
     * One client shared by every request here; TestApp.send uses it too.
     */
    static final HttpClient HTTP = HttpClient.newHttpClient();

    public static synchronized void start() throws Exception {
        if (server != null) return;
        Files.createDirectories(ROOT);
        try (var files = Files.list(Paths.get("shop/templates"))) {
            // REPLACE_EXISTING lets a later run overwrite templates left by an earlier one; only
            // the entries directly inside shop/templates are copied.
            for (Path p : (Iterable<Path>) files::iterator) Files.copy(p, ROOT.resolve(p.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // (?m) anchors each pattern at a line start, so only those keys change. [^;]* keeps any
        // options after the first semicolon, e.g. jdbc:h2:./x;A=1 becomes
        // jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1;A=1. DB_CLOSE_DELAY=-1 keeps the database alive
        // between requests.
        String cfg = Files.readString(Paths.get("shop/EShop.cfg"))
            .replaceAll("(?m)^jdbc.Url=jdbc:h2:[^;]*", "jdbc.Url=jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1")
            .replaceAll("(?m)^shop.RootDir=.*", "shop.RootDir=" + ROOT)
            .replaceAll("(?m)^jdbc.MaxConn=.*", "jdbc.MaxConn=100");
        Files.writeString(DIR.resolve("EShop.cfg"), cfg);
        Files.writeString(DIR.resolve("override-web.xml"), "<web-app><servlet><servlet-name>shop</servlet-name>"
            + "<init-param><param-name>SHOPDIR</param-name><param-value>" + DIR + "</param-value></init-param>"
            + "</servlet></web-app>");
        // Port 0 lets Jetty pick a free port; uri() reads it back from the first connector.
        server = new Server(0);
        WebAppContext web = new WebAppContext("src/main/webapp", "/");
        // Gives the servlet named shop the SHOPDIR init parameter, pointing it at DIR, where the
        // rewritten EShop.cfg was written.
        web.setOverrideDescriptor(DIR.resolve("override-web.xml").toString());
        server.setHandler(web);
        server.start();
    }

    /** The store of the shop, made by the first request. */
    public static ESStore store() throws Exception {
        return ESStoreManager.getStore(null, false);
    }

    /**
     * Starting first means the later copy from shop/templates cannot overwrite the template
     * written here.
     */
    public static void template(String name, String text) throws Exception {
        start();
        Files.writeString(ROOT.resolve(name), text);
    }

    /** How many file handles of this process are open on the file. */
    public static long openHandles(Path file) throws Exception {
        // toRealPath makes the path comparable with the targets that the /proc/self/fd links point
        // to; /proc/self/fd exists on Linux.
        Path real = file.toRealPath();
        try (var fds = Files.list(Paths.get("/proc/self/fd"))) {
            // A descriptor that closes or cannot be read during the listing counts as not open.
            return fds.filter(fd -> { try { return Files.readSymbolicLink(fd).equals(real); } catch (Exception e) { return false; } }).count();
        }
    }

    public static String get(String pathAndQuery) throws Exception {
        return send(HttpRequest.newBuilder(uri(pathAndQuery)).GET());
    }

    public static String post(String path, String form) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    static URI uri(String pathAndQuery) throws Exception {
        start();
        // Joined without a slash, so pathAndQuery must begin with /.
        return URI.create("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + pathAndQuery);
    }

    static String send(HttpRequest.Builder b) throws Exception {
        return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The first client id (S_) written in a page. */
    public static String sid(String page) {
        // Word characters, two underscores, then hex digits: a page holding nodb7__3fa gives
        // nodb7__3fa, and a page with no match gives null.
        Matcher m = Pattern.compile("\\w+__[0-9a-f]+").matcher(page);
        return m.find() ? m.group() : null;
    }

    /** GreenMail on 127.0.0.1:25, where email.MailHost points. */
    public static synchronized GreenMail mail() throws Exception {
        // Created on first use and kept for the whole JVM.
        if (mail == null) {
            mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
            mail.start();
        }
        return mail;
    }
}
