package com.solvarel.mgmt;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.db.ESDataSourceWrapper;
import com.solvarel.shop.ESCart;
import com.solvarel.util.Administration;
import com.solvarel.util.Cart;
import com.solvarel.util.Client;
import com.solvarel.util.ConnectionPool;
import com.solvarel.util.DataSourceWrapper;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESObject;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.ESSimpleDataTuple;
import com.solvarel.util.ESTrace;
import com.solvarel.util.Store;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
   This object implements the Administration interface.
   It registers and manages the MBeans of stores, shop configurations, clients,
   connection pools, datasources, traces and carts.
*/
public class ESAdministration extends ESObject implements Administration, ESDataSet, ESDataTuple {


    /*
     * Instance of MBeanServer
     */
    public MBeanServer server = null;

    /*
     * ObjectName for each store
     *  where the key if the store name
     */
    public Hashtable stores = null;

    /*
     * ObjectName for each store configuration
     *  where the key if the store name
     */
    public Hashtable shopConfig = null;

    /*
     * ObjectName for each client
     *  where the key is construct as : shopname__clientid
     */
    public Hashtable clients = null;

    /*
     * ObjectName for each connectionpool
     */
    public Hashtable cpools = null;

    /*
     * ObjectName for each datasource
     *  where the key is construct as : shopname
     */
    public Hashtable datasources = null;

    /*
     * ObjectName for each trace object
     *  where the key is construct as : shopname
     */
    public Hashtable traces = null;

    /*
     * ObjectName for each shopping cart
     */
    public Hashtable carts = null;

    /*
     * ObjectName for each cookie
     */
    public Hashtable cookies = null;

    /*
     * ObjectName domain
     */
    public String domain;

    /*
     * For the ESDataSet
     */
    public Enumeration e;


    /**
     * For store all ESObject statistics
     */
    public Hashtable stats = null;


