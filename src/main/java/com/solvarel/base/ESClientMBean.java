/*
 * Management view of an ESClient session, named and shaped after the JMX standard MBean pattern,
 * in which each get or is method paired with a set method is one read-write attribute. It exposes
 * the session's settings, its state tables and the objects it works with, so writes through it
 * change the live session.
 */
package com.solvarel.base;

import com.solvarel.util.Cart;
import com.solvarel.util.ConnectionPool;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESTimerThread;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

public interface ESClientMBean {

    public String getClientId();
    
    public boolean isLicensed();
    public boolean isNocomment();

    public long getLastaccess();

    public long getTimeoutmillis();

    public int getQryattempts();

    public boolean isReconnect_on_err();

    public String getSqlencodesep();

    public String getSqlencoderules();

    public Hashtable getDatasets();

    public Hashtable getDataobjects();

    /**
     * In ESClient, reading this runs the full administrator check rather than returning a stored
     * flag.
     */
    public boolean isAdm();

    public ESStore getStore();

    public Connection getJdbcConnection() ;

    public Cart getCart() throws SQLException ;

    public ConnectionPool getConnectionPool() ;

    public ESCookie getCookie() ;
    public ESDbMapper getDbMapper() ;
    public ESTimerThread getTimer() ;
    public Hashtable getParam();



    public void setLicensed(boolean licensed);
    public void setNocomment(boolean nocomment) ;

    public void setLastaccess(long lastaccess) ;

    /**
     * In ESClient this also changes the period of the running timer.
     */
    public void setTimeoutmillis(long timeoutmillis) ;

    public void setQryattempts(int qryattempts) ;

    /**
     * In ESClient this also passes the flag on to the connection pool.
     */
    public void setReconnect_on_err(boolean reconnect_on_err) ;				  

    public void setSqlencodesep(String sqlencodesep) ;

    public void setSqlencoderules(String sqlencoderules) ;

    public void setDatasets(Hashtable datasets) ;

    public void setDataobjects(Hashtable dataobjects) ;

    public void setAdm(boolean adm);
    
    public void setStore (ESStore store) ;
    public void setJdbcConnection (Connection jdbcConnection) ;
    public void setCart (Cart cart);
    public void setConnectionPool (ConnectionPool connectionPool) ;
    public void setCookie (ESCookie cookie);
    public void setDbmapper (ESDbMapper dbmapper);
    public void setTimer (ESTimerThread timer) ;
    public void setParam(Hashtable param);
}
