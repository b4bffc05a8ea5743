/*
 * Wraps an ESCookie so actions can read and write named cookie values. setCookie unwraps the
 * ServletRequest to its package-visible req_ field and hands the raw ESServletRequest to the
 * delegate.
 */
package com.solvarel.esapi;

import com.solvarel.base.ESCookie;

import java.sql.SQLException;

public class Cookie {

// -- ATTRIBUTES ------------------------------------------------------------
    ESCookie cookie_;

// -- IMPLEMENTATION --------------------------------------------------------
    public void setCookie(ServletRequest req) {
	cookie_.setCookie(req.req_);
    }

    public String get(String name) throws SQLException {
	return cookie_.get(name);
    }

    public void set(String name, String val) {
	cookie_.set(name, val);
    }

// -- CONSTRUCTION ----------------------------------------------------------
    protected Cookie(ESCookie cookie) {
	cookie_ = cookie;
    }

}
