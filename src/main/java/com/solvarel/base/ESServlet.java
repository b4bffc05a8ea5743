/*
 * Handles HTTP GET and POST by copying request parameters into a table, optionally finding a store
 * from the "S_" parameter and a client from that store, then wrapping request and response. A
 * shared path may run an action class named by the "Action" parameter before calling getRequest or
 * postRequest, which subclasses override. Clients that report multithread run that path directly;
 * all others, including requests with no client, go through a method synchronized on the servlet
 * instance. Each thread's action outcome sits in a thread-local flag read by actionFailed, and any
 * exception ends in printException.
 */
package com.solvarel.base;

import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.Administration;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Purpose: base ESServlet class
 *
 */

public class ESServlet extends HttpServlet
{
    static boolean isProfilerStarted = false;
    /** Each request thread keeps its own action outcome for actionFailed. */
    private final ThreadLocal<Boolean> actionStatus_ = ThreadLocal.withInitial(() -> true);
    /**
     * When true, each request looks up a store and a client; after setAutoconnect(false), both
     * stay null for every later request, so each null check below takes its no-client branch.
     */
    private boolean autoconnect_ = true;
    /**
     * One field shared by all request threads; the default getRequest and postRequest overwrite
     * it, and init uses it only to choose where to log.
     */
    private ESClient session_ = null;

    /**
     * @throws ServletException, if any initialization errors
     */
    public void init(ServletConfig config) throws ServletException
    {
        try
        {
            // super.init must run first so the servlet keeps its config; any exception from either
            // call is rethrown as a ServletException carrying only the message text.
            super.init(config);
            ESStoreManager.configure( config );
        }
        catch (Exception e)
        {
            if (session_ != null)
                session_.trace.error("ESServlet:init Exception :", e);
            else
                System.err.println("ESServlet:init Exception :"+e);
            throw new ServletException(e.getMessage());
        }
    }

    /**
     * Setting autoconnect status. If it is set to false, requests are processed without a store client.
     *
     */
    public void setAutoconnect(boolean au)
    {
        autoconnect_ = au;
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        ESClient sess = null;
        ESStore store = null;
        // getParameter returns the first value, so a parameter sent twice keeps only its first
        // value in this table.
        Hashtable param = new Hashtable();

        Enumeration param_enum = req.getParameterNames();
        while (param_enum.hasMoreElements())
        {
            String name = (String)param_enum.nextElement();
            param.put(name, req.getParameter(name));
        }

        try
        {
            // Type and status are set before any output because headers cannot change once the
            // response is committed.
            res.setContentType("text/html");
            res.setStatus(HttpServletResponse.SC_OK);
            if (autoconnect_)
            {
                // A failure here reaches the catch with store possibly still null, which
                // printException handles by sending a plain 500.
                store = ESStoreManager.getStore(req.getParameter("S_"), true);
                sess = store.getClient(req);
            }

            // Wrappers are built even without a client, so getRequest and postRequest always
            // receive non-null request and output objects.
            ESServletOutputStream eout = new ESServletOutputStream(res, sess);
            if (sess != null)
                eout.setTrace(sess.getTrace());

            ESServletRequest eso = new ESServletRequest(req, sess);
            if (sess != null)
                sess.setParam(param);
            if(sess != null)
                sess.resetTimer();

            // Only clients reporting multithread skip the lock; a null client always goes through
            // syncsget.
            if (sess != null && sess.multithread())
                sget(sess, eso, eout, true);
            else
                syncsget(sess, eso, eout, true);
        }
        catch (Exception e)
        {
            printException("GET", e, res, store);
        }
    }

    /* GET/POST processing */
    public void getRequest(ESClient sess, ESServletRequest eso, ESServletOutputStream eout) throws ServletException, IOException
    {
        // Default for subclasses that do not override; it records the client and logs a warning.
        session_ = sess;
        if (sess != null)
            sess.trace.debugServlet("ESServlet:getRequest WARNING: ESServlet.getRequest() not overridden");
        else
            System.err.println("ESServlet:getRequest WARNING: ESServlet.getRequest() not overridden");
    }

    public void postRequest(ESClient sess, ESServletRequest eso, ESServletOutputStream eout) throws ServletException, IOException
    {
        session_ = sess;
        if (sess != null)
            sess.trace.debugServlet("WARNING: ESServlet.postRequest() not overridden");
        else
            System.err.println("ESServlet:getRequest WARNING: ESServlet.postRequest() not overridden");
    }

