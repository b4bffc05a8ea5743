package com.solvarel.util;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class ESHttpUtils {

	/**
	 * Retrieves the mandatory parameter req.getParameter(name) The parameter
	 * must have a value. white spaces are ignored. The returned value is
	 * trimmed.
	 * 
	 * @param req is a HttpServletRequest
	 * @param name is the parameter name
	 * @param ermsg is eventual error message.
	 * @exception SQLException if no parameter has been found
	 */
	public static String getMandatoryParam(HttpServletRequest req, String name, String ermsg) throws SQLException {
		// A blank value fails just like a missing parameter.
		String rv = getParamValue(req, name);
		if (rv == null)
			throw new SQLException(name + ": " + (ermsg == null ? "should have a value" : ermsg));
		return rv;
	}

	/**
	 * Retrieves a parameter req.getParameter(name) or null if the parameter
	 * value is empty. white spaces are ignored. The returned value is
	 * trimmed.
	 * 
	 * @param req is a HttpServletRequest
	 * @param name is the parameter name
	 */
	public static String getParamValue(HttpServletRequest req, String name) {
		// Only the first value of a parameter sent several times is seen.
		String p = req.getParameter(name);
		// Whitespace-only counts as absent: "  " gives null, while " a " gives "a".
		if (p == null || p.trim().length() < 1)
			return null;
		return p.trim();
	}

}
