/*
 * Declares a cursor over tuples: open it, test it with next or dataAvailable, read it with
 * getTuple, then close it.
 */
package com.solvarel.util;

public interface ESDataSet {

	public abstract void open() throws java.sql.SQLException;

	public abstract boolean next() throws java.sql.SQLException;

	public abstract com.solvarel.util.ESDataTuple getTuple() throws java.sql.SQLException;

	public abstract boolean dataAvailable() throws java.sql.SQLException;

	public abstract void close() throws java.sql.SQLException;

	public abstract boolean isTransient();
}
