package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCart;
import com.solvarel.util.ESObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * <p>
 * This class is a custom action which writes an ESDynHtml expansion to a file.
 * The parameters of this action are:
 * <ul>
 *   <li>Template; the path to the template file name (relative to document root)
 *   <li>File; the file name to write to. If it is an absolute path name, it is taken
 *       literally. Otherwise it is considered a path relative to the document root.
 * </ul>
 * <p>
 * An example of use is the following:
 * <pre>
 *   &lt;PFAction CLASS="com.solvarel.actions.ESWriteFile" Template="/template/rep_country.html" File="/tmp/rep_country_ok.html"&gt;
 *   &lt;/PFAction&gt;
 * </pre>
 * While this tag is executed, the output of expanding template <code>/template/rep_country.html</code>
 * is written to file <code>/tmp/rep_country_ok.html</code>.
 * <p>
 * This action is meant to be used server-side. It could be used client-side but would bring little
 * fun. To suppress a server-side action just use <code>user.disableActions=com.solvarel.actions.ESWriteFile</code>.
 * Finally, the maintainer should note that this method could expose a security hole, if no special
 * care is taken to suppress or remove this action.
 *
 */
public class ESWriteFile extends ESObject implements ESAction {
  /**
   * Returning true marks this action as server-side. Per the class doc, it is switched off through
   * user.disableActions.
   */
  public boolean serverSide() {
    return true;
  }

  public boolean processRequest( ESClient client, ESServletRequest req, ESDynHtml c, Object child )
		    throws Exception {
    // Initialize tracer
    trace = client.trace;

    // If no Template parameter return with missing field
    String tmpl = req.getParameter("Template");
    // Each missing parameter sets both MissingField and ERRCODE. Template is checked first, so
    // only one field is ever reported.
    if (tmpl==null) {
      req.addParameter("MissingField", "Template");
      req.addParameter("ERRCODE", "MISSINGFIELD");
      return false;
    }

    // If no File parameter return with missing field
    String filName = req.getParameter("File");
    if (filName==null) {
      req.addParameter("MissingField", "File");
      req.addParameter("ERRCODE", "MISSINGFIELD");
      return false;
    }

    // prepare an ESDynHtml to expand the template
    ESDynHtml html = new ESDynHtml(client, null); // no request: we'll assign it later
    html.setServletRequest(req);
    String rootDir = client.getShopConfiguration().getRootDir();
    String filPath;
    // A separator is added only when the root lacks a trailing one. For example, root "/srv/shop/"
    // and Template "t.html" give "/srv/shop/t.html".
    if (rootDir.endsWith(File.separator))
      filPath = new String(rootDir+tmpl);
    else
      filPath = new String(rootDir+File.separator+tmpl);
    html.setInputFile(new File(filPath));
    html.addDataObject("Cookie", client.getCookie());
    html.addDataObject("ShopConfig", client.getShopConfiguration());
    // The cart is registered both as a data set and as a data object under one name, so templates
    // can loop over it or read it directly.
    html.addDataSet("ShoppingCart", (ESCart) client.getCart());
    html.addDataObject("ShoppingCart", (ESCart) client.getCart());

    // prepare a PrintWriter to write the output of expansion to the final file.
    File f = new File(filName);		// if absolute its path is taken literally
    File outFile;
    // A relative File is resolved against the shop root, not the working directory.
    if (f.isAbsolute())
      outFile = f;
    else {
      if (rootDir.endsWith(File.separator))
        outFile = new File(rootDir+f);
      else
        outFile = new File(rootDir+File.separatorChar+f);
    }

    // FileWriter creates or truncates the output file before expansion starts. The finally block
    // closes it, which flushes the buffer, even when expand throws, so partial output stays on
    // disk.
    PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));
    try {
      html.expand(pw);
    } finally {
      pw.close();
    }

    return true;
  }
}
