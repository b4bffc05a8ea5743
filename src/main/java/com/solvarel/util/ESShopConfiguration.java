/*
 * Holds a shop's settings, read once in the constructor from a Properties object and exposed
 * through getters and setters declared by ESShopConfigurationMBean. Each field starts with a
 * built-in default. The constructor replaces a default only when the matching jdbc.*, shop.* or
 * console.* key is present. Numeric keys that fail to parse print a warning and keep or reset a
 * default. The Properties object stays referenced as conf_, so get, getDouble and getAdminPassword
 * read keys from it directly, and the five color setters write their new value back into it, while
 * every other setter changes only its field.
 */
package com.solvarel.util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* configuration for shop
*/
public class ESShopConfiguration implements ESDataTuple, ESShopConfigurationMBean {
    /**
     * The caller's Properties object itself, not a copy, so writes made by the color setters are
     * seen by anyone else holding the same object.
     */
    Properties conf_;
    Hashtable jdbcConf_;

    /**
     * Both getJdbcDriverClass and getDriverClass return this one field, and both matching setters
     * overwrite it, so the two names always agree.
     */
    private String driverClass_ = "org.enhydra.instantdb.jdbc.idbDriver";
    private String user_ = "";
    private String password_ = "";
    /**
     * Unix-style default; the constructor swaps in a Windows path when its windows flag is set,
     * before jdbc.Url is read, so an explicit jdbc.Url wins on either platform.
     */
    private String jdbcUrl_ = "jdbc:idb:/usr/local/SolvaRel/shops/lite/lite.prp";

    /**
     * Zero means not given; after parsing, the constructor turns zeros into a usable min/max pair.
     */
    private int maxConn_ = 0;
    private int minConn_ = 0;
    private int multiplex_ = 1;
    private String jdbcTestStmt_ = "select 1";
    private boolean gc_ = true;
    private int checkLevelObject_ = 0;
    private String cartClass_ = "com.solvarel.shop.ESCart";
    private String clientClass_ = "com.solvarel.base.ESClient";
    private String connectionPoolClass_ = "com.solvarel.db.ESConnectionPool";
    private String dataSourceName_ = null;
    private String current_ = null;

    private String name_ = "SolvaRel";
    /**
     * Stays null when shop.AdminPassword is absent; getAdminPassword(null) returns this field.
     */
    private String adminPasswd_ = null;
    private String rootDir_ = "";
    private String docDir_ = "/";
    private String currency_ = "USD";
    /**
     * In seconds, as the constructor's warning text states; the default is one hour.
     */
    private int timeout_ = 3600;
    private boolean servletsOnly_ = false;

    private String offtmpl_ = null;

    /**
     * Taken from the JVM default when the object is created, and replaced only if shop.Locale is
     * present.
     */
    private Locale locale_ = Locale.getDefault();
    
    /**
     * Console colors default to hex strings; console.* keys override them, and the setters keep
     * field and property in step.
     */
    private String color1 = "#ffffe0";
    private String color2 = "#ffcc99";
    private String mbeanserver = "solvarel";
    private String applicationcolor = "#ff1111";
    private String propertiescolor = "#008000";
    private String bgcolor = "#ffffff";
    
    /** 
     * get JdbcDriverClass 
     * @return driver Class of Jdbc
     */
    public String getJdbcDriverClass()
    {
        return driverClass_;
    }
    
    /** 
     * get CartClass 
     * @return cart Class 
     */
    public String getCartClass()
    {
        return cartClass_;
    }
    
    /** 
     * get ConnectionPoolClass 
     * @return connection pool Class
     */
    public String getConnectionPoolClass()
    {
        return connectionPoolClass_;
    }
    
    /** 
     * get DataSourceName 
     * @return data source name 
     */
    public String getDataSourceName()
    {
        return dataSourceName_;
    }
    
    /** 
     * get JdbcUser 
     * @return jdbc user 
     */
    public String getJdbcUser()
    {
        return user_;
    }
    
