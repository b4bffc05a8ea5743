package com.solvarel.base;

import com.solvarel.util.Administration;
import com.solvarel.util.ConnectionPool;
import com.solvarel.util.ESObject;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.ESTrace;
import com.solvarel.util.Store;

import java.security.SecureRandom;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * ESStore class.
 * This class is a basic store. It gives access to a set of <code> ESClient/code> <br>
 * And keep all the configuration data needed for a basic store.<br>
 * It includes the following methods : <br>
 * <br>  <b>getClient</b> retrieve an <code> ESClient </code>
 * <br>  <b>listClients</b> list <code> ESClient </code> cuyrrently managed
 * <br>  <b>getShopConfiguration</b> return the <code> ESShopConfiguration </code>
 *
 * It uses the follwoing class :<br>
 * <code> ESClient </code> a client.<br>
 * <code> ConnectionPool </code> the pool of all connections.<br>
 */

public class ESStore extends ESObject implements Store, ESStoreMBean  {
	// ESConnection level
	private Hashtable cnxPool_ = new Hashtable();
	private Hashtable clientPool_ = new Hashtable();
	public ConnectionPool connectionPool_ ;
	private ESShopConfiguration shopConfig_ = null;
	private String shopName_ ;
	private Properties shopProps_ ;
	// 1 = open, -1 = closed
	private int state_ = 1;
	private int max = 0;
	/**
	 * Shared by all stores and used for client ids, which must be hard to guess because S_ alone
	 * selects a client.
	 */
	private static final SecureRandom idRandom_ = new SecureRandom();
	
	/**
	 * create a new uniquie number
	 * @param prefix a prefix
	 * @param fGetId if true the unique identifier is to be used as next identifier (mostly timestamp and not randomly)
	 */
	public static synchronized String makeId(String prefix, boolean fGetId) {
	    long id;
		if ( prefix == null ) {
			prefix = new String("");
			fGetId = true;
		}
	    if ( fGetId ) {
			// Busy-waits until the millisecond changes, so two calls in this synchronized method
			// never get the same time value.
			id = System.currentTimeMillis();
		    while ( id == System.currentTimeMillis() );  // this works for single box accesses, but isn't foolproof without synchronizing at the database level
	    } else {
			// The random branch gives ids from -1 to 99999 and can repeat, so it is not unique.
			id = (long)Math.ceil((Math.random() * 100000 - 1) );
	    }
		// The prefix is cut to four characters before trimming, so leading spaces take part of
		// that length.
		prefix = (prefix.length() > 4) ? prefix.substring(0,4) : prefix;
		// replace all the tabs and spaces by -
		prefix = prefix.trim().replace('\t','-');
		prefix = prefix.replace(' ', '-');
		return new String(prefix + id);
	}

	/**
	 * return a clientId in function of the HttpServletRequest.
	 * <br>
	 * if a S_ parameter exists and names an active client, use it.
	 * <br>
	 * if not, get the shop name, and make a new random clientId.
	 * @param req 
	 */
	private String getClientId(HttpServletRequest req) {
		String s = req.getParameter("S_");
		if ( s == null ) return newClientId(getShopConfiguration().getName());
		int ofs = s.indexOf("__");
		// An S_ without "__" is taken as a shop name prefix for a new id.
		if ( ofs < 0 ) return newClientId(s);
		// An S_ in the right form but unknown to this store is not adopted; a fresh random id
		// keeps its shop prefix, so a client cannot pick its own id.
		if ( clientPool_.get(s) == null ) return newClientId(s.substring(0,ofs));
		return s;
	}

	/**
	 * build a new clientId from a shop name prefix and a random part
	 * @param prefix the shop name
	 */
	private String newClientId(String prefix) {
		// Two hex-encoded random longs give up to 32 hex characters, with no leading zeros, after
		// the "__" separator.
		return new String(prefix + "__" + Long.toHexString(idRandom_.nextLong()) + Long.toHexString(idRandom_.nextLong()));
	}
	
