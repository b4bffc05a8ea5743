/*
 * Hands out JDBC connections from either a data source found by JNDI name or an Enhydra pool built
 * from the shop configuration, and lets several clients share one physical connection once the
 * limit is reached. init must run first: it sets the limits and fills dataSource_, which every
 * other method reads. The client-aware getConnection records each physical connection in roundTab
 * as an ESSimpleConnection that lists its clients. close with the same client name removes that
 * client and closes the connection once no client is left on it. count holds the number of clients
 * currently served, on their own or on shared connections.
 */
package com.solvarel.db;

import com.solvarel.util.DataSourceWrapper;
import com.solvarel.util.ESObject;
import com.solvarel.util.ESShopConfiguration;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.enhydra.jdbc.pool.StandardPoolDataSource;
import org.enhydra.jdbc.standard.StandardConnectionPoolDataSource;

public class ESDataSourceWrapper extends ESObject implements DataSourceWrapper, ESDataSourceWrapperMBean {
	
    public ESDataSourceWrapper() {
	super();
    }

    /**
     * Null means init builds the pool from configuration properties instead of doing a JNDI
     * lookup.
     */
    private String dataSourceName_;
    private DataSource dataSource_;
    
    public Context ictx;
    /**
     * Upper bound on count once connections are shared, equal to multiplex times maxTotal and
     * recomputed whenever either of them changes.
     */
    public int maxDriver;
    public int maxTotal;
    /**
     * Raised each time the client-aware getConnection hands out a connection, new or shared, and
     * lowered in close only when the client is found.
     */
    public int count=0;
    public int current=0;
    public int multiplex=1;
    /**
     * Holds one ESSimpleConnection for each physical connection opened through the client-aware
     * getConnection.
     */
    public Vector roundTab;

    public void init(ESShopConfiguration conf) {
	trace.debugDb("ESDataSourceWrapper create dataSource wrapper");
        dataSourceName_ = conf.getDataSourceName();
	maxTotal=conf.getMaxConn();
	multiplex=conf.getMultiplex();
	roundTab=new Vector();
	// Example: maxConn 10 and multiplex 3 allow at most 30 clients.
	maxDriver=multiplex*maxTotal;
	
        if (dataSourceName_ != null) {
	    trace.debugDb("ESDataSourceWrapper the datasource property is not null, lookup ...");
	    initContext();
        }
        else {
	    trace.debugDb("ESDataSourceWrapper the datasource property is null, create an ESDataSource object");
            try {
		StandardConnectionPoolDataSource _scds;
		
		_scds = new StandardConnectionPoolDataSource();
		_scds.setDebug(trace.isDebugDb);
		_scds.setUrl(conf.getJdbcUrl());
		_scds.setDriverName(conf.getJdbcDriverClass());
		_scds.setUser(conf.getJdbcUser());
		_scds.setPassword(conf.getJdbcPassword());		
		
		dataSource_ = new StandardPoolDataSource(_scds);
		
		dataSource_.setLogWriter(trace.getLogWriter());
		((StandardPoolDataSource)dataSource_).setDebug(trace.isDebugDb);
		((StandardPoolDataSource)dataSource_).setUser(conf.getJdbcUser());
		((StandardPoolDataSource)dataSource_).setPassword(conf.getJdbcPassword());
		((StandardPoolDataSource)dataSource_).setJdbcTestStmt(conf.getJdbcTestStmt());
		((StandardPoolDataSource)dataSource_).setCheckLevelObject(conf.getCheckLevelObject());	
		// Errors from the size setters are logged and swallowed, so init still completes and the
		// pool keeps its own sizes.
		try {
			((StandardPoolDataSource)dataSource_).setMinSize(conf.getMinConn());
			((StandardPoolDataSource)dataSource_).setMaxSize(conf.getMaxConn());
		     	
		} catch(Exception  e) {
		    trace.error("ESDataSourceWrapper Exception ", e);		
		}
		
	    trace.debugDb("ESDataSourceWrapper set the logWriter for the datasource");

            } catch (SQLException e) {
		trace.error("ESDataSourceWrapper Exception ", e);		
            }
        }
    }
    