    /** 
     * get JdbcPassword 
     * @return jdbc password 
     */
    public String getJdbcPassword()
    {
        return password_;
    }
    
    /** 
     * get JdbcUrl 
     * @return jdbc url 
     */
    public String getJdbcUrl()
    {
        return jdbcUrl_;
    }
    
    
    /** 
     * get MaxConn 
     * @return maximun number of connection 
     */
    public int getMaxConn()
    {
        return maxConn_;
    }
    
    /** 
     * get MinConn 
     * @return minimun number of connection 
     */
    public int getMinConn()
    {
        return minConn_;
    }
    
    /** 
     * get Multiplex 
     * @return Multiplex 
     */
    public int getMultiplex()
    {
        return multiplex_;
    }
    
    /** 
     * get JdbcTestStmt 
     * @return jdbc test statement 
     */
    public String getJdbcTestStmt()
    {
        return jdbcTestStmt_;
    }
    
    /** 
     * isGC 
     * @return boolean valede if GC 
     */
    public boolean isGC()
    {
        return gc_;
    }
    
    /** 
     * get CheckLevelObject 
     * @return level of CheckLevelObject 
     */
    public int getCheckLevelObject()
    {
        return checkLevelObject_;
    }
    
    /** 
     * get DriverClass 
     * @return driver Class 
     */
    public String getDriverClass()
    {
        return driverClass_;
    }
    
    /** 
     * get Color1 
     * @return Color1 
     */
    public String getColor1()
    {
        return color1;
    }
    
    /** 
     * get Color2 
     * @return Color2 
     */
    public String getColor2()
    {
        return color2;
    }

    /** 
     * get MBeanServer 
     * @return the MBean Server Name
     */
    public String getMbeanserver() 
    {
        return mbeanserver;
    }

    /** 
     * get Applicationcolor
     * @return Application color
     */
    public String getApplicationcolor() 
    {
        return applicationcolor;
    }

    /** 
     * get Propertiescolor
     * @return properties color
     */
    public String getPropertiescolor() 
    {
        return propertiescolor;
    }

    /** 
     * get Bgcolor
     * @return background color
     */
    public String getBgcolor() 
    {
        return bgcolor;
    }

    /** 
     * set JdbcDriverClass 
     */
    public void setJdbcDriverClass(String driverClass)
    {
        driverClass_ = driverClass;
    }
    
    /** 
     * set CartClass 
     */
    public void setCartClass(String cartClass)
    {
        cartClass_ = cartClass;
    }
    
    /** 
     * set ConnectionPoolClass 
     */
    public void setConnectionPoolClass(String connectionPoolClass)
    {
        connectionPoolClass_ = connectionPoolClass;
    }
    
    /** 
     * set DataSourceName 
     */
    public void setDataSourceName(String dataSourceName)
    {
        dataSourceName_ = dataSourceName;
    }
    
    /** 
     * set JdbcUser 
     */
    public void setJdbcUser(String user)
    {
        user_ = user;
    }
    
    /** 
     * set JdbcPassword 
     */
    public void setJdbcPassword(String password)
    {
        password_ = password;
    }
    
    /** 
     * set JdbcUrl 
     */
    public void setJdbcUrl(String jdbcUrl)
    {
        jdbcUrl_ = jdbcUrl;
    }
    
    /** 
     * set MaxConn 
     */
    public void setMaxConn(int maxConn)
    {
        maxConn_ = maxConn;
    }
    
    /** 
     * set MinConn 
     */
    public void setMinConn(int minConn)
    {
        minConn_ = minConn;
    }
    
    /** 
     * set Multiplex 
     */
    public void setMultiplex(int multiplex)
    {
        multiplex_ = multiplex;
    }
    
    /** 
     * set JdbcTestStmt 
     */
    public void setJdbcTestStmt(String jdbcTestStmt)
    {
        jdbcTestStmt_ = jdbcTestStmt;
    }
    
