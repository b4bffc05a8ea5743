/*
 * A JDBC driver that registers itself with DriverManager when the class loads and opens a
 * DummyConnection for any URL starting with "jdbc:solvarel". For any other URL, connect returns
 * null, which under the JDBC contract lets DriverManager try its other drivers.
 */
package com.solvarel.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A Driver that answers only jdbc:solvarel URLs with a DummyConnection.
 */
public class DummyDriver implements Driver {

  static {
    try {
      // Registration runs once per class load; a failure is only printed, so the class still loads
      // but the driver stays unregistered.
      DriverManager.registerDriver( new DummyDriver() );
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public DummyDriver(){
    super();
  }

  public Connection connect(String url, Properties info)
    throws SQLException {
    if(acceptsURL(url))
      return new DummyConnection();
    else
      return null;
  }

  public boolean acceptsURL (String str)
    throws SQLException {
    // This is a prefix match, so "jdbc:solvarelx" is also accepted; a null URL throws
    // NullPointerException.
    return (str.startsWith("jdbc:solvarel"));
  }

  public java.sql.DriverPropertyInfo[] getPropertyInfo(String url
                                                       , Properties props)
    throws SQLException {

      // Returns null rather than an empty array.
      return null;

    }

    public int getMajorVersion() {

      return 1;

    }

    public int getMinorVersion() {

      return 0;

    }

    public boolean jdbcCompliant() {
      return false;

    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException();
    }

  }//end of class
