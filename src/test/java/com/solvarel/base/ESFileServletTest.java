/*
 * Checks that a client's docFile link on the no-database store serves a file from DIR/doc7 byte
 * for byte with an image/gif Content-Type. It also checks that the same servlet answers 404 for a
 * path climbing out with .., for a file elsewhere in DIR, and for a sibling directory whose name
 * starts with doc7.
 */
package com.solvarel.base;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.TestApp;
import com.solvarel.TestShop;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ESFileServletTest {
    @Test
    void docFileLinkSendsTheGifWithItsTypeAndNothingOutsideTheDocDir() throws Exception {
        ESStore store = TestApp.noDbStore();
        // Bytes above 0x7F, a zero and CR LF would change under any text decoding, so
        // assertArrayEquals shows that the file is sent unchanged.
        byte[] gif = { 'G', 'I', 'F', '8', '9', 'a', (byte) 0xC3, 0, (byte) 0xFF, '\r', '\n' };
        Files.createDirectories(TestShop.DIR.resolve("doc7"));
        Files.write(TestShop.DIR.resolve("doc7/t7.gif"), gif);
        // doc7-private begins with doc7, so its 404 shows that the file must lie inside the doc
        // directory itself, not merely share its name prefix.
        Files.createDirectories(TestShop.DIR.resolve("doc7-private"));
        Files.write(TestShop.DIR.resolve("doc7-private/t7.gif"), gif);
        TestShop.template("nodb7.html", "no database $S_");
        String sid = TestShop.sid(TestShop.get("/shop/nodb7.html?S_=nodb7"));
        String link = store.findClient(sid).docFile("t7.gif");
        assertEquals("ESFileServlet?ctype=gif&file=" + TestShop.DIR + "/doc7/t7.gif", link);
        HttpResponse<byte[]> r = TestApp.send("/shop/" + link + "&S_=" + sid, null, null);
        assertEquals("image/gif", r.headers().firstValue("Content-Type").get());
        assertArrayEquals(gif, r.body());
        for (String f : new String[] { "/doc7/../EShop.cfg", "/EShop.cfg", "/doc7-private/t7.gif" })
            assertEquals(404, TestApp.send("/shop/ESFileServlet?ctype=gif&file=" + TestShop.DIR + f + "&S_=" + sid, null, null).statusCode());
    }
}
