package com.solvarel.base;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Purpose: sends the documents that ESClient.docFile links as
 * <code>ESFileServlet?ctype=html|jpg|gif&file=...</code> when shop.ServletsOnly is true.
 * The file (already prefixed with shop.DocDir) must lie under the DocDir of the store named by S_
 * (the default store without S_).
 */
public class ESFileServlet extends HttpServlet
{
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        ESStore store = ESStoreManager.getStore(req.getParameter("S_"), false);
        String file = req.getParameter("file");
        String ctype = req.getParameter("ctype");
        String type = "html".equals(ctype) ? "text/html" : "jpg".equals(ctype) ? "image/jpeg"
            : "gif".equals(ctype) ? "image/gif" : null;
        String dir = store == null ? null : store.getShopConfiguration().getDocDir();
        // The trailing separator keeps the prefix test exact: with DocDir "docs", a file
        // "docs2/a.html" would otherwise pass startsWith.
        if (dir != null && !dir.endsWith("/") && !dir.endsWith(File.separator))
            dir += "/";
        // Every refusal gets the same 404: an unknown store, a missing file or ctype, a ctype
        // other than html, jpg or gif, a ".." step, a path outside DocDir, or no such file.
        if (dir == null || file == null || type == null || file.indexOf("..") >= 0
            || !file.startsWith(dir) || !new File(file).isFile())
        {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        res.setContentType(type);
        Files.copy(new File(file).toPath(), res.getOutputStream());
    }
}
