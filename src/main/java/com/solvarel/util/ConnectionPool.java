/*
 * Declares a pool of JDBC connections handed out per client id. connectDb obtains a connection and
 * checkIn returns it, while updates, queries and reconnects take the connection and the client id
 * explicitly.
 */
package com.solvarel.util;

public interface ConnectionPool {

	public abstract void setTrace(com.solvarel.util.ESTrace trace);

	public abstract void checkIn(java.sql.Connection con, java.lang.String clientId);

	public abstract void updateDB(java.lang.String query, java.sql.Connection cn, java.lang.String clientId)
			throws java.sql.SQLException;

	public abstract java.sql.ResultSet queryDB(java.lang.String query, java.sql.Connection cn, java.lang.String clientId)
			throws java.sql.SQLException;

	public abstract java.sql.Connection reconnectDB(java.sql.Connection cn, java.lang.String clientId) throws java.sql.SQLException;

	/**
	 * connectDb declares any Exception, while the other database calls declare only SQLException.
	 */
	public abstract java.sql.Connection connectDb(java.lang.String clientId) throws java.lang.Exception;

	public abstract void setShopConfig(com.solvarel.util.ESShopConfiguration cfg, java.lang.String instanceName);

	public abstract void setReconnect_on_err(boolean reconnect);

	public abstract java.lang.String toString();
}