    public void sget(ESClient sess, ESServletRequest eso, ESServletOutputStream eout, boolean t) throws Exception
    {
        // Reset first so a request without an Action reports success instead of the previous
        // outcome on this thread.
        actionStatus_.set(true);
    String aname = eso.getParameter("Action");
    if(aname!=null)
    {
        // Loading without initialization means the class's static initializer does not run before
        // the ESAction check; a class name that cannot be found throws ClassNotFoundException to
        // printException.
        Class actionClass = Class.forName(aname, false, ESServlet.class.getClassLoader());
        // only classes implementing ESAction may be instantiated from a request
        if (!ESAction.class.isAssignableFrom(actionClass))
            throw new ServletException("ACCESS DENIED: "+aname+" is not an action");
        ESAction action = (ESAction)actionClass.newInstance();
            // Actions marked server-side are rejected before processRequest, so a request can
            // never run them.
            if (action.serverSide())
            {
            throw new ServletException("ACCESS DENIED: "+aname+" is a server-side only action");
        }
        else
        if (sess != null && sess.trace.isDebugServlet)
            sess.trace.debugServlet("ESServlet:sget "+action.toString());
        actionStatus_.set(action.processRequest(sess,eso,null,null));
    }
    // Cookie is set before getRequest or postRequest write the page.
    if(sess!=null)
        sess.getCookie().setCookie(eso);
    if (t)
            getRequest(sess, eso, eout);
        else                            
            postRequest(sess, eso, eout);
    }

    /**
     * Locks the servlet instance, so GET and POST for non-multithread clients run one at a time
     * across this servlet.
     */
    public synchronized void syncsget(ESClient sess, ESServletRequest eso, ESServletOutputStream eout, boolean t) throws Exception
    {
        sget(sess, eso, eout, t);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        ESClient sess = null;
        ESStore store = null;
        Hashtable param = new Hashtable();

        Enumeration param_enum = req.getParameterNames();

        while(param_enum.hasMoreElements())
        {
        String name = (String)param_enum.nextElement();
        param.put(name ,req.getParameter(name));
        }
        try
        {
            res.setContentType("text/html");
            res.setStatus(HttpServletResponse.SC_OK);
            if (autoconnect_)
            {
                store = ESStoreManager.getStore( req.getParameter("S_"), true );
                sess = store.getClient( req );
            }

            ESServletOutputStream eout = new ESServletOutputStream(res, sess);
            if (sess != null)
                eout.setTrace(sess.getTrace());

            ESServletRequest eso = new ESServletRequest(req, sess);
            if (sess != null)
                sess.setParam(param);
            if(sess != null)
                sess.resetTimer();

        // Same dispatch as doGet, with false selecting postRequest.
        if (sess != null && sess.multithread())
                sget(sess, eso, eout, false);
            else
                syncsget(sess, eso, eout, false);
        }
        catch (Exception e)
        {
            printException("POST",e, res, store);
        }
    }

    public boolean actionFailed()
    {
        // True only when this thread's last action returned false; a request with no Action leaves
        // it false.
        return !actionStatus_.get();
    }

    public void printException(String which, Exception e, HttpServletResponse res, ESStore store) throws IOException
    {
        if(store != null)
        {
            store.getTrace().error("[" +
                                new java.util.Date( System.currentTimeMillis() ) +
                                "] ERROR IN ESSservlet (" + which + ")"+
                                ", sending msg to the user's Web Browser");
            store.getTrace().error("ESServlet:printException", e);
        }
        // With a configured error template, the page is the expanded template followed by the
        // stack trace; otherwise a 500 error with the exception text is sent.
        if (store != null && store.getShopConfiguration().getOfftmpl() != null)
        {
            ServletOutputStream out = res.getOutputStream();
            out.println("<HTML><BODY>");
            ESDynHtml dh  = new ESDynHtml(null,new File (store.getShopConfiguration().getOfftmpl()));
            dh.setTrace(store.getTrace());
            PrintWriter pw = new PrintWriter(out);
            dh.expand(pw);
            e.printStackTrace(pw);
            // Flush is needed so template and stack trace reach the stream before the closing tags
            // written directly to out.
            pw.flush();
            e.printStackTrace(System.err);
            out.println("</BODY></HTML>");
        }
        else
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
    }

    public Administration getAdmin()
    {
            // Returns null when admin status is off, so callers must check before use.
            if(ESStoreManager.getAdminStatus())
                    return ESStoreManager.getAdmin();
            return null;
    }
}
