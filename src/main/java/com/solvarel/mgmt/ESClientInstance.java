/*
 * Maps client field names, compared after upper-casing, onto attributes of a client MBean and
 * returns each as a String. Timeout and last access are Long values, the flags are Boolean,
 * attempt counts are Integer and the two SQL encoding settings are plain Strings; unknown names
 * yield null.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ESDataTuple;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Implement the management interface for the ESClient class.
 */

public class ESClientInstance extends ESGenericInstance implements ESDataTuple {

  public String get(String nm) throws java.sql.SQLException {
    ESStoreManager.getAdmin().getTrace().debugMgmt("ESClientInstance:get " + nm);
    try {
      String fld = nm.toUpperCase();
      // TIMEOUT and ADMINISTRATOR differ from their attribute names Timeoutmillis and Adm, so
      // callers must use the field names listed here, not the MBean attribute names.
      if (fld.equals("TIMEOUT")) {
          return ((Long) server.getAttribute(mbeanObjectName,"Timeoutmillis")).toString();
      } else if (fld.equals("LASTACCESS")) {
          return ((Long) server.getAttribute(mbeanObjectName,"Lastaccess")).toString();
      } else if (fld.equals("ADMINISTRATOR")) {
          return ((Boolean) server.getAttribute(mbeanObjectName,"Adm")).toString();
      } else if (fld.equals("SQLENCODESEP")) {
          return (String) server.getAttribute(mbeanObjectName,"Sqlencodesep");
      } else if (fld.equals("SQLENCODERULES")) {
          return (String) server.getAttribute(mbeanObjectName,"Sqlencoderules");
      } else if (fld.equals("RECONNECT")) {
          return ((Boolean) server.getAttribute(mbeanObjectName,"Reconnect_on_err")).toString();
      } else if (fld.equals("QRYATTEMPTS")) {
          return ((Integer) server.getAttribute(mbeanObjectName,"Qryattempts")).toString();
      } else if (fld.equals("LICENSED")) {
          return ((Boolean) server.getAttribute(mbeanObjectName,"Licensed")).toString();
      } else if (fld.equals("NOCOMMENT")) {
          return ((Boolean) server.getAttribute(mbeanObjectName,"Nocomment")).toString();
      } else {
        return null;
      }
    } catch (Exception e) {
      // Any failure, including a wrong attribute type or a missing MBean, is logged with its cause
      // and rethrown as an SQLException carrying only the message.
      ESStoreManager.getAdmin().getTrace().error("ESClientInstance:get Exception during get Name :" + nm,e);
      throw new java.sql.SQLException(e.getMessage());
    }
  }
  public ESClientInstance(ObjectName monitor, MBeanServer server) {
   super(monitor,server);
  }
}
