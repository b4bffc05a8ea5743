/*
 * Declares the accessors that ESStore implements so its shop name, client and connection tables,
 * connection pool, configuration, properties and open state can be read or set through a standard
 * MBean.
 */
package com.solvarel.base;

import com.solvarel.util.ConnectionPool;
import com.solvarel.util.ESShopConfiguration;

import java.util.Hashtable;
import java.util.Properties;

/**
 * ESStoreMBean interface.
 * This interface is used to manage MBean interface for <code> ESStore </code><br>
 */

 public interface ESStoreMBean 
 {
	public void setShopName(String shopName);
	public void setCnxPoolTable(Hashtable cnxPool);
	public void setClientPoolTable(Hashtable clientPool);
	public void setConnectionPool(ConnectionPool connectionPool);
	public void setShopConfig(ESShopConfiguration shopConfig);
	public void setShopProps(Properties shopProps);
	/**
	 * In ESStore, -1 ends every pooled client, and any state other than 1 stops getClient from
	 * creating clients.
	 */
	public void setState(int state);
	public String getShopName();
	public Hashtable getCnxPoolTable();
	public Hashtable getClientPoolTable();
	public ConnectionPool getConnectionPool();
	public ESShopConfiguration getShopConfig();
	public Properties getShopProps();
	public int getState();
	/**
	 * Peak client pool size, raised only when getClient adds a client.
	 */
	public int getMaxClients();
 }