    /**
     * Scans in order and returns the index of the first entry whose client list contains the name,
     * or -1; with a duplicate name the earlier entry wins.
     */
    public int findClient(String client) {
	boolean found=false;
	int i=0;
	while((!found) && (i<roundTab.size())) {
	    if (((ESSimpleConnection)roundTab.get(i)).findClient(client)) found=true; else i++;
	}
	if (found) return i; else return -1;
    }
    
    public synchronized void close(Connection conn,String client) {
	try {
	    int i=findClient(client);
	    if (i>=0) {
		// removeClient returns the number of clients left on that connection; the connection is
		// closed and its entry dropped only at zero, so clients still sharing it keep it open.
		int r=((ESSimpleConnection)roundTab.get(i)).removeClient(client);

		if (r==0) {
    		if (conn!=null) conn.close();
		roundTab.remove(i);		
		}
		// Runs for shared and sole clients alike, matching the single increment made when the
		// client got its connection.
		count--;
	    } 
	} catch (SQLException e) {
	    trace.error("ESDataSourceWrapper:close error during close ",e);
	} 	
    }
    
    /**
     * Picks the entry with the fewest clients; ties go to the lowest index because only a strictly
     * smaller count replaces the current choice.
     */
    public ESSimpleConnection getMin() {
	int minv=1000000;
	int m=0;
	for(int i=0;i<roundTab.size();i++) {
	    int clientCount=((ESSimpleConnection)roundTab.get(i)).getCount();
	    if (clientCount<minv) {
		minv=clientCount;
		m=i;
	    }
	}
	return (ESSimpleConnection)roundTab.get(m);
    }
    
    /**
     * Goes straight to the data source, bypassing roundTab and count, so connections from here are
     * not limited by maxTotal or multiplex and close cannot track them.
     */
    public synchronized Connection getConnection() throws SQLException {
        return dataSource_.getConnection();
    }
    
     public synchronized  Connection getConnection(String user, String password, String client) throws SQLException {	
        Connection c=null;
	// A new physical connection opens while fewer than maxTotal clients are counted or, for the
	// Enhydra pool, while fewer than maxTotal pooled objects are locked; the second test lets new
	// connections open even after shared clients have pushed count past maxTotal.
	if ((count<maxTotal) || ((dataSource_ instanceof StandardPoolDataSource) && (((StandardPoolDataSource)dataSource_).pool.getLockedObjectCount()<maxTotal))){
	    c=dataSource_.getConnection(user,password);
    	    ESSimpleConnection simc=new ESSimpleConnection(c,client);
	    roundTab.add(simc);
	    count++;
	} else if (count<maxDriver) {
	    // pool exhausted: share the least used connection
	    ESSimpleConnection simc=getMin();
	    // Example with multiplex 3: the least used connection, at 2 clients, takes a third; once
	    // every connection has 3 the request fails rather than waiting.
	    if (simc.getCount()<multiplex) {
		c=simc.getConnection(client);
		count++;	    
	    } else {
		throw new SQLException("ESDataSourceWrapper:getConnection - No connection available for the moment count=<"+simc.getCount()+">");
	    }
	} else {
	    // Reached once count hits maxDriver; the call does not block.
	    throw new SQLException("ESDataSourceWrapper:getConnection No connection available for the moment, please wait...");
	}
	return c;
    }    
    
    /**
     * A failed lookup is logged and rethrown as IllegalStateException, which also ends init; a
     * failed setLogWriter is only logged.
     */
    public void initContext() {
	trace.debugDb("ESDataSourceWrapper:initContext create a context and lookup the datasource object");
    	try {
    	    ictx = new InitialContext();
	    
	    trace.debugDb("ESDataSourceWrapper:initContext avant create a context and lookup the datasource object "+dataSourceName_);
    	    dataSource_ = (DataSource) ictx.lookup(dataSourceName_);
	    trace.debugDb("ESDataSourceWrapper:initContext apres create a context and lookup the datasource object");
    	} catch (NamingException ne) {
	    trace.error("ESDataSourceWrapper:initContext Error javax.naming.NamingException ",ne);
	    throw new IllegalStateException("ESDataSourceWrapper:initContext no data source "+dataSourceName_,ne);
	}	
	
        try {
	    dataSource_.setLogWriter(trace.getLogWriter());
        } catch (SQLException e) {
	    trace.error("ESDataSourceWrapper:initContext setLogWriter error "+e);
        }
            
    }
    
