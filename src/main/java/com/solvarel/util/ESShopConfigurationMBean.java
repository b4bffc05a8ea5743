package com.solvarel.util;

import java.util.Locale;

/**
* configuration for shop
*/
public interface ESShopConfigurationMBean {

    /** 
     * get JdbcDriverClass 
     * @return driver Class of Jdbc
     */
    public String getJdbcDriverClass();
    /** 
     * get CartClass 
     * @return cart Class 
     */
    public String getCartClass();
    /** 
     * get ConnectionPoolClass 
     * @return connection pool Class
     */
    public String getConnectionPoolClass();
    /** 
     * get DataSourceName 
     * @return data source name 
     */
    public String getDataSourceName();
    /** 
     * get JdbcUser 
     * @return jdbc user 
     */
    public String getJdbcUser();
    /** 
     * get JdbcPassword 
     * @return jdbc password 
     */
    public String getJdbcPassword();
    /** 
     * get JdbcUrl 
     * @return jdbc url 
     */
    public String getJdbcUrl();
    /** 
     * get MaxConn 
     * @return maximun number of connection 
     */
    public int getMaxConn();
    /** 
     * get MinConn 
     * @return minimun number of connection 
     */
    public int getMinConn();
    /** 
     * get Multiplex 
     * @return Multiplex 
     */
    public int getMultiplex();
    /** 
     * get JdbcTestStmt 
     * @return jdbc test statement 
     */
    public String getJdbcTestStmt();
    /** 
     * isGC 
     * @return boolean valede if GC 
     */
    public boolean isGC();
    /** 
     * get CheckLevelObject 
     * @return level of CheckLevelObject 
     */
    public int getCheckLevelObject();
    /**
     * Name given to the constructor, not read from the properties.
     */
    public String getName();
    /** 
     * get AdminPassword 
     * @return password of administrator
     */
    public String getAdminPassword(String user);
    public String getRootDir();
    public String getDocDir();
    /** 
     * get Currency 
     * @return Currency
     */
    public String getCurrency();
    /**
     * Parsed from shop.Locale in language_country[_variant] form; defaults to the JVM default
     * locale.
     */
    public Locale getLocale();
    /**
     * Session timeout in seconds, 3600 unless shop.Timeout overrides it.
     */
    public int getTimeout();

    /**
     * Template from console.applicationoff, or null when that property is absent.
     */
    public String getOfftmpl();
    
    public String getColor1();
    public String getColor2();
    public String getMbeanserver();
    public String getApplicationcolor();
    public String getPropertiescolor();
    public String getBgcolor();
    
    /** 
     * set JdbcDriverClass 
     */
    public void setJdbcDriverClass(String driverClass);
    /** 
     * set CartClass 
     */
    public void setCartClass(String cartClass);
    /** 
     * set ConnectionPoolClass 
     */
    public void setConnectionPoolClass(String connectionPoolClass);
    /** 
     * set DataSourceName 
     */
    public void setDataSourceName(String dataSourceName);
    /** 
     * set JdbcUser 
     */
    public void setJdbcUser(String user);
    /** 
     * set JdbcPassword 
     */
    public void setJdbcPassword(String password);
    /** 
     * set JdbcUrl 
     */
    public void setJdbcUrl(String jdbcUrl);
    /** 
     * set MaxConn 
     */
    public void setMaxConn(int maxConn);
    /** 
     * set MinConn 
     */
    public void setMinConn(int minConn);
    /** 
     * set Multiplex 
     */
    public void setMultiplex(int multiplex);
    /** 
     * set JdbcTestStmt 
     */
    public void setJdbcTestStmt(String jdbcTestStmt);
    /** 
     * set GC 
     */
    public void setGC(boolean gc);
    /** 
     * set checkLevelObject 
     */
    public void setCheckLevelObject(int checkLevelObject);
    /** 
     * set DriverClass 
     */
    public void setDriverClass(String driverClass);
    /** 
     * set Time Out 
     */
    public void setTimeout(int timeout);
    /**
     * Changes only the in-memory value, not the underlying properties.
     */
    public void setOfftmpl(String offtmpl);
    /** 
     * set Color1
     */
    public void setColor1(String color1);
    /** 
     * set Color2
     */
    public void setColor2(String color2);

    /** 
     * set Applicationcolor 
     */
    public void setApplicationcolor(String applicationcolor);

    /** 
     * set Propertiescolor 
     */
    public void setPropertiescolor(String propertiescolor);

    /** 
     * set Bgcolor
     */
    public void setBgcolor(String bgcolor);
    
    
}
