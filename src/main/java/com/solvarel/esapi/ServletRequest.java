/*
 * Wraps an ESServletRequest so actions read and add request parameters through a narrow API. Each
 * method forwards to the delegate and returns its result unchanged. getServletRequest exposes the
 * underlying HttpServletRequest for anything this wrapper does not cover. The constructor is
 * package-private, so instances come from this package, as in Action.processRequest.
 */
package com.solvarel.esapi;

import com.solvarel.base.ESServletRequest;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class ServletRequest {

// -- ATTRIBUTES ------------------------------------------------------------
    ESServletRequest req_;

// -- DELEGATES -------------------------------------------------------------
    public String getParameter(String name) {
	return req_.getParameter(name);
    }

    public int getIntParam(String name, int def) {
	return req_.getIntParam(name, def);
    }

    public double getDoubleParam(String name, double def) {
	return req_.getDoubleParam(name, def);
    }

    public void addParameter(String name, String val) {
	req_.addParameter(name, val);
    }

    public String[] getParameterValues(String name) {
	return req_.getParameterValues(name);
    }

    public void addParameterValues(String name, String[] vals) {
	req_.addParameterValues(name, vals);
    }

    /**
     * listAll is passed through: with it the delegate returns every missing name, each followed by
     * a comma, and without it only the first one.
     */
    public String checkParameters(String[] names, boolean listAll) {
	return req_.checkParameters(names, listAll);
    }

    public Enumeration getParameterNames() {
	return req_.getParameterNames();
    }

    public Hashtable getAllParams() {
	return req_.getAllParams();
    }

    public String toString() {
	// Forwarded as well, so printing or logging a wrapper shows the delegate's text rather than
	// the default object identity.
	return req_.toString();
    }

    public HttpServletRequest getServletRequest() {
	return req_.getServletRequest();
    }

// -- CONSTRUCTION ----------------------------------------------------------
    ServletRequest(ESServletRequest req) {
	req_ = req;
    }

}
