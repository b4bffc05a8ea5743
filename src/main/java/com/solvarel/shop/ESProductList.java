/*
 * Walks the ResultSet of a product query and turns each row into an ESProduct. The list owns that
 * ResultSet until close is called.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESProductList extends ESObject {
	ESClient session_;
	ResultSet rs_;

	/**
	 * Each call advances the cursor by one row, and it returns null once the rows run out.
	 */
	public ESProduct next() throws SQLException {
		if (!rs_.next())
			return null;
		else
			return new ESProduct(session_, rs_);
	}

	public void close() throws SQLException {
		rs_.close();
	}

	protected ESProductList(ESClient sess, ResultSet rs) {
		trace = sess.trace;
		this.session_ = sess;
		this.rs_ = rs;
	}
}