	/**
	 * return a client in function of the HttpServletRequest.
	 * <br>
	 * first get the clientId
	 * <br>
	 * then return the client associated to this Id in the clientPool_
	 * <br>
	 * if none create a new client using the cnxPool and makeId.
	 * @param req 
	 */
	public ESClient getClient(HttpServletRequest req) throws Exception {
		ESClient client;
 		Connection cnx;
		String cId;
		trace.debugStore("ESStore:getClient get an client id from the servlet request");
		cId = getClientId(req);
        client = (ESClient)clientPool_.get(cId);
		// only an open store creates new clients
        if ( (client == null) && (state_ == 1) ) {
 			// check if there ia an existing connection for this client in the pool
  			cnx = (Connection)cnxPool_.get(cId);
           if ( cnx == null ) {
				trace.debugStore("ESStore: Connecting DB for clientId "+cId);
					cnx = connectionPool_.connectDb(cId);
					cnxPool_.put(cId, cnx);
           }
		   if ( shopConfig_.isGC() ) Runtime.getRuntime().gc();
           client = new ESClient(this,cId, req, cnx, connectionPool_, trace);
		   if ( ESStoreManager.getAdminStatus() ) ESStoreManager.getAdmin().addClient(client,cId);
           client.setTrace(this.trace);
           clientPool_.put(cId, client);
		   // max only ever grows, so it records the peak number of clients, not the current one.
		   if ( clientPool_.size() > max ) max = clientPool_.size();
        } else {
           // A closed store with an unknown id reaches here, and null is returned instead of a new
           // client.
           client = (ESClient)clientPool_.get(cId);
           if ( client == null ) return null;
		   // The cookie in the client may not be valid anymore and overwritten by the browser
		   client.getCookie().setCookie(req);
        }
        return client;
	}
	
	/**
	 * find a clientId and if found return this client
	 * @param clientId the clientId of the client we want to retrieve
	 */
	public ESClient findClient(String clientId) {
		return (ESClient)clientPool_.get(clientId);
	}
	/**
	 * List all active client Ids.
	 */
	public Enumeration listClients() {
		return clientPool_.keys();
	}

	/**
	 * End the client.
	 * <br>
	 * root up the call in the ESClient, clear the client cart
	 * <br>
	 * and close the client connection.
	 * <br>
	 * finally remove the client (id and ESConnection) from map
	 * @param clientId the clientId of the client to end
	 */
	public void endClient(String clientId) {
		trace.debugStore("ESStore:endClient");
		// Removing first means a second endClient for the same id finds no client and does not
		// clear the cart twice.
		ESClient client = (ESClient)clientPool_.remove(clientId); // we remove before to avoid concurrent accesses
		try {
			if ( client != null )  {
				String keepPreOrders =  client.getShopConfiguration().get("shop.KeepPreOrders");
                boolean keep = false;
                // Only a value of "true", ignoring case and spaces, keeps pre-orders; a missing
                // one clears them.
                if ( keepPreOrders != null ) keep = keepPreOrders.trim().equalsIgnoreCase("true");
                client.clearCart(keep);
			}
		} catch (Exception e) { trace.error("ESStore:endClient Exception :",e); }
		Connection cnx = (Connection)cnxPool_.get(clientId);
		// The connection is checked in even when clearing the cart failed, so it goes back to the
		// pool.
		if ( cnx != null ) connectionPool_.checkIn(cnx,clientId);
		cnxPool_.remove(clientId);
		if ( shopConfig_.isGC() ) Runtime.getRuntime().gc();
		if ( ESStoreManager.getAdminStatus() ) {
			// client may be null here when the id was unknown, and it is still passed to the
			// administration.
			ESStoreManager.getAdmin().removeClient(client,clientId);
		}
	}
	
	/**
	 * Return the <code> ESShopConfiguration </code> associated with the <code> ESStore </code>.<br>
	 */
	public ESShopConfiguration getShopConfiguration() {
			return shopConfig_;
	}
	
	/**
	 * retieve the cnxPool map size : eq number of connection to the database
	 */
	public int getCnxPool() {
		if (cnxPool_ != null ) return cnxPool_.size();
		return 0;
	}

	/**
	 * retieve the clientPool size : eq Number of Active clients
	 */
	public int getClientPool() {
		if ( clientPool_ != null ) return clientPool_.size();
		return 0;
	}
	
	/**
	 * retieve the connetion pool : returns the current of store pool of connections info
	 */
	public String getConPool() { return connectionPool_.toString(); }

