package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESSimpleDataTuple;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Data set over the MBean's "Param" Hashtable, yielding one tuple per entry with "key" and
 * "value".
 */
public class ESSnapshotInstance extends ESGenericInstance implements ESDataSet {

    Hashtable cache_=null;
    /**
     * Keys are collected once, at construction, in Hashtable enumeration order, which is not
     * sorted.
     */
    Vector keys = new Vector();
    /**
     * The cursor starts at 0, so open() must be called before iterating. Otherwise the first
     * next() moves to index 1 and skips the first key.
     */
    int i=0;
    
    public void objectToString() {}
    /**
    * Move forward to the next entry.
    * @returns true if data is available
    * @exception SQLException if there is a SQL error
    */
    public boolean next() throws SQLException
        {
        return (dataAvailable());
        }
        
    /**
    * Move forward to the next entry.
    * @returns true if data is available
    * @exception SQLException if there is a SQL error
    */
    public boolean dataAvailable() throws SQLException
        {
        // The cursor advances before the bounds test. After open() sets it to -1, the first call
        // lands on index 0.
        i++;
        if ( i < keys.size() ) return true;
        else return false;
        }

    public ESDataTuple getTuple() throws SQLException
        {
        ESSimpleDataTuple tuple = new ESSimpleDataTuple();
        tuple.put("key",keys.get(i));
        tuple.put("value",cache_.get(keys.get(i)));
        return (tuple);
        }

    /**
    * Open the data set, resetting the position before the first entry.
    * @returns void
    * @exception SQLException if there is a SQL error
    */
    public void open() throws SQLException
        {
        // -1 places the cursor before the first key.
        i=-1;
        }
        
    /**
    * Close the data set. Nothing to release.
    * @returns void
    * @exception SQLException if there is a SQL error
    */
    public void close() throws SQLException
        {
        }
        
   /**
    * Get the status of the data set.
    * A RAM data set is not transient and has to keep its position after a close (in order to be cursored back).
    * @returns true if the data set is transient (doesn't have its state after closing)
    */
    public boolean isTransient()
        {
        return false;
        }
         
    public ESSnapshotInstance(ObjectName objectName,MBeanServer mbeanServer) 
    { 
        super(objectName,mbeanServer); 
        try
          {
            // If the attribute read fails, the error is logged and cache_ stays null with no keys,
            // so the data set is simply empty.
            cache_=(Hashtable)mbeanServer.getAttribute(objectName,"Param");
            Enumeration enumeration= cache_.keys();
            // Each key is cast to String. A non-String key throws, and only the keys added before
            // it are kept.
            while (enumeration.hasMoreElements())
                   keys.add((String)enumeration.nextElement());
          }
        catch(Exception e)
          {
                                ESStoreManager.getAdmin().getTrace().error("ESSnapshotInstance:get Exception during get Name : Param", e);
        }

    }

              
}
