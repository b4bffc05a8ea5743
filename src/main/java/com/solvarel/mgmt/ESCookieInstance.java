/*
 * Presents the entries of a cookie's info table as a row set of key/value tuples. The constructor
 * copies the table and its keys once, open rewinds an index cursor, next advances it, and getTuple
 * reads the row it points at.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESCookie;
import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESSimpleDataTuple;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Implement the management interface to view the item of the ESCookie object.
 */
public class ESCookieInstance extends ESGenericInstance implements ESDataSet {

  Hashtable cache_ = null;
  Vector keys = new Vector();
  /**
   * Cursor into keys; open sets it to -1 so the first next moves to index 0. With two keys, next
   * returns true at 0 and 1 and false at 2.
   */
  int i = 0;
  public void objectToString() {}

  public boolean next() throws java.sql.SQLException {
    return dataAvailable();
  }

  public boolean dataAvailable() throws java.sql.SQLException {
    // Each call moves the cursor, so dataAvailable advances rows just as next does.
    i++;
    if (i < keys.size()) return true;
    return false;
  }

  public ESDataTuple getTuple() throws java.sql.SQLException {
    ESSimpleDataTuple t=new ESSimpleDataTuple();
    t.put("key",keys.get(i));
    t.put("value",cache_.get(keys.get(i)));

    return t;
  }

  public void open() throws java.sql.SQLException {
     i=-1;
  }

  public void close() throws java.sql.SQLException {
  }

  public boolean isTransient() {
    return false;
  }

  public ESCookieInstance(ObjectName monitor,MBeanServer server) {
    super(monitor,server);
    try {
      cache_ = ((ESCookie)server.getAttribute(monitor, "Cookie")).getInfo();
      for (Enumeration e=cache_.keys();e.hasMoreElements();){
           keys.add((String)e.nextElement());
       }
     } catch (Exception e) {
       ESStoreManager.getAdmin().getTrace().error("ESCookieInstance:get Exception during get Name : Param", e);
    }
  }
}
