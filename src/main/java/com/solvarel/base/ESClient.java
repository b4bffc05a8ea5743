/*
 * Holds one shop visitor's session state: its store, JDBC connection and pool, cart, cookie
 * values, db mapper and idle timer, plus per-session tables of data sets and data objects. The
 * constructor reads the shop configuration and starts an ESTimerThread. It then builds the cookie
 * from the request, and loads and sets up the cart class named in the configuration. resetTimer
 * records each access. tick, driven by the timer, ends the client through the store once the idle
 * time reaches the timeout, and otherwise starts a fresh timer. Database calls go to the
 * connection pool together with this client's own connection and id.
 */
package com.solvarel.base;

import com.solvarel.util.Cart;
import com.solvarel.util.Client;
import com.solvarel.util.ConnectionPool;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESObject;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.ESTimer;
import com.solvarel.util.ESTimerThread;
import com.solvarel.util.ESTrace;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * The MBean getters and setters work on the same fields the session uses, so a value set through
 * management changes the live session.
 */
public class ESClient extends ESObject implements ESTimer, Client, ESClientMBean {

    ESStore store_ = null;
    Connection jdbcConn_ = null;     
    Cart cart_ = null;
    ConnectionPool connectionPool_ = null;
    String clientId_ = null;
    ESCookie cookie_ = null;
    ESDbMapper dbmapper_ = null;
    ESTimerThread timer_ = null;
    /**
     * Set in the constructor from shop.License, either by the fixed-form check or by the
     * temporary-license check.
     */
    boolean licensed_ = false;
    boolean nocomment_ = false;
    /**
     * Time of the last resetTimer in milliseconds; tick measures idle time from it.
     */
    long lastaccess_ = 0;
    /**
     * Idle limit in milliseconds, derived from the configured timeout in seconds.
     */
    long timeoutmillis_;
    /**
     * Stays 1 when jdbc.QryAttempts is missing or is not an integer.
     */
    int qryattempts_ = 1;
    boolean reconnect_on_err_ = false;
    /**
     * Both encode strings are read from the configuration on the first sqlEncode and kept for
     * later calls.
     */
    String sqlencodesep_ = null;
    String sqlencoderules_ = null;
    Hashtable datasets_ = null;
    Hashtable dataobjects_ = null;
    /**
     * Caches a successful administrator check so later calls skip the cookie comparison.
     */
    private boolean isadm_ = false;
    private String page_ = null;
    private Hashtable param_ = null;

    /**
     * Forces the licensed flag on and returns the value it held before, so the caller can tell
     * whether the configured license had already passed.
     */
    public boolean checkLicense() {
    	boolean oldlic = licensed_;
	licensed_ = true;
    	return oldlic;
    }
    
    public void tick(Object arg) {

	// Reaching the timeout ends the session through the store and returns before a new timer is
	// created, so ticking stops for this client.
	if ((System.currentTimeMillis()-lastaccess_) >= timeoutmillis_) {
	    store_.endClient(clientId_);
	    return;
	}    

        // A new timer thread is made for the next check, with the period converted back to
        // seconds; for example a timeout of 1800000 ms gives 1800.
        timer_ = new ESTimerThread(this,(timeoutmillis_/1000),clientId_);
    	try {
	    // A garbage collection is requested on every tick; a failure is only logged, and the timer
	    // is still started.
	    Runtime.getRuntime().gc();
    	} catch (Exception e) {
    	    trace.error("ESClient:tick gc problem :",e);
    	}
        timer_.start();

    }

    public ESShopConfiguration getShopConfiguration() {
        return store_.getShopConfiguration();
    }

    public ESDbMapper getDbMapper() {
        return dbmapper_;
    }

    public ESStore getStore() {
	return store_;
    }

    public String getClientId() {
	return clientId_;
    }
    
    public void setClientId(String clientId)
    {
      // Keeps a new String copy of the id; a null id throws NullPointerException.
      clientId_ = new String(clientId);
    }

    public ESCookie getCookie() {
	return cookie_;
    }

    public ESTimerThread getTimer() {
	return timer_;
    }

