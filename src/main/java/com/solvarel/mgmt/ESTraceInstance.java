/*
 * Reads the trace settings over JMX for the data-tuple interface. get maps a case-insensitive
 * field name to one MBean attribute on the server and object name kept by the superclass, and
 * returns it as text. Most fields are per-area Boolean debug switches printed as true or false.
 * Prefix and Out come back as strings and Output as its buffered text. Unknown names give null,
 * and any lookup or cast failure is logged and rethrown as an SQLException.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ESDataTuple;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ESTraceInstance extends ESGenericInstance implements ESDataTuple
  {
    /**
    * Return the value of the attribute name
    */
    public String get ( String name ) throws SQLException
      {
        ESStoreManager.getAdmin().getTrace().debugMgmt("ESTraceInstance:get "+name);
        try
          {
            // Upper-casing lets get("pool") and get("Pool") both reach the DebugPool switch.
            String ename = name.toUpperCase();
            if ( ename.equals("PREFIX") ) return (String)server.getAttribute(mbeanObjectName,"Prefix");
            // PrintWriter keeps Object's toString, so this yields the writer's class name and hash
            // code, not anything it has written.
            if ( ename.equals("LOGWRITER") ) return ((PrintWriter)server.getAttribute(mbeanObjectName,"LogWriter")).toString();
            if ( ename.equals("SERVLET") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugServlet")).toString();
            if ( ename.equals("CLIENT") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugClient")).toString();
            if ( ename.equals("STORE") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugStore")).toString();
            if ( ename.equals("PRODUCT") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugProduct")).toString();
            if ( ename.equals("ORDER") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugOrder")).toString();
            if ( ename.equals("DEPARTMENT") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugDepartment")).toString();
            if ( ename.equals("CUSTOMER") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugCustomer")).toString();
            if ( ename.equals("CART") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugCart")).toString();
            if ( ename.equals("PAY") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugPay")).toString();
            if ( ename.equals("DYN") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugDyn")).toString();
            if ( ename.equals("BULK") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugBulk")).toString();
            if ( ename.equals("DB") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugDb")).toString();
            if ( ename.equals("POOL") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugPool")).toString();
            if ( ename.equals("TIMER") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugTimer")).toString();
            // The field name CONSOLE reads the DebugMgmt attribute, which is the switch behind the
            // debugMgmt calls in these classes.
            if ( ename.equals("CONSOLE") ) return ((Boolean)server.getAttribute(mbeanObjectName,"DebugMgmt")).toString();
            if ( ename.equals("VERBOSE") ) return ((Boolean)server.getAttribute(mbeanObjectName,"Verbose")).toString();
            if ( ename.equals("HEADER") ) return ((Boolean)server.getAttribute(mbeanObjectName,"Header")).toString();
            if ( ename.equals("OUT") ) return (String)server.getAttribute(mbeanObjectName,"Out");
            // The attribute is a StringBuffer, and its toString returns the characters it holds at
            // the moment of the call.
            if ( ename.equals("OUTPUT") ) return ((StringBuffer)server.getAttribute(mbeanObjectName,"Output")).toString();
            // An unmatched name is not an error; the caller gets null.
            return null;
          }
        catch(Exception e)
          {
            // Only the message is carried into the SQLException, so the full exception is logged
            // here first.
            ESStoreManager.getAdmin().getTrace().error("ESTraceInstance:get Exception during get Name :"+name,e);
            throw new SQLException(e.getMessage());
          }
      }

    /**
     * The superclass stores the object name and server that get uses.
     */
    public ESTraceInstance(ObjectName objectName,MBeanServer mbeanServer) { super(objectName,mbeanServer); }
  }
