package com.solvarel.util;

public interface Cookie {

	public abstract void setCookie(javax.servlet.http.HttpServletRequest req);

	public abstract java.lang.String get(java.lang.String hdr) throws java.sql.SQLException;

	public abstract void set(java.lang.String param1, java.lang.String param2);

	public abstract java.util.Hashtable getInfo();

	public abstract void setInfo(java.util.Hashtable p);
}