    public boolean isAdministrator() {
	// Once the check below has succeeded, the true result is reused until setAdministrator or
	// setAdm clears it.
	if (isadm_)
	{
		return true;
	}
    	String adm_passwd_ = null;
    	try {
    	    // The admin password is looked up for the admin id held in the A_ cookie value; any
    	    // exception here counts as no password, and so as not an administrator.
    	    adm_passwd_ = getShopConfiguration().getAdminPassword(getCookie().get("A_"));
    	} catch (Exception e) {
	    adm_passwd_ = null;
    	}
    	// No configured password means not an administrator; the value ALL accepts the admin id
    	// without comparing AP_, and that result is not cached.
    	if (adm_passwd_ == null)
    	{
	    return false;
    	}
    	else if (adm_passwd_.equals("ALL"))
    	{
	    return true;
    	}
	String ap_ = null;
    	try {
    	    ap_ = getCookie().get("AP_");
    	} catch (Exception e) {
	    ap_ = null;
    	}
	if (ap_ == null)
	{
	    return false;
	}
	// Only here is the result stored: a match with the AP_ cookie value sets isadm_ to true, a
	// mismatch sets it to false.
	this.isadm_ = ap_.equals(adm_passwd_);
    	return isadm_;
    }

    public void setAdministrator(boolean adm) {
	this.isadm_ = adm;
    }

    /**
     * Applies the same rules as isAdministrator to an explicit admin id and password, without
     * reading or changing the cached flag; a null password passes only when the configured value
     * is ALL.
     */
    public boolean checkAdminPasswd(String adm_,String pwdp_) {
    	String adm_passwd_ = getShopConfiguration().getAdminPassword(adm_);
    	if (adm_passwd_ == null)
    	{
	    return false;
    	}
    	else if (adm_passwd_.equals("ALL"))
    	{
	    return true;
    	}
	if (pwdp_ == null) return false;
	return pwdp_.equals(adm_passwd_);
    }

    public Connection getJdbcConnection() {
	return jdbcConn_;
    }

    public String docFile(String file) {
	String dfile = file;
	// A path not starting with the platform separator is taken relative to the configured doc dir,
	// and a slash is added only when the dir does not already end in one.
	if (!file.startsWith(File.separator))
	{
	    String ddir = getShopConfiguration().getDocDir();
	    if (ddir.endsWith(File.separator) || ddir.endsWith("/"))
	    {
	    	dfile = new String(ddir + file);
	    }
	    else
	    {
	    	dfile = new String(ddir + "/" + file);
	    }
	}
	// With servlets only, HTML, JPEG and GIF files become an ESFileServlet URL. For example, doc
	// dir /shop/docs and file img/a.GIF give ESFileServlet?ctype=gif&file=/shop/docs/img/a.GIF
	// where the separator is /. Other files get the bare path in platform separators.
	if (getShopConfiguration().servletsOnly())
	{
	    dfile = dfile.replace('/',File.separatorChar);
	    // The type is judged from the file argument as given, trimmed and lower-cased, so .HTML
	    // and .html both match.
	    String ltfile = file.trim().toLowerCase();
            if (ltfile.endsWith(".htm") || ltfile.endsWith(".html"))
            {
	       return new StringBuffer("ESFileServlet?ctype=html&file=").append(dfile).toString(); 
            }
            else if (ltfile.endsWith(".jpg") || ltfile.endsWith(".jpeg"))
            {
	       return new StringBuffer("ESFileServlet?ctype=jpg&file=").append(dfile).toString(); 
            }
            else if (ltfile.endsWith(".gif"))
            {
	       return new StringBuffer("ESFileServlet?ctype=gif&file=").append(dfile).toString(); 
            }
	    else
	    {
	       return dfile;
	    }
	}
	else
	{
	    // Otherwise platform separators are turned into forward slashes, as a URL path needs.
	    return dfile.replace(File.separatorChar,'/');
	}
    }

    public Cart getCart() throws SQLException {

	return cart_;

    }

    public void clearCart(boolean expire) throws SQLException {
	trace.debugClient("ESClient:clearCart");
	// Without a cart this does nothing; the expire flag is passed on to the cart's own clear.
	if (cart_ != null) {
	    cart_.clear(expire);
	}
    }

    public boolean cacheRS() {

	String cacheRS = null;
	try {
	    cacheRS = getShopConfiguration().get("jdbc.cacheRS");
	    // Only true, ignoring case and surrounding spaces, enables caching; a missing key or a
	    // lookup error gives false.
	    if (cacheRS == null) return false;
	    return cacheRS.trim().toLowerCase().equals("true");
	} catch (Exception e) {
	    trace.error("ESClient:cacheRS Exception",e);
	    return false;
	}

    }