    /** 
     * set GC 
     */
    public void setGC(boolean gc)
    {
        gc_ = gc;
    }

    /** 
     * set checkLevelObject 
     */
    public void setCheckLevelObject(int checkLevelObject)
    {
        checkLevelObject_ = checkLevelObject;
    }

    /** 
     * set DriverClass 
     */
    public void setDriverClass(String driverClass)
    {
        driverClass_ = driverClass;
    }
    
    /** 
     * set Time Out 
     */
    public void setTimeout(int timeout)
    {
        // Unlike the color setters it leaves shop.Timeout in conf_ untouched, so
        // get("shop.Timeout") still returns the loaded text.
        timeout_ = timeout;
    }
    
    /** 
     * set Color 1
     */
    public void setColor1(String color1)
    {
    	// Updates the field and the console.color1 property together, as the other four color
    	// setters do for their keys, so a later get("console.color1") returns the new value.
    	this.color1 = color1;
    	conf_.setProperty("console.color1",color1);
    }

    /** 
     * set Color 2
     */
    public void setColor2(String color2)
    {
    	this.color2 = color2;
    	conf_.setProperty("console.color2",color2);
    }

    /** 
     * set Applicationcolor 
     */
    public void setApplicationcolor(String applicationcolor)
    {
    	this.applicationcolor = applicationcolor;
    	conf_.setProperty("console.applicationcolor",applicationcolor);
    }

    /** 
     * set Propertiescolor 
     */
    public void setPropertiescolor(String propertiescolor)
    {
    	this.propertiescolor = propertiescolor;
    	conf_.setProperty("console.propertiescolor",propertiescolor);
    }

    /** 
     * set Bgcolor
     */
    public void setBgcolor(String bgcolor)
    {
    	this.bgcolor = bgcolor;
    	conf_.setProperty("console.bgcolor",bgcolor);
    }

    public String getName()
    {
        return name_;
    }
    
    /** 
     * get AdminPassword 
     * @return password of administrator
     */
    public String getAdminPassword(String user)
    {
        // A null user selects the global password; a named user reads shop.AdminPassword.<user>,
        // so "bob" reads shop.AdminPassword.bob. The global password is never used as a fallback
        // for a named user.
        if(user == null)
            return adminPasswd_;
        try{
            // Any exception from get is swallowed, and a missing key also yields null, so callers
            // cannot tell the two apart.
            return get("shop.AdminPassword." + user);
        }catch(Exception e){}
        return null;
    }
    
    public String getRootDir()
    {
        return rootDir_;
    }
    
    /**
     * Defaults to "/" unless shop.DocDir is set.
     */
    public String getDocDir()
    {
        return docDir_;
    }
    
    /** 
     * get Currency 
     * @return Currency
     */
    public String getCurrency()
    {
        return currency_;
    }
    
    public Locale getLocale()
    {
        return locale_;
    }
    
    public int getTimeout()
    {
        return timeout_;
    }
    
    /** 
     * call servlets only
     * @return boolean valede if servlets only
     */
    public boolean servletsOnly() {
        return servletsOnly_;
    }

    /**
     * Reads conf_ raw, without the defaults the fields apply, so get("shop.Currency") is null when
     * the key is missing even though getCurrency returns "USD". This body never throws the
     * declared SQLException.
     */
    public String get(String prop)
        throws SQLException
    {
        return conf_.getProperty(prop);
    }
    
    public String get(String prop, String defaultValue)
        throws SQLException
    {
        // Returns defaultValue only when the key is absent; an empty value is returned as is.
        return conf_.getProperty(prop, defaultValue);
    }
    
