/*
 * Hands out JDBC connections from an ESDataSourceWrapper built from the shop configuration, and
 * runs queries and updates on them with optional reconnection. setShopConfig must be called first,
 * because it creates and sizes the wrapper and the other methods dereference the configuration or
 * the wrapper. reconnectDB swaps in a fresh connection when a statement cannot be created, or when
 * a statement fails with reconnect-on-error enabled. It also registers that connection with the
 * client and store that own the connection name. The getters and setters implement
 * ESConnectionPoolMBean.
 */
package com.solvarel.db;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESResultSet;
import com.solvarel.base.ESStore;
import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ConnectionPool;
import com.solvarel.util.ESObject;
import com.solvarel.util.ESShopConfiguration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

//*****************************************************************
//*****************************************************************
// Access to the DB thru Jdbc
//*****************************************************************
//*****************************************************************
public class   ESConnectionPool extends ESObject
implements ConnectionPool, ESConnectionPoolMBean
{

  /**
   * This is true until the first connectDb call, and setNew(true) makes the next call repeat the
   * optional pre-open.
   */
  private boolean				 new_ = true;
  private ESShopConfiguration	 shopConfig_ = null;
  /**
   * Sets how many times queryDB runs a query before giving up. Values below 1 are raised to 1
   * there, and updateDB always makes a single attempt.
   */
  private int					 qryattempts_ = 1;
  /**
   * When true, a failed query or update is retried once, within the same attempt, on a new
   * connection from reconnectDB.
   */
  private boolean				 reconnect_on_err_ = false;
  private ESDataSourceWrapper    dataSource_;
  private String                 instanceName_;
  
  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************
  public void setShopConfig ( ESShopConfiguration conf, String instanceName)
  {
    trace.debugDb  ("ESConnectionPool:setShopConfig set the shop config for this object");
    shopConfig_ = conf;
    instanceName_ = instanceName;


    // A second call keeps the wrapper initialized from the first configuration and logs an error.
    // It still stores the new configuration and instance name and applies that configuration's
    // connection limits.
    if (dataSource_ == null)
	{
		dataSource_ = new ESDataSourceWrapper(); 
    	dataSource_.setTrace(trace);
    	dataSource_.init(shopConfig_);
	}
	else
	  trace.error("ESConnectionPool:setShopConfig ERROR: try to set again the shop config property");
	
    dataSource_.setMinCon(shopConfig_.getMinConn());
    dataSource_.setMaxCon(shopConfig_.getMaxConn());
    
    // When the admin status is on, the wrapper is registered under the instance name.
    if ( ESStoreManager.getAdminStatus() )
      ESStoreManager.getAdmin().addDataSource(dataSource_, instanceName);

  }


  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************

  public void checkIn ( Connection cn, String tag)
  {
     // Returns the connection to the data source together with the caller's tag.
     dataSource_.close(cn, tag);
  }
  
  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************

  public Connection connectDb(String cn_name) throws Exception
  {
    trace.debugDb ("ESConnectionPool:connectionDb load the Jdbc driver ");

    if (new_)
    {
      trace.debugDb ("ESConnectionPool:connectionDb new driver");

      String                 preOpen  = shopConfig_.get("jdbc.PreOpen");
      
      // Optionally open and release one connection up front
      if (preOpen != null && preOpen.equalsIgnoreCase("true"))
      {
        trace.debugDb ("ESConnectionPool:connectionDb just get a connection");
        Connection preConn =  dataSource_.getConnection(shopConfig_.getJdbcUser(), 
                shopConfig_.getJdbcPassword(),cn_name);
                
        trace.debugDb ("ESConnectionPool:connectionDb just release this connection (close)");
	    preConn.close();
      }

      // new_ is cleared even when PreOpen is off, so the PreOpen setting is read only on the first
      // call.
      new_ = false;
   }

   trace.debugDb ("ESConnectionPool:connectionDb call the getConnection method on DataSource");
   
   Connection conn_ = dataSource_.getConnection(shopConfig_.getJdbcUser(), 
                                                shopConfig_.getJdbcPassword(),cn_name);

   trace.debugDb ("ESConnectionPool:connectionDb return the connection");

   return conn_;
  }

  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************

  public Connection reconnectDB (Connection conn_, String cn)
                                           throws SQLException
  {

    trace.debugDb (
            "ESConnectionPool:reconnectDb try to give a new connection (pb?)");

    // Closes the old connection only while it is still open, then asks the data source for a new
    // one under the same name.
    if (conn_ != null && conn_.isClosed() == false)
    {
      conn_.close();
    }

    Connection c = dataSource_.getConnection(shopConfig_.getJdbcUser(), 
    						           shopConfig_.getJdbcPassword(),cn);
    // The client named cn keeps the new connection, and its store checks it in when the
    // client ends.
    ESStore store = (ESStore)ESStoreManager.stores_.get(instanceName_);
    // If no store is registered under instanceName_, or the store has no client with that name,
    // the new connection is only returned.
    ESClient client = (store == null) ? null : store.findClient(cn);
    if (client != null)
    {
      client.setJdbcConnection(c);
      store.getCnxPoolTable().put(cn, c);
    }
    return c;
  }

  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************

  public ResultSet queryDB (String qry, Connection conn_, String cn)
                            throws SQLException
  {
    trace.debugDb  ("ESConnectionPool:queryDb query the store's database");

    Statement stmt_;
    SQLException lastErr = null;

    // The clamp is written back to the field, so a configured 0 reads back as 1 afterwards.
    if (qryattempts_ < 1) qryattempts_ = 1;

    // Each attempt that throws SQLException is caught below, and the next attempt uses any
    // connection reconnectDB swapped in. With qryattempts_ at 3 and a query that always fails, the
    // query runs three times and the third exception is thrown.
    for (int i=0; i<qryattempts_; i++)
    {
      try
      {
        stmt_ = null;

        try
        {
          stmt_ = conn_.createStatement();
        }
        catch (Exception s)
        {
          trace.error ("[" + new Date(System.currentTimeMillis()) +
                  "] ERROR IN createStatement, sql=[" + qry + "] " +
                  "reconnectDB() required ", s);

          // conn_ is a local copy, so the caller keeps its old reference, and the new connection
          // reaches the client only through reconnectDB.
          conn_ = reconnectDB(conn_,cn);

          stmt_ = conn_.createStatement();
        }

        // delete empty where clause 
     	if ( qry.trim().toLowerCase().endsWith("where") )
		  qry = qry.substring(0, qry.toLowerCase().lastIndexOf("where")).trim();
		  
        // By here a query ending in a bare where, in any case, has been cut back: "select * from t
        // where" becomes "select * from t".
        trace.debugPool ("SESSION queryDB: sql=" + qry);
        try
        {
          // The statement is handed to ESResultSet with its result set instead of being closed
          // here.
          return new ESResultSet (stmt_, stmt_.executeQuery(qry));
        }
        catch (SQLException e)
        {
          if (reconnect_on_err_ == false)
          {
            trace.error ("[" + new Date(System.currentTimeMillis()) +
                    "] ERROR IN executeQuery, sql=[" + qry + "] ", e);
            // With reconnection off, the statement is closed and the error rethrown to the outer
            // catch, which records it and moves on to the next attempt.
            stmt_.close();
            throw e;
          }

          trace.error ("[" + new Date(System.currentTimeMillis()) +
                  "] ERROR IN executeQuery, sql=[" + qry + "] " +
                  "reconnectDB() required ", e);

          // With reconnection on, the query runs once more on a new connection. If that also
          // fails, the outer catch counts it as this attempt's error.
          conn_ = reconnectDB(conn_,cn);
  
          stmt_ = conn_.createStatement();

          return new ESResultSet (stmt_, stmt_.executeQuery(qry));
        }

      }
      catch (SQLException e)
      {
        lastErr = e;
      }
    }

    // Reached only after every attempt has failed, and the last error is the one reported.
    if (lastErr != null) throw lastErr;

    throw new SQLException ("queryDB failed after " + qryattempts_ +
                                 " attempts");
  }

  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************

  public void updateDB (String qry, Connection conn_, String cn)
                                                 throws SQLException
  {
    trace.debugDb ("ESConnectionPool:updateDb update the store's database");
    
    // Unlike queryDB, this makes one attempt and does not strip a trailing where.
    Statement stmt_ = null;

    try
    {
      stmt_ = conn_.createStatement();
    }
    catch (Exception s)
    {
      trace.error ("[" + new Date(System.currentTimeMillis()) +
         "] ERROR IN createStatement, sql=[" + qry + "] " +
         "reconnectDB() required ", s);

      conn_ = reconnectDB(conn_,cn);

      stmt_ = conn_.createStatement();
    }
  
    trace.debugPool ("ESConnectionPool:updateDB SESSION updateDB: sql=" + qry);
    
    try
    {
      stmt_.executeUpdate(qry);
    }
    catch (SQLException e)
    {
      if (reconnect_on_err_ == false)
      {
        trace.error ("[" + new Date(System.currentTimeMillis()) +
                    "] ERROR IN executeUpdate, sql=[" + qry + "] ", e);
        stmt_.close();
        throw e;
      }

      trace.error ("[" + new Date(System.currentTimeMillis()) +
              "] ERROR IN executeUpdate, sql=[" + qry + "] " +
              "reconnectDB() required ", e);

      // The caller's reference still points to the old connection. A failure on the new connection
      // propagates to the caller.
      conn_ = reconnectDB(conn_,cn);

      stmt_ = conn_.createStatement();
      stmt_.executeUpdate(qry);
    }
        
    // Closes whichever statement ran last and leaves the connection open.
    if ( stmt_ != null ) stmt_.close();
  }

  
  public int getQryattempts ()
  {
    return qryattempts_;
  }
  
  public boolean isReconnect_on_err ()
  {
    return reconnect_on_err_;
  }
  
  public boolean isNew ()
  {
    return new_;
  }
  
  public ESDataSourceWrapper getDataSource ()
  {
    return dataSource_;
  }

  
  /**
   * The value is not checked here; queryDB raises anything below 1 to 1.
   */
  public void setQryattempts (int new_value)
  {
    qryattempts_ = new_value;
  }
  public void setReconnect_on_err (boolean new_value)
  {
    reconnect_on_err_ = new_value;
  }
  public void setNew (boolean new_value)
  {
    new_ = new_value;
  }
}