    public boolean multithread() {
	
	String threadSafe = null;
	try {
	    threadSafe = getShopConfiguration().get("jdbc.threadSafe");
	    // The default is the reverse of cacheRS: a missing key, a lookup error or any value other
	    // than false means multithreaded.
	    if (threadSafe == null) return true;
	    return (!(threadSafe.trim().toLowerCase().equals("false")));
	} catch (Exception e) {
	    trace.error("ESClient:multithread Exception",e);
	    return true;
	}

    }

    public void resetTimer() {
		// tick compares against this time, so each call pushes the idle timeout back by its full
		// length.
		lastaccess_=System.currentTimeMillis();
    }
    public String sqlEncode(String stringtocode) {
	// A missing separator or missing rules fall back to defaults: a semicolon, and rules that
	// double single quotes and turn carriage returns and line feeds into spaces.
	if (sqlencodesep_ == null)
	{

	    try {
		sqlencodesep_ = getShopConfiguration().get("sqlencode.Separator");
	    } catch (SQLException sqe) {
		sqlencodesep_ = null;
	    }

	    if (sqlencodesep_ == null)
	    {
		sqlencodesep_ = ";";
	    }
	}
	if (sqlencoderules_ == null)
	{

	    try {
		sqlencoderules_ = getShopConfiguration().get("sqlencode.Substitutions");
	    } catch (SQLException sqe) {
		sqlencoderules_ = null;
	    }

	    if (sqlencoderules_ == null)
	    {
		sqlencoderules_ = "'='';\r=\" \";\n=\" \";";
	    }
	}

	// The rule table is rebuilt from the cached strings on every call. Each rule is key=value, and
	// a value written as a quoted space or as two quotes means a space or nothing. StringTokenizer
	// drops empty tokens, so a rule with nothing after the = is skipped.
	StringTokenizer rules = new StringTokenizer(sqlencoderules_,sqlencodesep_);
	Hashtable rulesh = new Hashtable();
	while(rules.hasMoreTokens())
	{
	    StringTokenizer onerule = new StringTokenizer(rules.nextToken(),"=");
	    if (onerule.hasMoreTokens())
	    {
		String tokey = onerule.nextToken();
	    	if (onerule.hasMoreTokens())
	    	{
	    	    String toval = onerule.nextToken();
		    if (toval.equals("\" \"")) toval = " ";
		    else if (toval.equals("\"\"")) toval = "";
	    	    rulesh.put(tokey,toval);
	    	}
	    }
	}

	char cs;
	StringBuffer sb = new StringBuffer();
	String rr = null;

	// Each character is looked up as a one-character key, so rule keys longer than one character
	// never match; with the default rules, O'Neil followed by a line feed becomes O''Neil followed
	// by a space.
	for (int i=0;i<stringtocode.length();++i)
	{
	    cs = stringtocode.charAt(i);
	    rr = (String)rulesh.get(String.valueOf(cs));
	    if (rr == null)
	    {
		sb.append(cs);
	    }
	    else
	    {
		sb.append(rr.toString());
	    }
	}

	return sb.toString();
	
    }
    
    public void addDataSet(String key, Object ds) {

	// The table is created on first use; Hashtable rejects a null key or value with
	// NullPointerException.
	if (datasets_ == null) {
	    datasets_ = new Hashtable();
	}

	datasets_.put(key,ds);
    }

    public Object getDataSet(String key) {

	// Before any data set is added, lookups return null rather than failing.
	if (datasets_ == null) return null;
	
	return datasets_.get(key);
    }


    public void removeDataSet(String key) {

	if (datasets_ != null) {
	    datasets_.remove(key);
	}

    }

    public void removeDataObject(String key,Object object) {

	if (dataobjects_ == null) {
	    dataobjects_ = new Hashtable();
	}

	dataobjects_.put(key,object);
    }

    public Object getDataObject(String key) {

	// Returns null until a data object has been stored.
	if (dataobjects_ == null) return null;
	
	return dataobjects_.get(key);
    }


    public void removeDataObject(String key) {

	if (dataobjects_ != null) {
	    dataobjects_.remove(key);
	}

    }

