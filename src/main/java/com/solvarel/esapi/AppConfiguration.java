/*
 * Gives actions a thin view of the shop configuration. Every getter forwards straight to the
 * wrapped ESShopConfiguration, so values, defaults and thrown exceptions all come from the
 * delegate. Session.getAppConfiguration builds a new wrapper around the client's configuration on
 * each call. The constructor is protected, so code outside this package can only create one by
 * subclassing.
 */
package com.solvarel.esapi;

import com.solvarel.util.ESShopConfiguration;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

public class AppConfiguration {

// -- ATTRIBUTES ------------------------------------------------------------
    ESShopConfiguration conf_;

// -- IMPLEMENTATION --------------------------------------------------------
    public String getJdbcDriverClass() {
	return conf_.getJdbcDriverClass();
    }

    public String getJdbcUser() {
	return conf_.getJdbcUser();
    }

    public String getJdbcPassword() {
	return conf_.getJdbcPassword();
    }

    public String getJdbcUrl() {
	return conf_.getJdbcUrl();
    }

    public int getMaxConn() {
	return conf_.getMaxConn();
    }

    public String getName() {
	return conf_.getName();
    }

    /**
     * The user argument is handed through unchanged and selects which administrator password is
     * returned.
     */
    public String getAdminPassword(String user) {
	return conf_.getAdminPassword(user);
    }

    public String getRootDir() {
	return conf_.getRootDir();
    }

    public Locale getLocale() {
	return conf_.getLocale();
    }

    public int getTimeout() {
	return conf_.getTimeout();
    }

    /**
     * get declares SQLException and getDouble declares IOException; each is rethrown unchanged
     * from the delegate.
     */
    public String get(String param) throws SQLException {
	return conf_.get(param);
    }

    public double getDouble(String param) throws IOException {
	return conf_.getDouble(param);
    }

// -- CONSTRUCTION ----------------------------------------------------------
    protected AppConfiguration(ESShopConfiguration conf) {
	conf_ = conf;
    }

}
