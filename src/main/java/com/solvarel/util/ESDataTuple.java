package com.solvarel.util;

/**
 * A row of named values, read by field name.
 */
public interface ESDataTuple {

	/**
	 * ESDynHtml treats a null result as an unresolved reference.
	 */
	public abstract String get(String key) throws java.sql.SQLException;
}
