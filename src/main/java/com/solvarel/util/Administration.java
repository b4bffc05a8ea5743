package com.solvarel.util;

public interface Administration {
	public abstract void addShopConfig(com.solvarel.util.ESShopConfiguration str, java.lang.String str2);

	public abstract void addTrace(com.solvarel.util.ESTrace tr, java.lang.String logname);

	public abstract void addConnectionPool(com.solvarel.util.ConnectionPool pool, java.lang.String logname);

	public abstract void addClient(com.solvarel.util.Client cl, java.lang.String id);

	public abstract void addStore(com.solvarel.util.Store store, java.lang.String param1);

	public abstract void addDataSource(com.solvarel.util.DataSourceWrapper param0, java.lang.String param1);

	public abstract void addCart(com.solvarel.util.Cart shop, java.lang.String id);

	public abstract void removeClient(com.solvarel.util.Client cl, java.lang.String id);

	public abstract void updateShopConfig(java.lang.String logname, java.lang.String topic, java.lang.String msg);

	public abstract void updateTrace(java.lang.String logname, java.lang.String topic, java.lang.String msg);

	public abstract void updateDataSource(java.lang.String param0, java.lang.String param1, java.lang.String param2);

	public abstract void updatePool(java.lang.String param0, java.lang.String param1, java.lang.String param2);

	public abstract void updateClient(java.lang.String id, java.lang.String status, java.lang.String msg);

	public abstract void updateState(java.lang.String id, java.lang.String status, java.lang.String msg);

	public abstract void setTrace(com.solvarel.util.ESTrace tr);

	public abstract com.solvarel.util.ESTrace getTrace();

	public abstract java.util.Hashtable getClients();
}