    private boolean checkTemporaryLic(String license) {
		
	// Strips the dashes, reverses the remaining characters and parses the result as a number
	// compared with the current time in milliseconds. For example 12-34 becomes 1234, then 4321. A
	// value that does not parse is logged and gives false.
	StringTokenizer st = new StringTokenizer(license,"-");
	StringBuffer date = new StringBuffer();
	while (st.hasMoreTokens())
	{
	    date.append(st.nextToken());
	}
	try {
	    double dt = (Double.valueOf(date.reverse().toString())).doubleValue();
	    return (dt >= System.currentTimeMillis()) ;
	} catch (Exception e) {
	    trace.error("ESClient:checkTemporaryLic Exception :",e);
	    return false;
	}
    }

    public boolean noComment() {
	return nocomment_ ;
    }


    public void updateDB(String sql) throws SQLException {
		// Both database calls pass this client's own connection and id to the pool, which also
		// holds the reconnect flag set by setReconnect_on_err.
		connectionPool_.updateDB(sql,jdbcConn_,clientId_);
    }


    public ResultSet queryDB(String sql) throws SQLException {
		return connectionPool_.queryDB(sql,jdbcConn_,clientId_);
    }

    public ConnectionPool getConnectionPool() {
	return connectionPool_;
    }

    public String toString() {

		StringBuffer sb = new StringBuffer();
		// store_, jdbcConn_, connectionPool_, cookie_, dbmapper_ and timer_ are dereferenced and
		// must be set. clientId_, cart_ and the encode strings are appended directly and print as
		// null when unset.
		sb.append("	ESClient:toString Store -> ").append(store_.toString()).append("\n")
		.append("	ESClient:toString connection = [").append(jdbcConn_.toString()).append("]\n")
		.append("	ESClient:toString clientId   = [").append(clientId_).append("]\n")
		.append("	ESClient:toString cart       = [").append(cart_).append("]\n")
		.append("	ESClient:toString connectionPool = [").append(connectionPool_.toString()).append("]\n")
		.append("	ESClient:toString cookie     = [").append(cookie_.toString()).append("]\n")
		.append("	ESClient:toString dbmapper   = [").append(dbmapper_.toString()).append("]\n")
		.append("	ESClient:toString timer      = [").append(timer_.toString()).append("]\n")
		.append("	ESClient:toString licensed   = [").append(licensed_ ? "true" : "false").append("]\n")
		.append("	ESClient:toString timeout    = [").append(timeoutmillis_).append("]\n")
		.append("	ESClient:toString qryattempts= [").append(qryattempts_).append("]\n")
		.append("	ESClient:toString reconnect_on_err= [").append(reconnect_on_err_ ? "true" : "false").append("]\n")
		.append("	ESClient:toString sqlencodesep    = [").append(sqlencodesep_).append("]\n")
		.append("	ESClient:toString sqlencoderules  = [").append(sqlencoderules_).append("]\n")
		.append("	ESClient:toString isAdm           = [").append(isadm_ ? "true" : "false").append("]");


		return sb.toString();
    }
    

    public boolean isLicensed() { return licensed_; }

    public boolean isNocomment() { return nocomment_; }

    public long getLastaccess() { return lastaccess_; }

    public long getTimeoutmillis() { return timeoutmillis_; }

    public int getQryattempts() { return qryattempts_; }

    public boolean isReconnect_on_err() { return reconnect_on_err_; }

    public String getSqlencodesep() { return sqlencodesep_; }

    public String getSqlencoderules() { return sqlencoderules_; }

    public Hashtable getDatasets() { return datasets_; }

    public Hashtable getDataobjects() { return dataobjects_; }

    /**
     * Reading this attribute runs the full administrator check, which may cache a positive result.
     */
    public boolean isAdm() { return isAdministrator(); }


    public void setLicensed(boolean licensed) { this.licensed_ = licensed; }

    public void setNocomment(boolean nocomment) { this.nocomment_ = nocomment; }

    public void setLastaccess(long lastaccess) { this.lastaccess_ = lastaccess; }

    public void setTimeoutmillis(long timeoutmillis) {
	this.timeoutmillis_ = timeoutmillis; 
	// The running timer gets the new period too, so timer_ must already be set.
	this.timer_.setPeriod(timeoutmillis);
    }

    public void setQryattempts(int qryattempts) { this.qryattempts_ = qryattempts; }

    public void setReconnect_on_err(boolean reconnect_on_err) {
	this.reconnect_on_err_ = reconnect_on_err;
	// The pool is kept in step with this flag, so connectionPool_ must be set before this is
	// called, as the constructor does.
	this.connectionPool_.setReconnect_on_err(reconnect_on_err);
    }

    public void setSqlencodesep(String sqlencodesep) { this.sqlencodesep_ = sqlencodesep; }

