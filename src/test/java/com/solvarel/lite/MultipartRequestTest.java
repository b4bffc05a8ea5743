/*
 * Posts a hand-built multipart/form-data body with boundary XB7 to a servlet that parses it with
 * MultipartRequest. The servlet prints the text field, the short name and type of the Pic file,
 * the type of the Txt file, and the Pic bytes. The expected line shows that the Windows path is
 * cut to a.gif and that a part without a Content-Type reports text/plain.
 */
package com.solvarel.lite;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.TestApp;
import com.solvarel.esapi.Servlet;
import com.solvarel.esapi.ServletRequest;
import com.solvarel.esapi.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class MultipartRequestTest {
    public static class Upload extends Servlet {
        public void postRequest(Session sess, ServletRequest req, HttpServletResponse rsp) throws ServletException, IOException {
            MultipartRequest m = new MultipartRequest(req.getServletRequest());
            rsp.getOutputStream().print(m.getParameter("Note") + "|" + m.getShortFileName("Pic") + "|" + m.getFileContentType("Pic")
                + "|" + m.getFileContentType("Txt") + "|" + Arrays.toString(m.getFileValue("Pic")));
        }
    }

    @Test
    void textFieldAndBinaryFileWithTheirTypes() throws Exception {
        // High bytes, a zero, CR LF and -- inside the file must survive parsing; only CR LF
        // followed by --XB7 ends a part, so a bare -- does not.
        byte[] pic = { 'G', 'I', 'F', (byte) 0xC3, (byte) 0xA9, (byte) 0xFF, 0, '\r', '\n', '-', '-' };
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XB7\r\nContent-Disposition: form-data; name=\"Note\"\r\n\r\nhello\r\n"
            + "--XB7\r\nContent-Disposition: form-data; name=\"Pic\"; filename=\"C:\\img\\a.gif\"\r\nContent-Type: image/gif\r\n\r\n").getBytes());
        body.write(pic);
        // The CR LF before --XB7 belongs to the delimiter, not to the file, so the Pic bytes end
        // at their final --.
        body.write(("\r\n--XB7\r\nContent-Disposition: form-data; name=\"Txt\"; filename=\"b.txt\"\r\n\r\nx\r\n--XB7--\r\n").getBytes());
        String url = TestApp.start("/upload", Upload.class);
        assertEquals("hello|a.gif|image/gif|text/plain|" + Arrays.toString(pic),
            new String(TestApp.send(url + "/upload", "multipart/form-data; boundary=XB7", body.toByteArray()).body()));
    }
}
