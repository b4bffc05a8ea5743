/*
 * Declares name and value storage that setCookie binds to an HTTP request, with the whole set read
 * and replaced as a Hashtable.
 */
package com.solvarel.util;

public interface Cookie {

	public abstract void setCookie(javax.servlet.http.HttpServletRequest req);

	public abstract java.lang.String get(java.lang.String fname) throws java.sql.SQLException;

	public abstract void set(java.lang.String fname, java.lang.String value);

	public abstract java.util.Hashtable getInfo();

	public abstract void setInfo(java.util.Hashtable info);
}
