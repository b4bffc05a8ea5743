/*
 * Turns a delimited list into a one-pass set of tuples, each with a single value field, and
 * expands numeric ranges written as a->b when the set is constructed. Reading is done by getTuple,
 * which consumes one token per call.
 */
package com.solvarel.util;

import java.sql.SQLException;
import java.util.StringTokenizer;

public class ESEnumDataSet implements ESDataSet {
	StringTokenizer stok_ = null;

	/**
	 * This does not advance the set; only getTuple moves on to the next token.
	 */
	public boolean next() throws SQLException {
		return dataAvailable();
	}

	public boolean dataAvailable() throws SQLException {
		return stok_.hasMoreTokens();
	}

	public ESDataTuple getTuple() throws SQLException {
		if (!dataAvailable())
			throw new SQLException("No more data available");
		ESSimpleDataTuple tup = new ESSimpleDataTuple();
		tup.put("value", stok_.nextToken());
		return tup;
	}

	public void open() throws SQLException {
	}

	public void close() throws SQLException {
	}

	public boolean isTransient() {
		return true;
	}

	public ESEnumDataSet(String str, String delim) throws SQLException {
		StringBuffer sb = new StringBuffer();
		StringTokenizer stokcomma = new StringTokenizer(str, delim);
		while (stokcomma.hasMoreTokens()) {
			String tok = stokcomma.nextToken();
			int idx = tok.indexOf("->");
			// The arrow must have at least one character before it and one after it. For example,
			// "1->3,x" with delim "," becomes 1,2,3,x. A start above the end adds nothing, and a
			// non-numeric side keeps the token as written.
			if (idx > 0 && tok.length() > idx + 2) {
				String istr = tok.substring(0, idx);
				String lstr = tok.substring(idx + 2);
				try {
					int istart = Integer.parseInt(istr);
					int lstart = Integer.parseInt(lstr);
					for (int i = istart; i <= lstart; i++) {
						sb.append(Integer.toString(i) + delim);
					}
				} catch (NumberFormatException e) {
					sb.append(tok + delim);
				}
			} else
				sb.append(tok + delim);
		}
		stok_ = new StringTokenizer(sb.toString(), delim);
	}

}
