/*
 * Declares a registry for running shop components. Configurations, traces, connection pools,
 * clients, stores, data sources and carts are added under a string key or id, and settings are
 * changed by name, key and value. Clients are the only components that can be removed, and
 * getClients returns them as a Hashtable.
 */
package com.solvarel.util;

public interface Administration {
	public abstract void addShopConfig(com.solvarel.util.ESShopConfiguration sc, java.lang.String key);

	public abstract void addTrace(com.solvarel.util.ESTrace tr, java.lang.String logname);

	public abstract void addConnectionPool(com.solvarel.util.ConnectionPool pool, java.lang.String logname);

	public abstract void addClient(com.solvarel.util.Client cl, java.lang.String id);

	public abstract void addStore(com.solvarel.util.Store store, java.lang.String key);

	public abstract void addDataSource(com.solvarel.util.DataSourceWrapper d, java.lang.String key);

	public abstract void addCart(com.solvarel.util.Cart cart, java.lang.String id);

	public abstract void removeClient(com.solvarel.util.Client cl, java.lang.String id);

	/**
	 * The shop-level update methods identify the shop by its name, while updateClient identifies
	 * the client by its key.
	 */
	public abstract void updateShopConfig(java.lang.String shopname, java.lang.String key, java.lang.String value);

	public abstract void updateTrace(java.lang.String shopname, java.lang.String key, java.lang.String value);

	public abstract void updateDataSource(java.lang.String shopname, java.lang.String key, java.lang.String value);

	public abstract void updatePool(java.lang.String shopname, java.lang.String key, java.lang.String value);

	public abstract void updateClient(java.lang.String clientkey, java.lang.String key, java.lang.String value);

	/**
	 * Unlike the other update methods, this takes a value and a restart argument, both strings,
	 * instead of a key and value pair.
	 */
	public abstract void updateState(java.lang.String shopname, java.lang.String value, java.lang.String restart);

	public abstract void setTrace(com.solvarel.util.ESTrace tr);

	public abstract com.solvarel.util.ESTrace getTrace();

	public abstract java.util.Hashtable getClients();
}