   /**
  * Method for update Connection Pool configuration
  * @param shopname Shop name
  * @param key Parameter name
  * @param value Parameter value
  */
    public void updatePool(String shopname, String key, String value){
        try {
            // An unknown shop name gives a null ObjectName. setAttribute then fails, and the
            // exception is only logged.
            ObjectName mbeanObjectName = (ObjectName)cpools.get(shopname);
            trace.debugMgmt("ESAdministration:updatePool set property "+key+" to "+value);
            // Keys are matched case-sensitively, and a key that matches none of the branches
            // changes nothing. new Boolean yields true only for "true" in any letter case, and any
            // other text yields false.
            if (key.equals("reconnect")) {
                Attribute val1 = new Attribute("Reconnect_on_err", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("qryattempts")) {
                // A non-numeric value throws NumberFormatException here. The catch below logs it
                // and nothing is set.
                Attribute val1 = new Attribute("Qryattempts", new Integer(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("new")) {
                Attribute val1 = new Attribute("New", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
        } catch (Exception e) {
            trace.error("ESAdministration:updatePool problem !!!");
            e.printStackTrace();
        }
    }


   /**
  * Method for update Datasource configuration
  * @param shopname Shop name
  * @param key Parameter name
  * @param value Parameter value
  */
    public void updateDataSource(String shopname, String key, String value) {
        try {
            // A shop with no registered datasource gives null here. The failure is logged and
            // nothing is set.
            ObjectName mbeanObjectName = (ObjectName)datasources.get(shopname);
            trace.debugMgmt("ESAdministration:updateDataSource set property "+key+" to "+value);


            // Integer attributes need a decimal string. For example, "10" sets MaxCon to 10, while
            // "ten" is logged as a failure.
            if (key.equals("maxconn")) {
                Attribute val1 = new Attribute("MaxCon", new Integer(value));
                server.setAttribute(mbeanObjectName, val1);
            }

            if (key.equals("minconn")) {
                Attribute val1 = new Attribute("MinCon", new Integer(value));
                server.setAttribute(mbeanObjectName, val1);
            }

            if (key.equals("multiplex")) {
                Attribute val1 = new Attribute("Multiplex", new Integer(value));
                server.setAttribute(mbeanObjectName, val1);
            }

            if (key.equals("debug")) {
                Attribute val1 = new Attribute("Debug", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }

            if (key.equals("checklevel")) {
                Attribute val1 = new Attribute("CheckLevelObject", new Integer(value));
                server.setAttribute(mbeanObjectName, val1);
            }

            if (key.equals("teststmt")) {
                // The test statement is passed on as given, with no conversion.
                Attribute val1 = new Attribute("JdbcTestStmt", value);
                server.setAttribute(mbeanObjectName, val1);
            }

        } catch (Exception e) {
            trace.error("ESAdministration:updateDataSource problem !!!");
            e.printStackTrace();
        }
    }


   /**
  * Method for update client configuration
  * @param clientkey client key
  * @param key Parameter name
  * @param value Parameter value
  */
    public void updateClient(String clientkey, String key, String value){
        try {
            // Clients are looked up by the combined key shopname__clientid, not by shop name
            // alone.
            ObjectName mbeanObjectName = (ObjectName)clients.get(clientkey);
            trace.debugMgmt("ESAdministration:updatePool set property "+key+" to "+value);
            if (key.equals("timeout")) {
                // The timeout is parsed as a long, so values above the int range, such as
                // "3000000000", are accepted here.
                Attribute val1 = new Attribute("Timeoutmillis", new Long(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("adm")) {
                Attribute val1 = new Attribute("Adm", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("sqlencodesep")) {
                Attribute val1 = new Attribute("Sqlencodesep", value);
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("sqlencoderules")) {
                Attribute val1 = new Attribute("Sqlencoderules", value);
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("reconnect")) {
                Attribute val1 = new Attribute("Reconnect_on_err", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("qryattempts")) {
                Attribute val1 = new Attribute("Qryattempts", new Integer(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("licensed")) {
                Attribute val1 = new Attribute("Licensed", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }

             if (key.equals("nocomment")) {
                Attribute val1 = new Attribute("Nocomment", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
        } catch (Exception e) {
            trace.error("ESAdministration:updateClient problem !!!");
            e.printStackTrace();
        }
    }


    /**
   * Method for update shopconfig configuration
   * @param shopname Shop Name
   * @param key Parameter name
   * @param value Parameter value
   */
    public void updateShopConfig(String shopname, String key, String value){
        try {
            // The configuration table is keyed by the key given to addShopConfig.
            ObjectName mbeanObjectName = (ObjectName)shopConfig.get(shopname);
            trace.debugMgmt("ESAdministration:updateShopConfig set property "+key+" to "+value);
            if (key.equals("gc")) {
                Attribute val1 = new Attribute("GC", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("timeout")) {
                // The value must be an integer string. Otherwise NumberFormatException is logged
                // and the timeout is unchanged.
                Attribute val1 = new Attribute("Timeout", new Integer(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("offtmpl")) {
                Attribute val1 = new Attribute("Offtmpl", value);
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("color1")) {
                Attribute val1 = new Attribute("Color1", value);
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("color2")) {
                Attribute val1 = new Attribute("Color2", value);
                server.setAttribute(mbeanObjectName, val1);
            }
             if (key.equals("applicationcolor")) {
                Attribute val1 = new Attribute("Applicationcolor", value);
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("propertiescolor")) {
                Attribute val1 = new Attribute("Propertiescolor", value);
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("bgcolor")) {
                Attribute val1 = new Attribute("Bgcolor", value);
                server.setAttribute(mbeanObjectName, val1);
            }
             if (key.equals("applicationoff")) {
                Attribute val1 = new Attribute("Offtmpl", value);
                server.setAttribute(mbeanObjectName, val1);
            }
        } catch (Exception e) {
            trace.error("ESAdministration:updateShopConfig problem !!!");
            e.printStackTrace();
        }
    }


   /**
  * Method for update trace configuration
  * @param shopname Shop name
  * @param key Parameter name
  * @param value Parameter value
  */
    public void updateTrace(String shopname, String key, String value) {
        try {
            // Traces are keyed by shop name.
            ObjectName mbeanObjectName = (ObjectName)traces.get(shopname);
            trace.debugMgmt("ESAdministration:updateTrace set property "+key+" to "+value);

            if (key.equals("prefix")) {
                Attribute val1 = new Attribute("Prefix", value);
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("servlet")) {
                Attribute val1 = new Attribute("DebugServlet", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("client")) {
                Attribute val1 = new Attribute("DebugClient", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("store")) {
                Attribute val1 = new Attribute("DebugStore", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("product")) {
                Attribute val1 = new Attribute("DebugProduct", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("order")) {
                Attribute val1 = new Attribute("DebugOrder", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("department")) {
                Attribute val1 = new Attribute("DebugDepartment", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("customer")) {
                Attribute val1 = new Attribute("DebugCustomer", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("cart")) {
                Attribute val1 = new Attribute("DebugCart", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("pay")) {
                Attribute val1 = new Attribute("DebugPay", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("dyn")) {
                Attribute val1 = new Attribute("DebugDyn", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("bulk")) {
                Attribute val1 = new Attribute("DebugBulk", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            // The "db" switch affects two MBeans. It sets DebugDb on the trace and also Debug on
            // the same shop's datasource, so both stay in step. A shop with a trace but no
            // datasource logs a failure after DebugDb has already been set.
            if (key.equals("db")) {
                Attribute val1 = new Attribute("DebugDb", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);

                Attribute val2 = new Attribute("Debug", new Boolean(value));
                ObjectName mbeanObjectName2 = (ObjectName)datasources.get(shopname);
                server.setAttribute(mbeanObjectName2, val2);
            }
            // This looks up the same trace entry again, so the branches below act on the trace
            // MBean and not on the datasource.
            mbeanObjectName = (ObjectName)traces.get(shopname);
            if (key.equals("pool")) {
                Attribute val1 = new Attribute("DebugPool", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("timer")) {
                Attribute val1 = new Attribute("DebugTimer", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("mgmt")) {
                Attribute val1 = new Attribute("DebugMgmt", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("verbose")) {
                Attribute val1 = new Attribute("Verbose", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            if (key.equals("header")) {
                Attribute val1 = new Attribute("Header", new Boolean(value));
                server.setAttribute(mbeanObjectName, val1);
            }
            // The output setting is passed as plain text, while the other trace settings are
            // booleans.
            if (key.equals("out")) {
                Attribute val1 = new Attribute("Out", value);
                server.setAttribute(mbeanObjectName, val1);
            }
        } catch (Exception e) {
            trace.error("ESAdministration:updateTrace problem !!!");
            e.printStackTrace();
        }
    }


   /**
  * Method that add ESStore object to the mbeanserver for admin purpose
  * @param s ESStore object
  * @param key Key of the hashtable which contains shops data
  */
    public void addStore(Store s, String key) {
        ObjectName mbeanObjectName = null;
        try {
            trace.debugMgmt("ESAdministration:addStore mbeanObjectName = "+domain+":type="+key);
            // Unlike the other add methods, the name uses the key with no prefix, while the stores
            // table is keyed by the store's shop name. getTuple and updateState look stores up by
            // shop name.
            mbeanObjectName = new ObjectName(domain+":type="+key);
        } catch (MalformedObjectNameException e) {
			trace.error("ESAdministration:addStore Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addStore EXITING...");
        }
        // The cast to ESStore throws ClassCastException for any other Store implementation, and
        // nothing here catches it. A null name, left by a malformed key, makes the Hashtable put
        // throw NullPointerException.
        stores.put(((ESStore)s).getShopName(), mbeanObjectName);
        try {
             // A duplicate registration is ignored. The first registered store keeps the name.
             server.registerMBean((ESStore)s, mbeanObjectName);
        } catch (InstanceAlreadyExistsException iaee) {
        } catch (Exception e) {
			trace.error("ESAdministration:addStore Could not create the "+key+" MBean !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addStore EXITING...");
        }
    }


    /**
   * Method that add ESShopConfiguration object to the mbeanserver for admin purpose
   * @param sc ESShopConfiguration object
   * @param key Key of the hashtable which contains shops data
   */
    public void addShopConfig(ESShopConfiguration sc, String key) {
        ObjectName mbeanObjectName = null;
        try {
            trace.debugMgmt("ESAdministration:addShopConfig mbeanObjectName = "+domain+":type=conf_"+key);
            // The "conf_" prefix keeps the configuration name apart from the store's own name in
            // the same domain.
            mbeanObjectName = new ObjectName(domain+":type=conf_"+key);
        } catch (MalformedObjectNameException e) {
			trace.error("ESAdministration:addShopConfig Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addShopConfig EXITING...");
        }
        // If the ObjectName could not be built, the value is null and this put throws
        // NullPointerException.
        shopConfig.put(key , mbeanObjectName);
        try {
             // A repeated key leaves the MBean registered first in place.
             // InstanceAlreadyExistsException is swallowed.
             server.registerMBean(sc, mbeanObjectName);
        } catch (InstanceAlreadyExistsException iaee) {
        } catch (Exception e) {
			trace.error("ESAdministration:addShopConfig Could not create the conf_"+key+" MBean !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addShopConfig EXITING...");
        }
    }


    /**
     * Method that add ESClient object to the mbeanserver for admin purpose
     * @param c ESClient object
     * @param key Key of the hashtable which contains clients data
     */
    public void addClient(Client c, String key) {
        ObjectName mbeanObjectName = null;
        try {
            trace.debugMgmt("ESAdministration:addClient mbeanObjectName = "+domain+":type=client_"+key);
            mbeanObjectName = new ObjectName(domain+":type=client_"+key);
        } catch (MalformedObjectNameException e) {
            trace.error("ESAdministration:addClient Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addClient EXITING...");
        }

        /*
         * Create the statistic for the client
         */
        String shopname = key.substring(0,key.indexOf("__"));

        // The statistic is created before the client is registered, and removeClient later reads
        // it back under the same key. So every client added here has a stats entry when it is
        // removed.
        ESStat s = new ESStat(c.getLastaccess(), key, shopname);
        stats.put(key, s);


        /*
        * Client table hashtable
        */
       clients.put(key, mbeanObjectName);



        try {
             // An already registered name is ignored silently. The MBean that was registered first
             // stays in place, while the table still maps the key to that same name.
             server.registerMBean((ESClient)c, mbeanObjectName);
        } catch (InstanceAlreadyExistsException iaee) {
        } catch (Exception e) {
			trace.error("ESAdministration:addClient Could not create the client_"+key+" MBean !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addClient EXITING...");
        }
    }


   /**
  * Method that add ConnectionPool object to the mbeanserver for admin purpose
  * @param cpool ConnectionPool object
  * @param key Key of the hashtable which contains connection pool data
  */
   public void addConnectionPool(ConnectionPool cpool, String key) {
        ObjectName mbeanObjectName = null;
        try {
            trace.debugMgmt("ESAdministration:addConnectionPool mbeanObjectName = "+domain+":type=cpool_"+key);
            // The "cpool_" prefix keeps pool names distinct from the other MBean types registered
            // under the same key.
            mbeanObjectName = new ObjectName(domain+":type=cpool_"+key);
        } catch (MalformedObjectNameException e) {
			trace.error("ESAdministration:addConnectionPool Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addConnectionPool EXITING...");
        }
        // The table is keyed by the same key passed here, which updatePool and getCPool then look
        // up by shop name.
        cpools.put(key , mbeanObjectName);
        try {
             server.registerMBean(cpool, mbeanObjectName);
        } catch (InstanceAlreadyExistsException iaee) {
        } catch (Exception e) {
			trace.error("ESAdministration:addConnectionPool Could not create the cpool_"+key+" MBean !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addConnectionPool EXITING...");
        }
    }


    /**
   * Method that add ESDataSourceWrapper object to the mbeanserver for admin purpose
   * @param d ESDataSourceWrapper object
   * @param key Key of the hashtable which contains datasources data
   */
   public void addDataSource(DataSourceWrapper d, String key) {
        ObjectName mbeanObjectName = null;
        try {
            trace.debugMgmt("ESAdministration:addDataSource mbeanObjectName = "+domain+":type=ds_"+key);
            // The "ds_" prefix keeps datasource names distinct. updateTrace with "db" also finds
            // this entry by shop name.
            mbeanObjectName = new ObjectName(domain+":type=ds_"+key);
        } catch (MalformedObjectNameException e) {
			trace.error("ESAdministration:addDataSource Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addDataSource EXITING...");
        }
        datasources.put(key , mbeanObjectName);
        try {
             // The cast requires an ESDataSourceWrapper. Another DataSourceWrapper implementation
             // throws ClassCastException, which the generic catch logs.
             server.registerMBean((ESDataSourceWrapper)d, mbeanObjectName);
        } catch (InstanceAlreadyExistsException iaee) {
        } catch (Exception e) {
			trace.error("ESAdministration:addDataSource Could not create the ds_"+key+" MBean !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addDataSource EXITING...");
        }
    }


   /**
  * Method that add ESTrace object to the mbeanserver for admin purpose
  * @param t ESTrace object
  * @param key Key of the hashtable which contains trace object data
  */
    public void addTrace(ESTrace t, String key) {
         ObjectName mbeanObjectName = null;
        try {
            trace.debugMgmt("ESAdministration:addTrace mbeanObjectName = "+domain+":type=trace_"+key);
            // The "trace_" prefix keeps trace names distinct. updateTrace looks the entry up by
            // shop name.
            mbeanObjectName = new ObjectName(domain+":type=trace_"+key);
        } catch (MalformedObjectNameException e) {
			trace.error("ESAdministration:addTrace Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addTrace EXITING...");
        }
        traces.put(key, mbeanObjectName);
        try {
             server.registerMBean(t, mbeanObjectName);
        } catch (InstanceAlreadyExistsException iaee) {
        } catch (Exception e) {
			trace.error("ESAdministration:addTrace Could not create the trace_"+key+" MBean !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addStore EXITING...");
        }
    }


/**
  * Method that add ESCart object to the mbeanserver for admin purpose
  * @param cart ESCart object
  * @param key Key of the hashtable which contains cart object data
  */
    public void addCart(Cart cart, String key) {
         ObjectName mbeanObjectName = null;
        try {
            trace.debugMgmt("ESAdministration:addCart mbeanObjectName = "+domain+":type=cart_"+key);
            // The "cart_" prefix keeps cart names distinct from client names that share the same
            // key.
            mbeanObjectName = new ObjectName(domain+":type=cart_"+key);
        } catch (MalformedObjectNameException e) {
			trace.error("ESAdministration:addCart Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addCart EXITING...");
        }
        carts.put(key, mbeanObjectName);
        try {
             // The cast requires an ESCart. Any other Cart implementation ends up in the generic
             // catch and is only logged.
             server.registerMBean((ESCart)cart, mbeanObjectName);
        } catch (InstanceAlreadyExistsException iaee) {
        } catch (Exception e) {
			trace.error("ESAdministration:addCart Could not create the cart_"+key+" MBean !!!");
            e.printStackTrace();
            trace.error("ESAdministration:addCart EXITING...");
        }
    }

 /**
  * Method that remove ESClient object to the mbeanserver for admin purpose
  * @param c ESClient object
  * @param key Key of the hashtable which contains clients data
  */
    public void removeClient(Client c, String key) {
        ObjectName mbeanObjectName = null;
        try {
            trace.debugMgmt("ESAdministration:remove Client mbeanObjectName = "+domain+":type=client_"+key);
            // The name is rebuilt with exactly the same "client_"+key pattern as in addClient.
            // Otherwise unregisterMBean would not find the MBean that addClient registered.
            mbeanObjectName = new ObjectName(domain+":type=client_"+key);
        } catch (MalformedObjectNameException e) {
            trace.error("ESAdministration:remove Could not remove the MBean ObjectName !!!");
            e.printStackTrace();
            trace.error("ESAdministration:remove EXITING...");
        }

        // Update the statistic object for the client
        ESStat s = (ESStat)stats.get(key);
         // The end date is the removal time, and the last date is the client's last access. Both
         // are stored before the entry is written back.
         if ( (s == null) || (c == null) ) return;
         s.setEndDate(System.currentTimeMillis());
          s.setLastDate(c.getLastaccess());
         // The statistic stays in the stats table after the client is gone, so getStats can still
         // report on removed clients. Removing and then putting the same key leaves a single entry
         // holding the updated object.
         stats.remove(key);
         stats.put(key, s);

        // The client entry is dropped before unregistering. If unregisterMBean fails, the table no
        // longer points at the MBean, but the MBean stays on the server.
        clients.remove(key);
        try {
             server.unregisterMBean(mbeanObjectName);
        } catch (Exception e) {
			trace.error("ESAdministration:remove Could not remove the client_"+key+" MBean !!!");
            e.printStackTrace();
            trace.error("ESAdministration:remove EXITING...");
        }
    }


    /**
     * Method that remove ESStore object to the mbeanserver for admin purpose
     * @param s ESStore object
     * @param key Key of the hashtable which contains shops data
     */
      public void removeStore(ESStore s, String key) {
          /*
           * Must never kill a store
           */
          trace.debugMgmt("ESAdministration: must be never call !!! for the moment");
          // Stores are never unregistered. Their entries in the stores table and their MBeans last
          // for the life of this object.
          trace.debugMgmt("ESAdministration: TBD for the on/off part");
      }


   /**
  * Method for print DataSet object
  */
   public void objectToString(){

   }


  // --------------------- ESDataSet implementation

   /**
  * Tells whether another store is available in the set
  *
  * @exception SQLException if a JDBC problem has been detected
  *
  * @return True if there are more rows in the result set;
  * false if there are no more rows
  */
   public boolean next() throws java.sql.SQLException {
       // next does not advance. Only getTuple consumes an element, so a caller must call getTuple
       // once after each true result.
       return dataAvailable();
   }


   /**
  * Return a boolean flage that say if there is at least one tuple in the Set
  * @exception SQLException
  * @return TRUE if a tuple is available, FALSE other else.
  */
    public boolean dataAvailable() throws java.sql.SQLException{
        // If open was never called, e is null and this throws NullPointerException.
        return e.hasMoreElements();
    }


   /**
  * Return tuple in the set.
  * @return a ESDataTuple containing rows in the set.
  */
   public ESDataTuple getTuple() throws java.sql.SQLException{
        /*
         * return a ESDataTuple with the store attributes and its client ids
         */
        ESSimpleDataTuple t = new ESSimpleDataTuple();
        // This throws NoSuchElementException once the stores are exhausted, so it is to be called
        // only after next or dataAvailable returned true.
        String storename = (String) e.nextElement() ;
        t.put("name",storename);
        ObjectName om = (ObjectName)stores.get(storename);
        try {
            // If reading either attribute fails, the failure is logged and the tuple is returned
            // without shopname and maxclients.
            t.put("shopname",  (String) server.getAttribute(om, "ShopName"));
            t.put("maxclients", ((Integer)server.getAttribute(om, "MaxClients")).toString());
        } catch (Exception ee) {
            trace.error("ESAdministration:getTuple [ShopName] Could not read attributes !!!");
            ee.printStackTrace();
        }
        String clientpool = new String();
        Enumeration en = clients.keys();
        while (en.hasMoreElements()) {
            String key =  (String)en.nextElement();
            // The "__" in the prefix makes "shop" match "shop__7" but not "shop2__7".
            if (key.startsWith(storename+"__")) {
                om = (ObjectName)clients.get(key);
                try {
                    String clientid = (String) server.getAttribute(om, "ClientId");
                    // Each id is followed by a comma, so two clients 7 and 12 give "7,12,". A
                    // store without clients gives an empty string.
                    clientpool = clientpool + clientid +",";
                } catch (Exception ee) {
                    trace.error("ESAdministration:getTuple [ClientId] Could not read attributes !!!");
                    ee.printStackTrace();
                }
            }
        }
        t.put("clientpool", clientpool);
        return t;
    }


   /**
  * Opens the DataSet
  * @exception SQLException
  */
    public void open() throws java.sql.SQLException {
       // The enumeration covers the keys of the stores table, which are shop names. It is a fresh
       // enumeration on each open, and getTuple depends on open having been called first.
       e = null;
        e = stores.keys();
    }


  /**
  * Closes the DataSet
  * @exception SQLException
  */
    public void close() throws java.sql.SQLException {
        // Nothing to do   !!!
    }


 /**
  * Returns TRUE if the persistent object has been modified in memory but wasn't yet saved
  * to the storage.
  * @return TRUE if modified, FALSE otherwise.
  */
    public boolean isTransient(){
        // Nothing to do   !!!
        return false;
    }


 /**
 * Get a specific attributs by name
 * @param name Attributs name
 * @exception SQLException
 */
    public String get(String name) throws SQLException {
        try {
            // The name is matched without regard to case, so "domain" and "Domain" both return the
            // domain. Any other name returns null, and a null name becomes an SQLException.
            if (name.toUpperCase().equals("DOMAIN"))
                return domain;
            return null;
        } catch (Exception ex) {
            trace.error("ESAdministration:get Exception during get Name :");
            throw new SQLException(ex.getMessage());
        }
    }


    /**
     * Get client object
     * @param clientkey client key = shopname__clientid
     * @return client MBean
     */
    public ESClientInstance getClient(String clientkey){
        trace.debugMgmt("ESAdministration:getClient return a ESClientInstance object");
        ObjectName mbeanObjectName = (ObjectName)clients.get(clientkey);
        // An unknown key gives a wrapper around a null ObjectName. This method does not check for
        // that.
        return new ESClientInstance(mbeanObjectName, server);
    }


    /**
     * Get Connection pool object
     * @param shopname shop name
     * @return Connection Pool MBean
     */
    public ESCPoolInstance getCPool(String shopname){
        trace.debugMgmt("ESAdministration:getCPool return a ESCPoolInstance object");
        ObjectName mbeanObjectName = (ObjectName)cpools.get(shopname);
        // The lookup is by the key used in addConnectionPool, which is expected to be the shop
        // name.
        return new ESCPoolInstance(mbeanObjectName, server);
    }


   /**
     * Get data source object
     * @param shopname shop name
     * @return data source MBean
     */
    public ESDataSourceWrapperInstance getDataSource(String shopname){
        trace.debugMgmt("ESAdministration:getDataSource return a ESDataSourceInstance object");
        ObjectName mbeanObjectName = (ObjectName)datasources.get(shopname);
        return new ESDataSourceWrapperInstance(mbeanObjectName, server);
    }


    /**
     * Get Trace object
     * @param shopname shop name
     * @return trace MBean
     */
    public ESTraceInstance getTrace(String shopname){
        trace.debugMgmt("ESAdministration:getTrace return a ESTraceInstance object");
        ObjectName mbeanObjectName = (ObjectName)traces.get(shopname);
        return new ESTraceInstance(mbeanObjectName, server);
    }

      /**
      * Get Cart object
      * @param key key 
      * @return cart MBean
      */
    public ESCartInstance getCart(String key){
        trace.debugMgmt("ESAdministration:getCart return a ESCartInstance object");
        ObjectName mbeanObjectName = (ObjectName)carts.get(key);
        // Cart keys are whatever was passed to addCart, independent of client keys.
        return new ESCartInstance(mbeanObjectName, server);
    }

   /**
      * Get cookie object
      * @param key key
      * @return cookie MBean
      */
   public ESCookieTuple getCookie(String key){
       trace.debugMgmt("ESAdministration:getCookie return a ESCookieTuple object");
       // No method here fills the cookies table, so this lookup finds only entries that were added
       // to the public field directly.
       ObjectName mbeanObjectName = (ObjectName)cookies.get(key);
       return new ESCookieTuple(mbeanObjectName, server);
   }


  /**
  * Method for update the shop status on/off
  * @param shopname Shop name
  * @param value Parameter value
  * @param restart "yes" or "no" to switch the state on/off, "kill" to set it to -1
  */
    public void updateState(String shopname, String value, String restart){
        // Both "yes" and "no" apply the requested value. Any value other than "off" sets the state
        // to 1, and "off" sets it to 0.
        if ((restart.compareTo("no") == 0)||(restart.compareTo("yes") == 0))
            try {
                ObjectName mbeanObjectName = (ObjectName)stores.get(shopname);
                int newvalue = 1;
                if (value.compareTo("off") == 0)
                    newvalue = 0;
                Attribute val1 = new Attribute("State", new Integer(newvalue));
                server.setAttribute(mbeanObjectName, val1);
            } catch (Exception e) {
                trace.error("ESAdministration:updateState problem !!!");
                e.printStackTrace();
            }
         else
            if (restart.compareTo("kill") == 0)
                try {
                    ObjectName mbeanObjectName = (ObjectName)stores.get(shopname);
                    // "kill" sets the state to -1. Any restart value other than "yes", "no" or
                    // "kill" changes nothing, and a null restart throws NullPointerException
                    // before any branch is taken.
                    Attribute val1 = new Attribute("State", new Integer(-1));
                    server.setAttribute(mbeanObjectName, val1);
                } catch (Exception e) {
                    trace.error("ESAdministration:updateState problem !!!");
                    e.printStackTrace();
                }
    }


    /**
      * Get snapshot object
      * @param key key = shopname__clientid
      * @return client MBean
      */
    public ESSnapshotInstance getSnapshot(String key){
        trace.debugMgmt("ESAdministration:getSnapshot return a ESCartInstance object");
        // The snapshot is read through the client's MBean, so the key is the client key, not a
        // shop name.
        ObjectName mbeanObjectName = (ObjectName)clients.get(key);
        return new ESSnapshotInstance(mbeanObjectName, server);
    }


     /**
      * Get cookie object
      * @param key key = shopname__clientid
      * @return client MBean
      */
      public ESCookieInstance getCook(String key){
          trace.debugMgmt("ESAdministration:getCook return a ESCookieTuple object");
          // Unlike getCookie, this reads from the clients table through the client key.
          ObjectName mbeanObjectName = (ObjectName)clients.get(key);
          return new ESCookieInstance(mbeanObjectName, server);
      }

     /**
      * Get ShopConfig object
      * @param key key = shopname
      * @return client MBean
      */
      public ESShopConfigInstance getShopConfig(String key){
          trace.debugMgmt("ESAdministration:getShopConfig return a ESShopConfigInstance object");
          ObjectName mbeanObjectName = (ObjectName)shopConfig.get(key);
          return new ESShopConfigInstance(mbeanObjectName, server);
      }

    /**
     * Get statistics
     * @param key key= clientid
     * @return ESStatInstance instance
     */
     public ESStatInstance getStats(String key){
          trace.debugMgmt("ESAdministration:getStats return a ESStatInstance object");
          // The whole stats table is handed over, so statistics kept for removed clients are
          // reachable as well.
          return new ESStatInstance(stats, key, server);
     }


    /**
      * Get clients hashtable
      * @return clients hashtable
      */
      public Hashtable getClients(){
          // This returns the live table and not a copy, so changes made by the caller affect the
          // lookups used here.
          return clients;
      }

    /**
      * To create an Administration object
      * Create the MBeanServer
      */
     public ESAdministration(){
        // Each instance creates its own MBeanServer, so every MBean registered here is visible
        // only through this object's server field. A second ESAdministration does not see them.
        System.err.println("ESAdministration CREATE the MBeanServer.");

        server = MBeanServerFactory.createMBeanServer();
        // All ObjectNames built by the add and remove methods start with this domain. Names built
        // against another server's domain would not match.
        domain = server.getDefaultDomain();

        // Every table below is filled by an add method before the matching update or get method
        // can find anything. A lookup for an unknown key returns null, and that null is then
        // passed on to the MBeanServer or to the instance wrapper.
        stores = new Hashtable();
        shopConfig = new Hashtable();
        clients = new Hashtable();
        cpools = new Hashtable();
        datasources = new Hashtable();
        traces = new Hashtable();
        carts = new Hashtable();
        cookies = new Hashtable();

        // For the statistics
        stats = new Hashtable();
    }



}
