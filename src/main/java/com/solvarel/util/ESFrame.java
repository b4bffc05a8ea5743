/*
 * Builds an HTML frame tag whose src carries URL-encoded query parameters, which can be copied
 * from an incoming request. Parameters are written in the order they were added, with ? before the
 * first and & before each of the rest.
 */
package com.solvarel.util;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ESFrame {
	private Vector params_ = new Vector();
	private String html_ = null;
	private String name_;
	private boolean border_ = true;

	public void setBorder(boolean b) {
		border_ = b;
	}

	public void addParameter(String nm, String val) {
		// Uses the platform default encoding, so a value such as a b becomes a+b.
		params_.addElement(URLEncoder.encode(nm) + "=" + URLEncoder.encode(val));
	}

	public void addClientId(Client cl) {
		params_.addElement("S_" + "=" + URLEncoder.encode(cl.getClientId()));
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("<frame name=\"" + name_ + "\"");
		// When there is no source, any added parameters are not written at all.
		if (html_ != null) {
			sb.append(" src=\"" + html_);
			for (int i = 0; i < params_.size(); i++) {
				sb.append((i == 0 ? "?" : "&") + params_.elementAt(i));
			}
			sb.append("\"");
		}
		if (!border_)
			sb.append(" frameborder=no");
		sb.append(">");
		return sb.toString();
	}

	public ESFrame(HttpServletRequest req, String nam, String html) {
		name_ = nam;
		html_ = html;
		if (req == null)
			return;
		// Only the first value of a repeated parameter is copied, because getParameter returns a
		// single value.
		Enumeration parms = req.getParameterNames();
		while (parms.hasMoreElements()) {
			String name = (String) parms.nextElement();
			// Do not propagate the client id parameter
			if (!name.equals("S_"))
				addParameter(name, req.getParameter(name));
		}
	}

	public ESFrame(String nam) {
		name_ = nam;
	}
}
