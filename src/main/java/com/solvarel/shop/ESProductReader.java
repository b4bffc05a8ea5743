/*
 * Reads one product row by id, using table and column names that a configuration table can
 * override. The constructor only stores the session and the id, and configure runs the query and
 * caches the row. Each data getter calls configure(null) first when nothing is cached, and that
 * call keeps the default names.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class ESProductReader extends ESObject {
	ESClient session_ = null;
	String prodid_ = null;
	String neproduct_ = "EProduct";
	String nprodid_ = "ProdId";
	String nname_ = "Name";
	String nprice_ = "Price";
	ESDbObject dbo_ = null;

	/**
	 * The keys Table, ProdId, Name and Price replace the defaults, and their values must be
	 * Strings or the cast fails. Each call re-runs the query, and when no row matches it throws an
	 * SQLException naming the id and the table.
	 */
	public void configure(Hashtable tab) throws SQLException {
		trace.debugProduct("ESProductReader configure");
		if (tab != null) {
			trace.debugProduct(tab.toString());
			String s;
			if ((s = (String) tab.get("Table")) != null)
				neproduct_ = s;
			if ((s = (String) tab.get("ProdId")) != null)
				nprodid_ = s;
			if ((s = (String) tab.get("Name")) != null)
				nname_ = s;
			if ((s = (String) tab.get("Price")) != null)
				nprice_ = s;
		}
		trace.debugProduct("avant queryDB");
		// Single quotes are doubled so the id stays inside the SQL literal
		String order = "SELECT * from " + neproduct_ + " WHERE " + nprodid_ + "=" + "'"
				+ (prodid_ == null ? null : prodid_.replace("'", "''")) + "'";
		ResultSet rs = session_.queryDB(order);
		if (!rs.next()) {
			rs.close();
			throw new SQLException("No such product: " + nprodid_ + "=" + prodid_ + " in table " + neproduct_);
		}
		dbo_ = new ESDbObject(session_, neproduct_, rs);
		rs.close();
	}

	public String getProdId() throws SQLException {
		return prodid_;
	}

	/**
	 * Custom names only take effect if configure is called with a table before the first getter,
	 * because a getter that finds no cached row loads it with the default names.
	 */
	public String getName() throws SQLException {
		if (dbo_ == null)
			configure(null);
		return dbo_.get(nname_);
	}

	public double getPrice(String cur) throws SQLException {
		if (dbo_ == null)
			configure(null);
		return dbo_.getDouble(nprice_);
	}

	public String get(String field) throws SQLException {
		if (dbo_ == null)
			configure(null);
		return dbo_.get(field);
	}

	public double getDouble(String field) throws SQLException {
		if (dbo_ == null)
			configure(null);
		return dbo_.getDouble(field);
	}

	public String getTable() {
		return neproduct_;
	}

	public String getProdIdField() {
		return nprodid_;
	}

	public String getNameField() {
		return nname_;
	}

	public String getPriceField() {
		return nprice_;
	}

	/**
	 * Unlike the other getters, this one swallows failures while loading, so a missing product or
	 * a query error gives null here instead of an exception.
	 */
	public ESDbObject getDbObject() {
		if (dbo_ == null) {
			try {
				configure(null);
			} catch (Exception e) {
				dbo_ = null;
			}
		}
		return dbo_;
	}

	protected ESProductReader(ESClient sess, String prodid) throws SQLException {
		trace = sess.trace;
		trace.debugProduct("ESProductReader constructor");
		this.session_ = sess;
		this.prodid_ = prodid;
	}
}
