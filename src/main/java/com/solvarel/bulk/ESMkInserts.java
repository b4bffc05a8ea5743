/*
 * Turns a record file into printed insert statements. A $TABLE line starts a new ESDbObject bound
 * to the shared connection and the named table, and name=value lines set its values. Each $INSERT
 * line prints the statement that object builds, framed by the optional prefix and postfix lines
 * and a blank line, and then clears its values. The caller must call open before makeInserts and
 * close afterwards. The constructor only records the file name and connection, and uses
 * ESMakeDB.in when the name is null.
 */
package com.solvarel.bulk;

import com.solvarel.db.ESDbObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.StringTokenizer;

// **************************************************************************
// **************************************************************************
// Reads a table description file and prints an insert statement per record
// **************************************************************************
// **************************************************************************
class ESMkInserts
{
  BufferedReader in_       = null;
  String         file_     = null;
  Connection     conn_     = null;

  void open () throws IOException
  {
    in_ = new BufferedReader (new FileReader (file_));
  }

  void close () throws IOException
  {
    if (in_ != null)
    {
      in_.close();
    }
    
    in_ = null;
  }
 
  void makeInserts (String prefix, String postfix) throws Exception
  {
    String ln        = null;
    String name      = null;
    String value     = null;
    ESDbObject obj   = null;
    StringTokenizer t;

    while ((ln = in_.readLine()) != null)
    {
      ln = ln.trim();
      if (ln.length() < 1) continue;
    
      if (ln.toUpperCase().startsWith("$TABLE"))
      {
        obj = new ESDbObject();
        // substring(7) skips the six-letter keyword and one more character, so "$TABLE orders"
        // gives "orders".
        obj.initialize(conn_, ln.substring(7).trim(), null);
      }
      else
      if (ln.toUpperCase().startsWith("$INSERT"))
      {
        // A $TABLE line must come before the first $INSERT, since obj is only created there.
        String statement = obj.insertQuery();

        if (prefix != null)
        {
          System.out.println(prefix);
        }

        System.out.println(statement);

        if (postfix != null)
        {
          System.out.println(postfix);
        }

        System.out.println("");
        
        obj.clearValues();
      }
      else
      {
        // name=value line for the current table
        t = new StringTokenizer (ln,"=");
        name  = null;
        value = null;
    
        if (t.hasMoreTokens())
        {
          name = t.nextToken();
        }

        if (t.hasMoreTokens())
        {
          // The value is everything after the first '=', so "note=a=b" sets note to "a=b". A line
          // with nothing after '=' yields one token and is skipped below.
          value = ln.substring(ln.indexOf('=')+1);
        }
        
        if (name != null && value != null)
        {
          obj.set (name, value);
        }
      }
    }      
  }

  ESMkInserts (String fn, Connection conn) throws IOException
  {
    file_ = fn;
    if (file_ == null) file_ = new String ("ESMakeDB.in");
    
    conn_ = conn;
  }
}
