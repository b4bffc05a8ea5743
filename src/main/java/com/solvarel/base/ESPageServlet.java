/*
 * Renders a shop template for GET and POST. The path info picks the template, with none or "/"
 * meaning index.html. An ESDbFormHandler is given the session's cookie, shop configuration and
 * cart before it displays the page. For an administrator session whose admin object is an
 * ESAdministration, the handler also gets the views of the session's shop, plus one client's views
 * when a client parameter is present. An SQLException from any of these steps comes back as a
 * ServletException.
 */
package com.solvarel.base;

import com.solvarel.db.ESDbFormHandler;
import com.solvarel.mgmt.ESAdministration;
import com.solvarel.shop.ESCart;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;

/**
 * The start servlet: shows the template named by the request's path info (index.html when there
 * is none) from shop.RootDir, once the request's Action has run.
 */
public class ESPageServlet extends ESServlet
{
    public void getRequest(ESClient sess, ESServletRequest eso, ESServletOutputStream eout) throws ServletException, IOException
    {
        String page = eso.getServletRequest().getPathInfo();
        if (page == null || page.equals("/"))
            page = "index.html";
        // A page name containing ".." is refused with an IOException before the form handler sees
        // it.
        if (page.indexOf("..") >= 0)
            throw new IOException("Access denied");
        try {
            ESDbFormHandler form = new ESDbFormHandler(sess, eso);
            form.defineDataObject("Cookie", sess.getCookie());
            form.defineDataObject("ShopConfig", sess.getShopConfiguration());
            // The cart is registered under one name both as a data set and as a data object, so a
            // template can reach it either way.
            form.defineDataSet("ShoppingCart", (ESCart) sess.getCart());
            form.defineDataObject("ShoppingCart", (ESCart) sess.getCart());
            if (sess.isAdministrator() && getAdmin() instanceof ESAdministration) {
                ESAdministration adm = (ESAdministration) getAdmin();
                String shop = sess.getStore().getShopName(), client = eso.getParameter("client");
                form.defineDataSet("Administration", adm);
                form.defineDataObject("Administration", adm);
                form.defineDataObject("StoreConfig", adm.getShopConfig(shop));
                form.defineDataObject("CPool", adm.getCPool(shop));
                form.defineDataObject("DataSource", adm.getDataSource(shop));
                form.defineDataObject("Trace", adm.getTrace(shop));
                // The per-client views are added only when the request names a client, whose value
                // is the key passed to the administration.
                if (client != null) {
                    form.defineDataObject("Client", adm.getClient(client));
                    form.defineDataObject("Cart", adm.getCart(client));
                    form.defineDataSet("Snapshot", adm.getSnapshot(client));
                    form.defineDataSet("Cook", adm.getCook(client));
                    form.defineDataSet("Stats", adm.getStats(client));
                }
            }
            form.displayDbForm(eout, page);
        } catch (SQLException e) {
            throw new ServletException(e);
        }
    }

    public void postRequest(ESClient sess, ESServletRequest eso, ESServletOutputStream eout) throws ServletException, IOException
    {
        // POST gets exactly the GET handling.
        getRequest(sess, eso, eout);
    }
}
