package com.solvarel.base;

import com.solvarel.util.Administration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletConfig;

/**
 * ESStoreManager used to create the <code> ESStore </code><br>
 * This class is used to define, configure and  access a <code> ESStore </code>.<br>
 * This class is based on a set of properties read at startup time.
 * <br>
 * <br>  <b>configure</b> load the general configuration file
 * <br>  <b>getStore</b> retrieve a store for a given name, creating it if needed
 *
 * It uses the follwoing class :<br>
 * <code> ESStore </code> the store.<br>
 */
public class ESStoreManager 
{
	public static Hashtable stores_ = new Hashtable(); 
	private static Properties general_ = new Properties();
	private static String conffile_;
	
	/**
	 * Configure the different properties from a Properties object.
	 * <br>
	 * which is passed either from App server or from servlet config
	 */
	public static synchronized void configure(ServletConfig config) {
		System.err.println("ESStoreManager:configure");
		String shopName = null;
		String shopDir = null;
		// The result is unused; the calls below read the parameters by name.
		config.getInitParameterNames();
		shopDir = config.getInitParameter("SHOPDIR");
		shopName = config.getInitParameter("SHOPCONFIG");
		// The lowercase parameter name is accepted as an alternative to "SHOPCONFIG".
		if ( shopName == null ) shopName = config.getInitParameter("shopconfig");
		if ( shopName == null ) {						
			shopName = (onWindows()) ? new String("EShopWin.cfg") : new String("EShop.cfg");
		}
		FileInputStream fin = null;
		try {
			// get a new properties file
			StringBuffer sb = new StringBuffer();
			if ( shopDir != null ) {
				sb.append(shopDir);
				if ( !shopDir.endsWith(File.separator) ) sb.append(File.separator);
			}
			sb.append(shopName);
			conffile_ = sb.toString();
			// A missing or unreadable file is only printed, so general_ stays empty and getStore
			// falls back to "SolvaRel".
			fin =  new FileInputStream(conffile_);
			general_.load(fin);
			fin.close();
			fin = null;
		} catch (IOException ex) {
			if ( fin != null ) {
				try { fin.close(); }
				catch (Exception e) { 
					System.err.println("ESStoreManager:configure fail to close file :"+e);
				}
			}
			System.err.println("ESStoreManager:configure IO Exception :" + ex);
		}
	}

	/**
         * Returns true if we are on windows
	 */

	protected static boolean onWindows() {
		return (File.separatorChar == '\\');
	}

	/**
	 * get a setor based on the shopName. <br>
	 * for the moment the shopname is the keyWords which allow to separate custormers
	 * @param shopName is the shop name we use
	 */	
	public static ESStore getStore(String shopName) throws IOException {
		return getStore(shopName, true);
	}
	
	/**
	 * Per default, returns a non-null instance and creates the store as necessary.
	 * <br>
	 * If <code>create</code> is false, returns null if the store does not exist.
	 * @param shopName the name of the store to get or create	 
	 * @param create if false the store is not created if it does not exist	 
	 */
	public static ESStore getStore(String shopName, boolean create) throws IOException {
		if ( shopName == null ) shopName = "SolvaRel";
		String storeName = shopName;
		// A client id such as "shop__abc" maps to store "shop", so an S_ value can name its store.
		int ofs = shopName.indexOf("__");
		if ( ofs >= 0 ) storeName = shopName.substring(0,ofs);
		// A missing store is built under the class lock, and the check below the load finds one
		// that a concurrent first call has just built.
		ESStore store = (ESStore)stores_.get(storeName);
		if ( (store == null) && create ) synchronized (ESStoreManager.class) {
			Properties shopProps = new Properties();
			// A name absent from the general properties uses the "default" store, then
			// "SolvaRel", so unknown names share one store.
			if ( general_.getProperty(storeName) == null ) storeName = general_.getProperty("default");
			if ( storeName == null ) storeName = "SolvaRel";
			String scf = general_.getProperty(storeName); 
			// Without a per-store file, the general configuration file is also loaded as the shop
			// properties.
			if ( scf == null ) scf = conffile_;
			if ( scf != null ) {
				// An exception from load reaches the caller; the stream is closed either way.
				FileInputStream fise = new FileInputStream(scf);
				try { shopProps.load(fise); } finally { fise.close(); }
			}                        
			// In case we use the same store then a previous
			if ( (store = (ESStore)stores_.get(storeName)) == null) {
				store = new ESStore(storeName,shopProps);
				stores_.put(storeName,store);
			}
		}
	 return store;	
	}
	
	/**
	 * Returns an enumeration of the names of the stores that are currently managed. <br>
	 */
	public static Enumeration listStores() { return stores_.keys(); }
	
	/**
	 * Returns the value of the general property named <code>key</code>. <br>
	 * If there is no such value, returns <code>null</code>
	 * @param key the key of the reqeusted value
	 */
	public static String getProperty(String key) { 
		if ( general_ == null ) return null;
		return general_.getProperty(key); 
	}

	public static Administration admin_;
	public static boolean adminStatus_ = true;

	public void setStores(Hashtable stores) {
		// The static fields are set through an instance, so this changes the manager state shared
		// by all callers.
		this.stores_ = stores;
	}

	public void setGeneral(Properties general) {
		this.general_ = general;
	}

	public void setConffile(String conffile) {
		this.conffile_ = conffile;
	}

	public Hashtable getStores() {
		return this.stores_;
	}

	public Properties getGeneral() {
		return this.general_;
	}

	public String getConffile() {
		return this.conffile_;
	}

	public static Administration getAdmin() {
		return admin_;
	}
	public static boolean getAdminStatus() {
		return adminStatus_;
	}
	public static void setAdminStatus(boolean adminStatus) {
		ESStoreManager.adminStatus_ = adminStatus;
	}
}
