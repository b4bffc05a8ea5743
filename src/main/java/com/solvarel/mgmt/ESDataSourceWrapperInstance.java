/*
 * Reports the configuration of a data-source wrapper MBean as Strings, looked up by upper-cased
 * field name through the ESDataTuple get method. Pool sizes, multiplex and check level come back
 * as Integer text and the debug flag as Boolean text, and any lookup or cast failure is logged and
 * rethrown as an SQLException.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ESDataTuple;

import java.io.PrintWriter;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Implement the management interface for the ESDataSourceWrapper class.
 */
public class ESDataSourceWrapperInstance 
         extends ESGenericInstance 
         implements ESDataTuple {
  
  public String get(String nm) throws java.sql.SQLException {
    ESStoreManager.getAdmin().getTrace().debugMgmt("ESDataSourceWrapperInstance:get " + nm);
    try {
      String fld = nm.toUpperCase();
      // MINCONN, MAXCONN, CHECKLEVEL and TESTSTMT map onto the differently named attributes
      // MinCon, MaxCon, CheckLevelObject and JdbcTestStmt.
      if (fld.equals("DATASOURCENAME")) {
        return (String)server.getAttribute(mbeanObjectName,"DataSourceName");
      } else if (fld.equals("MINCONN")) {
        return ((Integer) server.getAttribute(mbeanObjectName,"MinCon")).toString();
      } else if (fld.equals("MAXCONN")) {
        return ((Integer) server.getAttribute(mbeanObjectName,"MaxCon")).toString();
      } else if (fld.equals("MULTIPLEX")) {
        return ((Integer) server.getAttribute(mbeanObjectName,"Multiplex")).toString();
      } else if (fld.equals("LOGWRITER")) {
        // Gives the PrintWriter's own toString text, not anything written to it; a null writer
        // throws and ends up as an SQLException.
        return ((PrintWriter) server.getAttribute(mbeanObjectName,"LogWriter")).toString();
      } else if (fld.equals("DEBUG")) {
        return ((Boolean) server.getAttribute(mbeanObjectName,"Debug")).toString();
      } else if (fld.equals("USER")) {
        // Calling toString on these String attributes means a null USER, PASSWORD or URL raises an
        // exception instead of returning null, unlike DATASOURCENAME and TESTSTMT.
        return ((String) server.getAttribute(mbeanObjectName,"User")).toString();
      } else if (fld.equals("PASSWORD")) {
        return ((String) server.getAttribute(mbeanObjectName,"Password")).toString();
      } else if (fld.equals("URL")) {
        return ((String) server.getAttribute(mbeanObjectName,"Url")).toString();
      } else if (fld.equals("CHECKLEVEL")) {
        return ((Integer) server.getAttribute(mbeanObjectName,"CheckLevelObject")).toString();
      } else if (fld.equals("TESTSTMT")) {
        return (String) server.getAttribute(mbeanObjectName,"JdbcTestStmt");
      } else {
          return null;
      }
    } catch (Exception e) {
         ESStoreManager.getAdmin().getTrace().error("ESDataSourceWrapperInstance:get Exception during get Name :" + nm,e);
         throw new java.sql.SQLException(e.getMessage());
    }
  }
  public ESDataSourceWrapperInstance(ObjectName monitor,MBeanServer server) {
    super(monitor,server);
  }
}
