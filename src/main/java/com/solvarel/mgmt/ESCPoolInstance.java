/*
 * Exposes selected attributes of a connection-pool MBean through the ESDataTuple get interface,
 * turning each value into a String. The inherited server and mbeanObjectName fields select which
 * MBean is read, and every failure surfaces as an SQLException.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;
import com.solvarel.db.ESDataSourceWrapper;
import com.solvarel.util.ESDataTuple;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.enhydra.jdbc.pool.StandardPoolDataSource;

/**
 * Implement the management interface for the ESCPool class.
 */
public class ESCPoolInstance extends ESGenericInstance implements ESDataTuple {

  public String get(String nm) throws java.sql.SQLException {
    ESStoreManager.getAdmin().getTrace().debugMgmt("ESCPoolInstance:get " + nm);
    try {
      // Matching ignores letter case: "countConn" and "COUNTCONN" both reach the pool count
      // branch, and names outside the list return null.
      String fld = nm.toUpperCase();
      if (fld.equals("RECONNECT")) {
        return ((Boolean) server.getAttribute(mbeanObjectName,"Reconnect_on_err")).toString();
      } else if (fld.equals("NEW")) {
          return ((Boolean) server.getAttribute(mbeanObjectName,"New")).toString();
      } else if (fld.equals("QRYATTEMPTS")) {
          return ((Integer) server.getAttribute(mbeanObjectName,"Qryattempts")).toString();
      } else if (fld.equals("COUNTCONN")) {
        // The DataSource attribute must be an ESDataSourceWrapper around a StandardPoolDataSource,
        // or the casts throw and the catch below reports it.
        ESDataSourceWrapper dsw =
          (ESDataSourceWrapper) server.getAttribute(mbeanObjectName,"DataSource");
        StandardPoolDataSource ds = (StandardPoolDataSource)dsw.getDataSource();
        return new Integer(ds.pool.getLockedObjectCount()).toString();
      } else {
        return null;
      }
    } catch (Exception e) {
      ESStoreManager.getAdmin().getTrace().error("ESCPoolInstance:get Exception during get Name :" + nm);
      throw new java.sql.SQLException(e.getMessage());
    }
  }

  public ESCPoolInstance(ObjectName monitor,MBeanServer server) {
   super(monitor,server);
  }
}
