/*
 * Wraps a CallableStatement together with a table of its registered out-parameter indexes and an
 * optional data source name. registerOutParameter records an index only after the statement
 * accepts it. get reads that table, not the statement, so it returns what the table holds.
 */
package com.solvarel.db;

import com.solvarel.util.ESDataTuple;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Hashtable;

public class ESCallable implements ESDataTuple{

  private CallableStatement callable;
  private Hashtable outparam=null;
  private String datasource=null;

  public ESCallable(CallableStatement c){
    callable=c;
    outparam=new Hashtable();
  }

  public ESCallable(CallableStatement c, String t){
    callable=c;
    outparam=new Hashtable();
    datasource=t;
  }

  public void registerOutParameter(int i, int j) throws SQLException {
    try {
      // A failed registration is printed and thrown; the index is then not recorded.
      callable.registerOutParameter(i,j);
    } catch (SQLException ex) {
      ex.printStackTrace();
      System.err.println("impossible to register an out parameter onthe current callable statement");
      throw ex;
    }
    // Index 2 is stored under the key "2" with the four-letter text "null", because Hashtable
    // rejects null values.
    outparam.put((new Integer(i).toString()),"null");
  }

  public Hashtable getParams(){return outparam;};

  public CallableStatement getCallable(){return callable;}

  public String get(String key) throws SQLException{
    String result=null;
    // An index that was never registered gives a null reference.
    result=(String)outparam.get(key);
    return result;
  }

  public String getDatasource(){return datasource;}

  public void close() throws SQLException {
  	datasource=null;
  	// Clearing the table before closing the statement still empties it even if close throws.
  	outparam.clear();
    callable.close();
  }
}
