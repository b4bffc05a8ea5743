/*
 * Declares a session that exposes its shop configuration, its client id, its last access time as a
 * long, and direct SQL update and query calls.
 */
package com.solvarel.util;

public interface Client {
	public abstract com.solvarel.util.ESShopConfiguration getShopConfiguration();

	public abstract java.lang.String getClientId();

	public abstract void updateDB(java.lang.String query) throws java.sql.SQLException;

	public abstract java.sql.ResultSet queryDB(java.lang.String query) throws java.sql.SQLException;

	public abstract long getLastaccess();
}
