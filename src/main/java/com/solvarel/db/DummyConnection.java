/*
 * Implements java.sql.Connection with no database behind it. Every call that would create a
 * statement, read metadata, build a large object, array or struct, or use a savepoint throws
 * SQLException. Lifecycle and settings calls succeed and only store their values in fields. The
 * closed flag is the one piece of shared state: close and abort set it, isClosed and isValid read
 * it, and noDatabase picks its message from it. Setters do not check the flag, so settings can
 * still change after close.
 */
package com.solvarel.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection that DummyDriver returns: a connection to no database.
 * It opens and closes; its settings are kept; anything that would reach a database fails.
 */
public class DummyConnection implements Connection {

  /**
   * Set by close and abort and never cleared, so a closed connection stays closed.
   */
  private boolean closed_ = false;
  private boolean autoCommit_ = true;
  private boolean readOnly_ = false;
  /**
   * Starts at TRANSACTION_NONE; setTransactionIsolation stores any int without checking it against
   * the Connection constants.
   */
  private int isolation_ = TRANSACTION_NONE;
  private int holdability_ = 0;
  private String catalog_ = null;
  private String schema_ = null;
  /**
   * getTypeMap hands out this very map, so a caller's changes land here; setTypeMap replaces the
   * reference, null included.
   */
  private Map typeMap_ = new java.util.HashMap();
  /**
   * setClientInfo(String, String) writes into this Properties object, while
   * setClientInfo(Properties) swaps in the caller's object; a null name or value in the first form
   * makes Properties throw NullPointerException.
   */
  private Properties clientInfo_ = new Properties();

  /**
   * Builds the exception but does not throw it; each caller throws it. The message tells an open
   * connection from a closed one, e.g. prepareStatement after close() fails with "connection
   * closed".
   */
  private SQLException noDatabase() {
    return new SQLException(closed_ ? "DummyConnection: connection closed" : "DummyConnection: no database");
  }

  /**
   * Statement, metadata, large object, array, struct and savepoint calls all fail the same way,
   * whether the connection is open or closed.
   */
  public Statement createStatement() throws SQLException { throw noDatabase(); }
  public Statement createStatement(int t, int c) throws SQLException { throw noDatabase(); }
  public Statement createStatement(int t, int c, int h) throws SQLException { throw noDatabase(); }
  public PreparedStatement prepareStatement(String sql) throws SQLException { throw noDatabase(); }
  public PreparedStatement prepareStatement(String sql, int t, int c) throws SQLException { throw noDatabase(); }
  public PreparedStatement prepareStatement(String sql, int t, int c, int h) throws SQLException { throw noDatabase(); }
  public PreparedStatement prepareStatement(String sql, int k) throws SQLException { throw noDatabase(); }
  public PreparedStatement prepareStatement(String sql, int[] k) throws SQLException { throw noDatabase(); }
  public PreparedStatement prepareStatement(String sql, String[] k) throws SQLException { throw noDatabase(); }
  public CallableStatement prepareCall(String sql) throws SQLException { throw noDatabase(); }
  public CallableStatement prepareCall(String sql, int t, int c) throws SQLException { throw noDatabase(); }
  public CallableStatement prepareCall(String sql, int t, int c, int h) throws SQLException { throw noDatabase(); }
  public DatabaseMetaData getMetaData() throws SQLException { throw noDatabase(); }
  public Clob createClob() throws SQLException { throw noDatabase(); }
  public Blob createBlob() throws SQLException { throw noDatabase(); }
  public NClob createNClob() throws SQLException { throw noDatabase(); }
  public SQLXML createSQLXML() throws SQLException { throw noDatabase(); }
  public Array createArrayOf(String t, Object[] e) throws SQLException { throw noDatabase(); }
  public Struct createStruct(String t, Object[] a) throws SQLException { throw noDatabase(); }
  public Savepoint setSavepoint() throws SQLException { throw noDatabase(); }
  public Savepoint setSavepoint(String name) throws SQLException { throw noDatabase(); }
  public void rollback(Savepoint s) throws SQLException { throw noDatabase(); }
  public void releaseSavepoint(Savepoint s) throws SQLException { throw noDatabase(); }
  /**
   * The one SQL-text call that succeeds: the text is returned unchanged.
   */
  public String nativeSQL(String sql) throws SQLException { return sql; }

  /**
   * Commit and rollback do nothing and never fail, so callers ending a transaction carry on
   * without error.
   */
  public void commit() throws SQLException { }
  public void rollback() throws SQLException { }
  public void close() throws SQLException { closed_ = true; }
  public boolean isClosed() throws SQLException { return closed_; }
  /**
   * The timeout is ignored; validity is just the inverse of the closed flag.
   */
  public boolean isValid(int timeout) throws SQLException { return !closed_; }
  public void abort(Executor e) throws SQLException { closed_ = true; }

  public void setAutoCommit(boolean a) throws SQLException { autoCommit_ = a; }
  public boolean getAutoCommit() throws SQLException { return autoCommit_; }
  public void setReadOnly(boolean r) throws SQLException { readOnly_ = r; }
  public boolean isReadOnly() throws SQLException { return readOnly_; }
  public void setCatalog(String c) throws SQLException { catalog_ = c; }
  public String getCatalog() throws SQLException { return catalog_; }
  public void setSchema(String s) throws SQLException { schema_ = s; }
  public String getSchema() throws SQLException { return schema_; }
  public void setTransactionIsolation(int l) throws SQLException { isolation_ = l; }
  public int getTransactionIsolation() throws SQLException { return isolation_; }
  public void setHoldability(int h) throws SQLException { holdability_ = h; }
  public int getHoldability() throws SQLException { return holdability_; }
  public Map getTypeMap() throws SQLException { return typeMap_; }
  public void setTypeMap(Map m) throws SQLException { typeMap_ = m; }
  /**
   * No warnings are ever recorded, so this returns null and clearWarnings has nothing to clear.
   */
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  public void setClientInfo(String n, String v) throws SQLClientInfoException { clientInfo_.setProperty(n, v); }
  public void setClientInfo(Properties p) throws SQLClientInfoException { clientInfo_ = p; }
  public String getClientInfo(String n) throws SQLException { return clientInfo_.getProperty(n); }
  public Properties getClientInfo() throws SQLException { return clientInfo_; }
  public void setNetworkTimeout(Executor e, int ms) throws SQLException { }
  /**
   * The value passed to setNetworkTimeout is discarded; 0 is JDBC's "no limit".
   */
  public int getNetworkTimeout() throws SQLException { return 0; }

  /**
   * Only this object itself can be unwrapped: an interface this class implements, such as
   * Connection, returns it, and any other class fails with SQLException.
   */
  public Object unwrap(Class iface) throws SQLException {
    if (iface.isInstance(this)) return this;
    throw new SQLException("DummyConnection: not a wrapper for " + iface);
  }
  public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }
}
