package com.solvarel.esapi;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServlet;
import com.solvarel.base.ESServletOutputStream;
import com.solvarel.base.ESServletRequest;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * <h1>Base class for implementing applicative servlets.</h1>
 * To use this servlet users can inherit their servlet from the class 
 * <code>Servlet</code> and override the methods <code>getRequest()</code>
 * and <code>postRequest()</code> taking <code>Session</code> and
 * <code>ServletRequest</code>. By default <code>postRequest()</code> calls
 * <code>getRequest()</code>, which writes a page asking for the methods
 * to be overridden.
*/
public class Servlet extends ESServlet
{
	/**
	 * GET request processing. Wraps the session and the request and passes
	 * them to <code>getRequest(Session, ServletRequest, HttpServletResponse)</code>.
    * @param sess The ESClient session
    * @param request The servlet request
    * @param eout the output stream holding the response
    * @exception IOException thrown when errors occurs with input and output streams.
    * @exception ServletException thrown when an error occurs when executing the servlet method.
    */
	public void getRequest(ESClient sess, ESServletRequest request, ESServletOutputStream eout) throws ServletException, IOException
	{
        // Fresh Session and ServletRequest wrappers are built on every call, so fields set on the
        // wrapper objects themselves do not carry over to the next request.
        getRequest(new Session(sess), new ServletRequest(request), eout.getResponse());
	}

    /**
     * POST request processing. Wraps the session and the request and passes
     * them to <code>postRequest(Session, ServletRequest, HttpServletResponse)</code>.
    * @param sess The ESClient session
    * @param request The servlet request
    * @param eout the output stream holding the response
    * @exception IOException thrown when errors occurs with input and output streams.
    * @exception ServletException thrown when an error occurs when executing the servlet method.
     */
    public void postRequest(ESClient sess, ESServletRequest request, ESServletOutputStream eout)
            throws ServletException, IOException
    {
        // This wraps the same way as the GET path. The subclass hook receives the
        // HttpServletResponse taken from the output stream rather than the stream itself.
        postRequest(new Session(sess), new ServletRequest(request), eout.getResponse());
    }
    
	/**
	 * GET request processing, to be overridden in a sub-class.
	 * The default implementation writes a page telling that the method
	 * should be overridden.
    * @param sess The session wrapper
    * @param request The request wrapper
    * @param response the object used for writing response
    * @exception IOException thrown when errors occurs with input and output streams.
    * @exception ServletException thrown when an error occurs when executing the servlet method.
    */
	public void getRequest (Session sess, ServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
	    // The content type is set before the output stream is fetched and written, since a type
	    // set after the response is committed has no effect.
	    response.setContentType ("text/html");

        ServletOutputStream out = response.getOutputStream ();

        out.println ("<html><body bgcolor=\"#ffffff\">");

        out.println ("<h1>Methods getRequest () and postRequest () should be overridden by the programmer</h1>");

        out.println ("</body></html>");

	}
	/**
	 * POST request processing, to be overridden in a sub-class.
	 * The default implementation calls <code>getRequest</code>.
    * @param sess The session wrapper
    * @param req The request wrapper
    * @param rsp the object used for writing response
    * @exception IOException thrown when errors occurs with input and output streams.
    * @exception ServletException thrown when an error occurs when executing the servlet method.
	 */
	public void postRequest (Session sess, ServletRequest req, HttpServletResponse rsp) throws ServletException, IOException
	{

	    // Because POST falls through to getRequest, a subclass that overrides only getRequest
	    // serves both methods the same way. Override postRequest to tell them apart.
	    getRequest (sess, req, rsp);

	}
	
}
