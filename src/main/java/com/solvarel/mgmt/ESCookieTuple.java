/*
 * Walks the Info table of a cookie MBean and returns one single-entry tuple per key, in which the
 * key itself is the field name. open creates the key enumeration, next and dataAvailable only test
 * it, and getTuple is what consumes the next key.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESSimpleDataTuple;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Implement the management interface to view the item of the ESCookie object.
 */
public class ESCookieTuple extends ESGenericInstance implements ESDataSet {

  public Enumeration e;
  public Hashtable info;

  public ESDataTuple getTuple() throws java.sql.SQLException {
    // Throws when the enumeration is exhausted, so the caller should check next before each
    // getTuple; calling next alone never moves forward.
    if(!dataAvailable())
      throw new java.sql.SQLException("ESAdministration:getTuple No more data available");

    ESSimpleDataTuple t=new ESSimpleDataTuple();
    String key = (String)e.nextElement();
    t.put(key, info.get(key));

    return t;
  }
  public void objectToString() {}

  public boolean next() throws java.sql.SQLException {
    return dataAvailable();
  }
  public boolean dataAvailable() throws java.sql.SQLException {
    return e.hasMoreElements();
  }
  public void open() throws java.sql.SQLException {
    // open must run before next or getTuple, since the enumeration field starts out null; calling
    // it again starts a fresh pass over the keys.
    e = info.keys();
    ESStoreManager.getAdmin().getTrace().debugMgmt("ESCookieTuple:open size=<"+ info.size()+ ">");
  }
  public void close() throws java.sql.SQLException {
    e = null;
  }
  public boolean isTransient() {
    return true;
  }
  public ESCookieTuple(ObjectName monitor, MBeanServer server) {
    super(monitor,server);
    try {
      info = (Hashtable) server.getAttribute(monitor, "Info");
     } catch (Exception e) {
       ESStoreManager.getAdmin().getTrace().error("ESCookieTuple:get Exception during get Info ",e);
    }
  }
}
