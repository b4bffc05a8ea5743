/*
 * Gives actions a row-level database object by forwarding every call to a wrapped ESDbObject.
 * initialize binds it to a connection, table and result set. get and set read and stage column
 * values, and saveChanges writes them using a where clause the caller supplies. The three query
 * builders return SQL text without running it. Actions normally get instances from
 * Session.newDbObject.
 */
package com.solvarel.esapi;

import com.solvarel.db.ESDbObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbObject {

    // -- DELEGATE --------------------------------------------------------------
    protected ESDbObject dbo_ = null;

    // -- IMPLEMENTATION --------------------------------------------------------
    public void initialize(Connection con, String tab, ResultSet rs) throws SQLException {
	dbo_.initialize(con, tab, rs);
    }

    public void setSqlEncode(boolean newState) {
	dbo_.setSqlEncode(newState);
    }

    public void setWritable(String key, boolean state) {
	dbo_.setWritable(key, state);
    }

    public String get(String key) throws SQLException {
	return dbo_.get(key);
    }

    public void set(String key, String value) {
	dbo_.set(key, value);
    }

    /**
     * The int, long and double overloads each go to the delegate's matching overload, so any
     * number formatting happens there and not here.
     */
    public void set(String key, int value) {
	dbo_.set(key, value);
    }

    public void set(String key, long value) {
	dbo_.set(key, value);
    }

    public void set(String key, double value) {
	dbo_.set(key, value);
    }

    public double getDouble(String key) throws SQLException {
	return dbo_.getDouble(key);
    }

    public boolean present(String key) {
	return dbo_.present(key);
    }

    public void setFromRequest(ServletRequest req) {
	// Hands over the raw ESServletRequest, so the delegate reads the parameters directly from it.
	dbo_.setFromRequest(req.req_);
    }

    public void addColumn(String column, int type, String value) {
	dbo_.addColumn(column, type, value);
    }

    public void saveChanges(String where) throws SQLException {
	dbo_.saveChanges(where);
    }

    public void clearValues() {
	dbo_.clearValues();
    }

    public String deleteQuery(String where) {
	return dbo_.deleteQuery(where);
    }

    public String updateQuery(String where) {
	return dbo_.updateQuery(where);
    }

    public String insertQuery() {
	return dbo_.insertQuery();
    }

    // -- INITIALIZATION --------------------------------------------------------
    protected DbObject(ESDbObject dbo) {
	dbo_ = dbo;
    }

}
