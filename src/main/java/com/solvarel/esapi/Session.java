/*
 * Presents the client session to actions. The factory methods build new DbObject, AppConfiguration
 * and Cookie wrappers around objects from the wrapped ESClient, and each call creates a fresh
 * wrapper. The other methods forward client id, JDBC connection, queries, updates, SQL encoding
 * and the administrator flag to the client. debug and trace both print to the session's trace log
 * writer.
 */
package com.solvarel.esapi;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Session {

// -- ATTRIBUTES ------------------------------------------------------------
    ESClient session_;

// -- DELEGATES -------------------------------------------------------------
    public DbObject newDbObject(String tablename, ResultSet rs)
	throws SQLException {
	// The ESDbObject is built from this client session, the table name and the result set, so the
	// new object works in this client's context.
	return new DbObject(new ESDbObject(session_, tablename, rs));
    }

    public AppConfiguration getAppConfiguration() {
	return new AppConfiguration(session_.getShopConfiguration());
    }

    public Cookie getCookie() {
	return new Cookie(session_.getCookie());
    }

// -- DELEGATES -------------------------------------------------------------
    public String getClientId() {
	return session_.getClientId();
    }

    public Connection getJdbcConnection() {
	return session_.getJdbcConnection();
    }

    public ResultSet queryDB(String query) throws SQLException {
	return session_.queryDB(query);
    }

    public void updateDB(String stmt) throws SQLException {
	session_.updateDB(stmt);
    }

    public void debug(String s) {
	// Same as trace: both print s as one line to the same writer, with nothing to tell the two
	// levels apart.
	session_.trace.getLogWriter().println(s);
    }

    public void trace(String s) {
	session_.trace.getLogWriter().println(s);
    }

    public String sqlEncode(String s) {
	return session_.sqlEncode(s);
    }

    public void setAdministrator(boolean adm) {
	session_.setAdministrator(adm);
    }

// -- CONSTRUCTION ----------------------------------------------------------
    protected Session(ESClient session) {
	session_ = session;
    }
}
