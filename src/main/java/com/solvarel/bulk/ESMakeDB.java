/*
 * Command-line tool that prints SQL insert statements for record files. It loads ESMakeDB.props
 * from the working directory, loads the JDBC driver class named there and opens one connection
 * with the configured url, user and password. It then runs an ESMkInserts over each file argument
 * in order, and all of them share that connection. Each file is closed even if generating fails,
 * and the connection is closed after the last file. Any exception is printed to standard error and
 * ends the run.
 */
package com.solvarel.bulk;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

// **************************************************************************
// **************************************************************************
//! Utility to convert an input file into SQL insert statements.
// **************************************************************************
// **************************************************************************
public class ESMakeDB
{
  public static void main (String []argv)
  {
    try
    {
      if (argv.length <= 0)
      {
        System.out.println("Usage: ESMakeDB filename+");
      }

      Properties props = new Properties();
      FileInputStream pin = new FileInputStream("ESMakeDB.props");
      try
      {
        props.load(pin);
      }
      finally
      {
        pin.close();
      }

      String url       = props.getProperty("url");
      String user      = props.getProperty("user");
      String password  = props.getProperty("password");
      String driver    = props.getProperty("driver");
      // prefix and postfix are null when the property is absent, and ESMkInserts then prints no
      // line for them.
      String prefix    = props.getProperty("prefix");
      String postfix   = props.getProperty("postfix");

      Class.forName(driver).newInstance();
      Connection conn = DriverManager.getConnection (url, user, password);

      try
      {
        for (int i=0; i<argv.length; i++)
        {
          ESMkInserts mi = new ESMkInserts (argv[i], conn);
          mi.open();
          try
          {
            mi.makeInserts(prefix, postfix);
          }
          finally
          {
            mi.close();
          }
        }
      }
      finally
      {
        conn.close();
      }
    }
    catch (Exception e)
    {
      System.err.println("ESMakeDb Exception " + e);
    }
  }
}