    public void setDataSourceName(String dataSourceName) {
	dataSourceName_ = dataSourceName;
    }
    
    public String getDataSourceName() {
	return dataSourceName_;
    }
    
    public DataSource getDataSource() {
	return dataSource_;
    }
    
    /**
     * This and the other pool getters and setters that cast to StandardPoolDataSource throw
     * ClassCastException when the JNDI object is another DataSource type.
     */
    public int getMinCon() {
	return ((StandardPoolDataSource)dataSource_).getMinSize();
    }

    public int getMaxCon() {
	return ((StandardPoolDataSource)dataSource_).getMaxSize();
    }
    
    public int getMultiplex() {
	return multiplex;
    }
    
    public String getJdbcTestStmt() {
	return ((StandardPoolDataSource)dataSource_).getJdbcTestStmt();
    }
    
    public int getCheckLevelObject() {
	return ((StandardPoolDataSource)dataSource_).getCheckLevelObject();
    }    

    public void setMinCon( int minCon ) {
	try {
	    ((StandardPoolDataSource)dataSource_).setMinSize(minCon);
	} catch(Exception  e) {
	    trace.error("ESDataSourceWrapper:setMinCon error in setMinSize");	
	}    	
    }   

    /**
     * maxTotal and maxDriver change only after the pool accepts the new size, so the wrapper's
     * limits stay in line with the pool's.
     */
    public void setMaxCon( int maxCon ) {
	try {
	    ((StandardPoolDataSource)dataSource_).setMaxSize(maxCon);
	    this.maxTotal = maxCon;
	    this.maxDriver=multiplex*this.maxTotal;
	} catch(Exception  e) {
	    trace.error("ESDataSourceWrapper:setMaxCon error in setMaxSize");	
	}    	
    }     
    
    /**
     * Keeps maxDriver equal to multiplex times maxTotal.
     */
    public void setMultiplex( int multiplex ) {
	this.multiplex=multiplex;
	this.maxDriver=multiplex*this.maxTotal;
    }   
    
    public void setJdbcTestStmt(String jdbcTestStmt) {
	((StandardPoolDataSource)dataSource_).setJdbcTestStmt(jdbcTestStmt);
    }    

    public void setCheckLevelObject(int checkLevel) {
	((StandardPoolDataSource)dataSource_).setCheckLevelObject(checkLevel);
    }  
    
    public void setLogWriter(PrintWriter w) {
	try {
	    dataSource_.setLogWriter(w);
	} catch(SQLException e) {
	    trace.error("ESDataSourceWrapper:setLogWriter error",e);
	}
    }
    
    public void setDebug(boolean d) {
	((StandardPoolDataSource)dataSource_).setDebug(d);
    }        
    
    public void setUser(String u) {
	((StandardPoolDataSource)dataSource_).setUser(u);
    }          
    
    public void setPassword(String p) {
	((StandardPoolDataSource)dataSource_).setPassword(p);
    }           
    
    /**
     * Returns null when the data source reports an error.
     */
    public PrintWriter getLogWriter() {
	try {
	    return dataSource_.getLogWriter();
	} catch(SQLException e) {
	    trace.error("ESDataSourceWrapper:setLogWriter error",e);
	}
	return null;
    }
    
    public boolean isDebug() {
	return ((StandardPoolDataSource)dataSource_).isDebug();
    }        
    
    public String getUser() {
	return ((StandardPoolDataSource)dataSource_).getUser();
    }          
    
    public String getPassword() {
	return ((StandardPoolDataSource)dataSource_).getPassword();
    }       
    
    /**
     * Reads the URL from the connection pool data source that the pool wraps.
     */
    public String getUrl() {
	return ((StandardConnectionPoolDataSource)(((StandardPoolDataSource)dataSource_).cpds)).getUrl();
    }

}
