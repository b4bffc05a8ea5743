/*
 * Holds the database and class settings for a shop: the JDBC driver, credentials, URL, pool sizes
 * and test statement, and the class names used for the cart, client and connection pool. Each
 * field starts with a built-in default that applies until its setter is called.
 */
package com.solvarel.util;

public class ESJdbcConf {

	private String driverClass_ = "org.enhydra.instantdb.jdbc.idbDriver";
	/**
	 * The user and password default to empty strings, not null.
	 */
	private String user_ = "";
	private String password_ = "";
	private String jdbcUrl_ = "jdbc:idb:/usr/local/SolvaRel/shops/lite/lite.prp";
	/**
	 * The pool size defaults are 4 maximum and 2 minimum, and the setters store any value they are
	 * given without checking ranges.
	 */
	private int maxConn_ = 4;
	private int minConn_ = 2;
	/**
	 * Class names are kept as plain strings, and nothing here loads or checks them.
	 */
	private String cartClass_ = "com.solvarel.shop.ESCart";
	private String clientClass_ = "com.solvarel.base.ESClient";
	private String connectionPoolClass_ = "com.solvarel.db.ESConnectionPool";
	private String jdbcTestStmt_ = "select 1";
	private boolean gc_ = true;
	private int checkLevelObject_ = 0;
	/**
	 * This stays null unless it is set, unlike the other string settings, which all have non-null
	 * defaults.
	 */
	private String dataSourceName_ = null;

	public void setDriverClass(String v) {
		driverClass_ = v;
	}

	public void setUser(String v) {
		user_ = v;
	}

	public void setPassword(String v) {
		password_ = v;
	}

	public void setJdbcUrl(String v) {
		jdbcUrl_ = v;
	}

	public void setMaxConn(int v) {
		maxConn_ = v;
	}

	public void setMinConn(int v) {
		minConn_ = v;
	}

	public void setCartClass(String v) {
		cartClass_ = v;
	}

	public void setClientClass(String v) {
		clientClass_ = v;
	}

	public void setConnectionPoolClass(String v) {
		connectionPoolClass_ = v;
	}

	public void setJdbcTestStmt(String v) {
		jdbcTestStmt_ = v;
	}

	public void setGC(boolean v) {
		gc_ = v;
	}

	public void setCheckLevelObject(int v) {
		checkLevelObject_ = v;
	}

	public void setDataSourceName(String i) {
		dataSourceName_ = i;
	}

	public String getDriverClass() {
		return driverClass_;
	}

	public String getUser() {
		return user_;
	}

	public String getPassword() {
		return password_;
	}

	public String getJdbcUrl() {
		return jdbcUrl_;
	}

	public int getMaxConn() {
		return maxConn_;
	}

	public int getMinConn() {
		return minConn_;
	}

	public String getCartClass() {
		return cartClass_;
	}

	public String getClientClass() {
		return clientClass_;
	}

	public String getConnectionPoolClass() {
		return connectionPoolClass_;
	}

	public String getJdbcTestStmt() {
		return jdbcTestStmt_;
	}

	public boolean getGC() {
		return gc_;
	}

	public int getCheckLevelObject() {
		return checkLevelObject_;
	}

	public String getDataSourceName() {
		return dataSourceName_;
	}
}