	/**
	 * A String description of the Store. <br>
	 * it displays the store Name, the cnxPool size and the contentof the connetion pool
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ESStore:toString shopName   =["+shopName_+"]\n");
		sb.append("ESStore:toString cnxPool    =["+getCnxPool()+"]\n");
		sb.append("ESStore:toString clientPool =["+getClientPool()+"]\n");
		sb.append("ESStore:toString conPool    :\n"+getConPool()+"\n");
		return sb.toString();
	}

	public void setShopName(String shopName) {
		this.shopName_ = shopName;
	}

	public void setCnxPoolTable(Hashtable cnxPool) {
		this.cnxPool_ = cnxPool;
	}

	public void setClientPoolTable(Hashtable clientPool) {
		this.clientPool_ = clientPool;
	}

	public void setConnectionPool(ConnectionPool connectionPool) {
		this.connectionPool_ = connectionPool;
	}

	public void setShopConfig(ESShopConfiguration shopConfig) {
		this.shopConfig_ = shopConfig;
	}

	public void setShopProps(Properties shopProps) {
		this.shopProps_ = shopProps;
	}
	
	public String getShopName() {
		return this.shopName_;
	}

	public Hashtable getCnxPoolTable() {
		return this.cnxPool_;
	}

	public Hashtable getClientPoolTable() {
		return this.clientPool_;
	}


	public ConnectionPool getConnectionPool() {
		return this.connectionPool_;
	}

	public ESShopConfiguration getShopConfig() {
		return this.shopConfig_;
	}
	public Properties getShopProps() {
		return this.shopProps_;
	}
	/**
	 * return the state of the store. <br>
	 */
	public int getState() {
	    return state_;   
	}
	    
        /**
         * set the state of the store. <br>
         * if closed, close all the connection and remove all the clients from the pool
         * @param state of the store
         */
	public void setState(int state) {
	    	// The state is set before ending clients, so getClient creates no client while they are
	    	// being ended.
	    	state_ = state;   
		if ( state == -1 ) {
			// endClient removes entries from the same Hashtable while its keys are enumerated;
			// Hashtable key enumerations do not fail fast.
			Enumeration e = clientPool_.keys();
			while ( e.hasMoreElements() ) {
				endClient((String)e.nextElement());
			}
		}
	}
	
	public int getMaxClients() {
		return max;
	}

	/**
	 * Store constructor. <br>
	 * @param shopName: the shop name we use
	 * <br>
	 * we add the store to the admin if the shop name is admin or if
	 * <br>
	 * it is the first store
	 */
	public ESStore(String shopName, Properties ExpertServerShopProps) {
		shopName_ = shopName;
		shopProps_ = ExpertServerShopProps;
		// add it to adminstrator if needed
		if ( ((shopName_.equals("admin")) || (ESStoreManager.stores_.size() == 0)) && ESStoreManager.getAdminStatus() )  {
			if ( ESStoreManager.getAdminStatus() ) {
				// try to instanciate the administration
				try {
					if ( ESStoreManager.admin_ == null ) 
						ESStoreManager.admin_ = (Administration)Class.forName("com.solvarel.mgmt.ESAdministration").newInstance();
				} catch (Exception e) {
					System.err.println("ESStoreManager:configure impossible to create a new administration tool "+e);
				}
			}
			// shall we use JMX or not and set the sate of the jmxAdministration	   
			if ( ESStoreManager.stores_.size() == 0 ) {
				// The console property is read only when the first store is built; a missing value
				// turns administration on.
				if ( ESStoreManager.getProperty("console") == null ) ESStoreManager.adminStatus_ = true;
				else ESStoreManager.adminStatus_ = new Boolean(ESStoreManager.getProperty("console")).booleanValue();
			}
		}
		// create a new shop config 
		shopConfig_ = new ESShopConfiguration(shopName_, shopProps_,ESStoreManager.onWindows());
		// create the trace	
		try {
			trace = new ESTrace();
			trace.setPrefix(shopName);
			trace.configure(shopConfig_);
		} catch (Exception e) {
			System.err.println("ESStore impossible to configure the trace manager");
		}
		// and directly use it in the administration
		if ( (shopName_.equals("admin")) || (ESStoreManager.stores_.size() == 0) ) {
			if ( ESStoreManager.getAdmin() != null ) {
				ESStoreManager.getAdmin().setTrace(trace);	
			}
		}
		// and now add it to the list of managed objects
		if ( ESStoreManager.getAdminStatus() ) {
			ESStoreManager.getAdmin().addStore(this,shopName_);	   
			ESStoreManager.getAdmin().addShopConfig(shopConfig_,shopName_);	   
			ESStoreManager.getAdmin().addTrace(trace,shopName_);	   
		}
	
		try{
			connectionPool_ = (ConnectionPool)Class.forName(getShopConfiguration().getConnectionPoolClass()).newInstance();
			connectionPool_.setTrace(trace);
			if ( ESStoreManager.getAdminStatus() ) {
				ESStoreManager.getAdmin().addConnectionPool(connectionPool_,shopName_);
			}
		} catch (Exception e) {
			trace.error("ESStore impossible to create a new pool of connections",e);
			throw new IllegalStateException("ESStore impossible to create a new pool of connections", e);
		}
		// Init the pool
		connectionPool_.setShopConfig(shopConfig_, shopName_);
		trace.debugStore("ESStore New store created: "+shopName_);
	}
}
