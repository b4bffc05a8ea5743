/*
 * Maps logical table and column names to physical ones from a properties file. Keys are
 * case-insensitive because every key is stored in upper case. With no file, or for any name
 * missing from the file, the name passes through with any prefix up to its first dot removed.
 */
package com.solvarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ESDbMapper extends ESObject implements ESDataTuple {
	Hashtable tab_ = null;

	public String getTable(String table) {
		try {
			return get(table);
		} catch (SQLException e) {
			return table;
		}
	}

	public String getField(String table, String fld) {
		try {
			return get(table + "." + fld);
		} catch (SQLException e) {
			return fld;
		}
	}

	/**
	 * For "EProduct.ProdId" the lookup key is EPRODUCT.PRODID, and if that key is absent the
	 * result is ProdId. Values keep the case they have in the file.
	 */
	public String get(String x) throws SQLException {
		if (tab_ == null)
			return getName(x);
		String rv = (String) tab_.get(x.toUpperCase());
		if (rv == null)
			return getName(x);
		else
			return rv;
	}

	private String getName(String str) {
		int idx = str.indexOf('.');
		if (idx >= 0)
			return str.substring(idx + 1);
		return str;
	}

	protected void finalize() {
		if (tab_ != null)
			tab_.clear();
		tab_ = null;
	}

	public ESDbMapper(String mapfile) throws IOException {

		// A null path leaves tab_ null, so every lookup falls back to the name itself.
		if (mapfile == null)
			return;
		Properties prp = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(mapfile));
			prp = new Properties();
			prp.load(is);
			is.close();
			is = null;
		} catch (IOException e) {
			if (is != null)
				try {
					is.close();
				} catch (IOException ee) {
					trace.error("ESDbMapper Exception ", ee);
				}
			throw e;
		}
		tab_ = new Hashtable(prp.size());
		Enumeration e = prp.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			tab_.put(key.toUpperCase(), prp.get(key));
		}
	}

}