    /**
     * Both failures become IOException: a missing key gives "No such property", and unparsable
     * text gives a format message carrying the raw value. For example "2.5" returns 2.5, "1e3"
     * returns 1000.0 and "abc" throws.
     */
    public double getDouble(String prop) throws IOException
    {
        String v = null;
        try{
            // Swallowing here folds any lookup error into the same null path as a missing key.
            v = get(prop);
        }catch(Exception e){}
        if(v == null){
            throw new IOException("No such property: " + prop);
        }
        try{
            return Double.valueOf(v).doubleValue();
        }catch(NumberFormatException nfe){
            throw new IOException("Double number format exception for " + prop + ": " + v);
        }
    }
    
    public void setOfftmpl(String offtmpl)
    {
        offtmpl_ = offtmpl;
    }
    
    public String getOfftmpl()
    {
        return offtmpl_;
    }
    
    /**
     * conf must not be null, since the first getProperty would throw NullPointerException. Each
     * key is read once here; later changes to conf reach only the methods that read conf_
     * directly.
     */
    public ESShopConfiguration(String name, Properties conf, boolean windows)
    {
        if(windows){
            // Set before jdbc.Url is read so that an explicit URL still overrides this platform
            // default.
            jdbcUrl_ = "jdbc:idb:c:\\SolvaRel\\shops\\lite\\lite.prp";
        }
        name_ = name;
        conf_ = conf;
        // jdbc settings
        String driver = conf_.getProperty("jdbc.Driver");
        if(driver != null)
            driverClass_ = driver;
        String url = conf_.getProperty("jdbc.Url");
        if(url != null)
            jdbcUrl_ = url;
        String user = conf_.getProperty("jdbc.User");
        if(user != null)
            user_ = user;
        String password = conf_.getProperty("jdbc.Password");
        if(password != null)
            password_ = password;
        String maxConn = conf_.getProperty("jdbc.MaxConn");
        // A value that fails to parse leaves 0 and prints a warning, so the min/max step below
        // treats it as unset.
        if(maxConn != null) {
            try{
                maxConn_ = Integer.parseInt(maxConn);
            }catch(NumberFormatException ex){
                System.err.println("WARNING: No jdbc.MaxConn specified.");
            }
        }
        String minConn = conf_.getProperty("jdbc.MinConn");
        if(minConn != null){
            try{
                minConn_ = Integer.parseInt(minConn);
            }catch(NumberFormatException ex){
                System.err.println("WARNING: No jdbc.MinConn specified.");
            }
        }
        // Fills in whichever bound is zero. With neither given the pair is min 5 and max 10. Only
        // jdbc.MaxConn=8 gives 8 and 8, only jdbc.MinConn=3 gives 3 and 3, and two non-zero values
        // are kept as given. This must follow both parses.
        if(minConn_ == 0){
            if(maxConn_ == 0){
                minConn_ = 5;
                maxConn_ = 10;
            }else
                minConn_ = maxConn_;
        }else{
            if(maxConn_ == 0)
                maxConn_ = minConn_;
        }
        String multiplex = conf_.getProperty("jdbc.Multiplex");
        // A bad value resets to 1 instead of keeping a prior value.
        if(multiplex != null)
            try{
                multiplex_ = Integer.parseInt(multiplex);
            }catch(NumberFormatException ex){
                System.err.println("WARNING: No jdbc.Multiplex specified (1 is default)");
                multiplex_ = 1;
            }
        String jdbcTestStmt = conf_.getProperty("jdbc.JdbcTestStmt");
        if(jdbcTestStmt != null)
            jdbcTestStmt_ = jdbcTestStmt;
        String gc = conf_.getProperty("jdbc.GC");
        // Only the exact lowercase "true" turns it on; "TRUE" or "yes" set it false, unlike
        // shop.ServletsOnly, which uses Boolean.valueOf and ignores case.
        if(gc != null)
            if(gc.equals("true"))
                gc_ = true;
            else
                gc_ = false;
        String checkLevelObject = conf_.getProperty("jdbc.CheckLevelObject");
        // A bad value resets the level to 0, the field default.
        if(checkLevelObject != null){
            try{
                checkLevelObject_ = Integer.parseInt(checkLevelObject);
            }catch(NumberFormatException ex){
                System.err.println("WARNING: No jdbc.CheckLevelObject specified, default 0.");
                checkLevelObject_ = 0;
            }
        }
        String cart = conf_.getProperty("jdbc.Cart");
        if(cart != null)
            cartClass_ = cart;
        String connectionPool = conf_.getProperty("jdbc.ConnectionPool");
        if(connectionPool != null)
            connectionPoolClass_ = connectionPool;
        String dataSource = conf_.getProperty("jdbc.DataSource");
        if(dataSource != null)
            dataSourceName_ = dataSource;
        String current = conf_.getProperty("jdbc.Current");
        if(current != null)
            current_ = current;

        jdbcConf_ = new Hashtable();
        new ESJdbcConf();

        // application offline message
        String applicationOff = conf_.getProperty("console.applicationoff");
        // When the key is absent offtmpl_ stays null, and only setOfftmpl can set it later.
        if(applicationOff != null){
            offtmpl_ = applicationOff;
        }

        // system settings
        adminPasswd_ = conf_.getProperty("shop.AdminPassword");
        // With no shop.AdminPassword property the global administrator password stays null, and
        // ESClient then grants administration only through shop.AdminPassword.<A_>.
        String rootDir = conf_.getProperty("shop.RootDir");
        if(rootDir != null)
            rootDir_ = rootDir;
        String docDir = conf_.getProperty("shop.DocDir");
        if(docDir != null){
            docDir_ = docDir;
        }
        String currency = conf_.getProperty("shop.Currency");
        if(currency != null){
            currency_ = currency;
        }
        String timeout = conf_.getProperty("shop.Timeout");
        // A bad value falls back to 3600 seconds, the same as the field default.
        if(timeout != null){
            try{
                timeout_ = Integer.parseInt(timeout);
            }catch(NumberFormatException ex){
                System.err.println("WARNING: No shop.Timeout specified, default 3600 sec.");
                timeout_ = 60*60;
            }
        }
        String locale = conf_.getProperty("shop.Locale");
        if(locale != null){
            // Splits on underscores into language, country and optional variant, with "en" and
            // "US" filling missing parts. So "fr" gives fr_US, "de_CH" gives de_CH and "" gives
            // en_US, and tokens past the third are ignored. Empty tokens are skipped, so "_CH"
            // makes "CH" the language.
            StringTokenizer tok = new StringTokenizer(locale, "_");
            String lang = "en";
            String country = "US";
            if(tok.hasMoreTokens())
                lang = tok.nextToken();
            if(tok.hasMoreTokens())
                country = tok.nextToken();
            if(tok.hasMoreTokens())
                locale_ = new Locale(lang, country, tok.nextToken());
            else
                locale_ = new Locale(lang, country);
        }
        String servletsOnly = conf_.getProperty("shop.ServletsOnly");
        if(servletsOnly != null){
            // Boolean.valueOf maps "true" in any letter case to true and every other value to
            // false.
            servletsOnly_ = Boolean.valueOf(servletsOnly).booleanValue();
        }
        String color1 = conf_.getProperty("console.color1");
        if(color1 != null)
        {
        	this.color1 = color1;
        }
        String color2 = conf_.getProperty("console.color2");
        if(color2 != null)
        {
        	this.color2 = color2;
        }
        // No setter exists for this value, so this key is the only way to change it from its
        // default.
        String mbeanserver = conf_.getProperty("console.mbeanserver");
        if(mbeanserver != null)
        {
        	this.mbeanserver = mbeanserver;
        }
        String applicationcolor  = conf_.getProperty("console.applicationcolor");
        if(applicationcolor != null)
        	this.applicationcolor  = applicationcolor;
        String propertiescolor = conf_.getProperty("console.propertiescolor");
        if(propertiescolor != null)
        	this.propertiescolor  = propertiescolor;
        String bgcolor = conf_.getProperty("console.bgcolor");
        if(bgcolor != null)
        	this.bgcolor  = bgcolor;

    }
}
