/*
 * Reads, lists, inserts and deletes product rows for one ESClient session, turning rows into
 * ESProduct objects. The constructor resolves the table and id column names through the session's
 * ESDbMapper, and every query here is built from those two names.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.db.ESDbObjectFactory;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESProductFactory extends ESObject implements ESDbObjectFactory {
	ESClient session_;
	String tabname_ = "EProduct";
	String id_ = "ProdId";

	public ESDbObject getDbObject(java.lang.String key) throws java.sql.SQLException {
		return getProduct(key);
	}

	/**
	 * Only the first matching row is read, and no match gives null. A null id becomes the quoted
	 * text null, so it matches only an id stored as that string.
	 */
	public ESProduct getProduct(String prid) throws SQLException {
		trace.debugProduct("ESProductFactory:getProduct Get a product given its reference");
		// Single quotes are doubled so the id stays inside the SQL literal
		String order = "SELECT * from " + tabname_ + " WHERE " + id_ + "=" + "'"
				+ (prid == null ? null : prid.replace("'", "''")) + "'";
		ResultSet rs = session_.queryDB(order);
		if (!rs.next()) {
			rs.close();
			return null;
		}
		ESProduct p = new ESProduct(session_, rs);
		rs.close();
		return p;
	}

	/**
	 * where is appended as raw SQL after WHERE, e.g. "Price > 10", and null selects every row. The
	 * returned list keeps the ResultSet open, so the caller must close it.
	 */
	public ESProductList listProducts(String where) throws SQLException {
		trace.debugProduct("ESProductFactory:listProducts List products, according to a database selection criterion");
		StringBuffer order = new StringBuffer("SELECT * FROM " + tabname_);
		if (where != null)
			order.append(" WHERE " + where);
		ResultSet rs = session_.queryDB(order.toString());
		return new ESProductList(session_, rs);
	}

	public ESProduct newProduct(ESServletRequest req) throws SQLException {
		trace.debugProduct("ESProductFactory:newProduct Create a new product and insert it in the database");
		ESProduct prod;
		// Non-SQL failures from building, filling or inserting the product are logged and rethrown
		// as an SQLException carrying only the message, so callers catch one type.
		try {
			prod = new ESProduct(session_, null);
			prod.setFromRequest(req);
			prod.insert();
		} catch (SQLException e) {
			trace.error("ESProductFactory:newProduct updateDB exception", e);
			throw e;
		} catch (Exception ee) {
			trace.error("ESProductFactory:newProduct catch all exception", ee);
			throw new SQLException(ee.getMessage());
		}
		return prod;

	}

	public void deleteProduct(String id) throws java.sql.SQLException {
		trace.debugProduct("ESProductFactory:deleteProduct Delete one product, given its Id");
		// Single quotes are doubled so the id stays inside the SQL literal
		String q = "DELETE FROM " + tabname_ + " WHERE " + id_ + "=" + "'"
				+ (id == null ? null : id.replace("'", "''")) + "'";
		session_.updateDB(q);
	}

	public ESProductFactory(com.solvarel.base.ESClient sess) {
		trace = sess.trace;
		trace.debugProduct("ESProductFactory creat a new ProductFactory");
		this.session_ = sess;
		ESDbMapper dbm = sess.getDbMapper();
		// The field is mapped before the table because its lookup key uses the logical table name,
		// EProduct.ProdId; mapping the table first would change that key.
		id_ = dbm.getField(tabname_, id_);
		tabname_ = dbm.getTable(tabname_);
	}
}
