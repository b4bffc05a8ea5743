/*
 * Reads one shop's configuration over JMX for the data-tuple interface. get turns a field name
 * into an MBean attribute name, fetches that attribute from the MBean server kept by the
 * superclass and returns it as text. Unknown names give null, and any failure in the lookup is
 * logged and rethrown as an SQLException.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;
import java.util.Locale;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ESShopConfigInstance extends ESGenericInstance implements ESDataTuple
  {
    /**
    * Return the value of the attribute name
    */
    public String get ( String name ) throws SQLException
      {
        ESStoreManager.getAdmin().getTrace().debugMgmt("ESShopConfigInstance:get "+name);
        try
          {
            // Upper-casing makes the match case-insensitive: get("url") and get("Url") both become
            // URL and read the JdbcUrl attribute.
            String ename = name.toUpperCase();
            if ( ename.equals("USER") ) return (String)server.getAttribute(mbeanObjectName,"JdbcUser");
            if ( ename.equals("PASSWORD") ) return (String)server.getAttribute(mbeanObjectName,"JdbcPassword");
            if ( ename.equals("JDBCDRIVERCLASS") ) return (String)server.getAttribute(mbeanObjectName,"JdbcDriverClass");
            if ( ename.equals("CARTCLASS") ) return (String)server.getAttribute(mbeanObjectName,"CartClass");
            if ( ename.equals("CONNECTIONPOOLCLASS") ) return (String)server.getAttribute(mbeanObjectName,"ConnectionPoolClass");
            if ( ename.equals("URL") ) return (String)server.getAttribute(mbeanObjectName,"JdbcUrl");
            // GC is a Boolean attribute, so it is cast and printed as true or false; a null value
            // would throw here and be handled by the catch below.
            if ( ename.equals("GC") ) return ((Boolean)server.getAttribute(mbeanObjectName,"GC")).toString();
            if ( ename.equals("ROOTDIR") ) return (String)server.getAttribute(mbeanObjectName,"RootDir");
            if ( ename.equals("DOCDIR") ) return (String)server.getAttribute(mbeanObjectName,"DocDir");
            if ( ename.equals("CURRENCY") ) return (String)server.getAttribute(mbeanObjectName,"Currency");
            // Locale.toString joins language and country with an underscore, for example fr_FR.
            if ( ename.equals("LOCALE") ) return ((Locale)server.getAttribute(mbeanObjectName,"Locale")).toString();
            if ( ename.equals("TIMEOUT") ) return ((Integer)server.getAttribute(mbeanObjectName,"Timeout")).toString();    
            if ( ename.equals("OFFTMPL") ) return (String)server.getAttribute(mbeanObjectName,"Offtmpl");    
            if ( ename.equals("COLOR1") ) return (String)server.getAttribute(mbeanObjectName,"Color1");    
            if ( ename.equals("COLOR2") ) return (String)server.getAttribute(mbeanObjectName,"Color2");    
            if ( ename.equals("MBEANSERVER") ) return (String)server.getAttribute(mbeanObjectName,"Mbeanserver");  
            if ( ename.equals("APPLICATIONCOLOR") ) return (String)server.getAttribute(mbeanObjectName,"Applicationcolor");  
            if ( ename.equals("PROPERTIESCOLOR") ) return (String)server.getAttribute(mbeanObjectName,"Propertiescolor");
            if ( ename.equals("BGCOLOR") ) return (String)server.getAttribute(mbeanObjectName,"Bgcolor");
            // An unmatched name is not an error; the caller gets null.
            return null;
          }
        catch(Exception e)
          {
            // Only the message is carried into the SQLException, so the full exception with its
            // stack is logged here first.
            ESStoreManager.getAdmin().getTrace().error("ESShopConfigInstance:get Exception during get Name :"+name,e);
            throw new SQLException(e.getMessage());
          }
      }

    /**
     * The superclass keeps the object name and server that get reads as mbeanObjectName and
     * server.
     */
    public ESShopConfigInstance(ObjectName objectName,MBeanServer mbeanServer) { super(objectName,mbeanServer); }
  }