    public void setSqlencoderules(String sqlencoderules) { this.sqlencoderules_ = sqlencoderules; }

    public void setDatasets(Hashtable datasets) { this.datasets_ = datasets; }

    public void setDataobjects(Hashtable dataobjects) { this.dataobjects_ = dataobjects; }

    public void setAdm(boolean adm) {
	this.isadm_ = adm;
    }

    public void setStore (ESStore store){
        this.store_ = store;
    }
    public void setJdbcConnection (Connection jdbcConnection){
    	this.jdbcConn_ = jdbcConnection;
    }
    public void setCart (Cart cart) {
    	this.cart_ = cart;
    }
    public void setConnectionPool (ConnectionPool connectionPool) {
    	this.connectionPool_ = connectionPool;
    }
    public void setCookie (ESCookie cookie) {
    	this.cookie_ = cookie;
    }
    public void setDbmapper (ESDbMapper dbmapper) {
    	this.dbmapper_ = dbmapper;
    }

    public void setTimer (ESTimerThread timer) {
    	this.timer_ = timer;
    }
    
    public void setParam(Hashtable p) {this.param_ = p;}
    public Hashtable getParam() { return this.param_;}


    public ESClient(ESStore store,String clientId,HttpServletRequest request,Connection jdbcConn,ConnectionPool connectionPool,ESTrace trace) throws Exception {
	super();
	// The trace is set first because every later step, including ESCookie and the cart setup, logs
	// through it.
	this.trace = trace;
	trace.debugClient("ESClient create a new client");
	// store_ must be set before any getShopConfiguration call, and connectionPool_ before
	// setReconnect_on_err below.
	store_ = store;
	clientId_ = clientId;
	jdbcConn_ = jdbcConn;
	connectionPool_ = connectionPool;

	String qryattempts = getShopConfiguration().get("jdbc.QryAttempts");
	if (qryattempts != null) {
	    try {
		qryattempts_ = Integer.parseInt(qryattempts);
	    } catch (NumberFormatException nfe) {
		qryattempts_ = 1;
	    }
	}
	String reconn = getShopConfiguration().get("jdbc.ReconnectOnError");
	if (reconn != null)
	{
	    setReconnect_on_err(reconn.equalsIgnoreCase("true"));
	}
	String license = (String)getShopConfiguration().get("shop.License");
	if (license != null) {
	    // A license is accepted on a fixed prefix with a trimmed length of 19; anything else is
	    // tried as a temporary license.
	    licensed_ = license.startsWith("4233-5264-0") && 
		(license.trim().length() == 19);
	    if (!licensed_) licensed_ = checkTemporaryLic(license);
	}
	String noComment = getShopConfiguration().get("internal.NoComment");
	if (noComment != null) {
	    nocomment_ = noComment.equalsIgnoreCase("true");
	}
	// The access time is set before the timer starts, so the first tick measures idle time from
	// creation.
	resetTimer();
	// in msec
	timeoutmillis_ = (getShopConfiguration().getTimeout() * 1000);
        timer_ = new ESTimerThread(this,(timeoutmillis_/1000),clientId_);
    	try {
	    Runtime.getRuntime().gc();
    	} catch (Exception e) {
    	    trace.error("ESClient gc problem :",e);
    	}
        timer_.start();

	dbmapper_ = new ESDbMapper(getShopConfiguration().get("shop.dbmapper"));
	dbmapper_.setTrace(trace);
	// The db mapper and cookie are in place before the cart is created, so they are set when
	// setupCart receives this client.
	cookie_ = new ESCookie(request,trace);
	trace.debugClient("ESClient try to load the cart class");			   
	// The cart class is loaded by its configured name and needs an accessible no-argument
	// constructor; a missing class or one that is not a Cart makes this constructor throw.
	cart_ = (Cart)Class.forName(getShopConfiguration().getCartClass()).newInstance();
	trace.debugClient("ESClient try to setup the cart object");
	cart_.setupCart(this,trace);
	// When the admin service is active, the cart is registered with it under this client's id.
	if (ESStoreManager.getAdminStatus())
	    {
		ESStoreManager.getAdmin().addCart(cart_,clientId_);
	    }	
	trace.debugClient("ESClient a new client is created");
	// Logging toString here requires every field it dereferences to be set by now.
	trace.debugClient(new StringBuffer("ESClient toString :\n").append(toString()).toString());
	
    }

}
