package com.solvarel.esapi;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * <h1>HashDataObject class for storing temporary data to be used by a tag element.</h1>
 */
public class HashDataObject implements DataObject
{
    Hashtable t_ = null;
   
    public HashDataObject()
    {
    }
    
    public HashDataObject(Hashtable t)
    {
        t_ = t;
    }
       
    /** 
     * Add a key value pair to the Hash storage.
     * @param key The key to the value
     * @param value The value associated to the key. It may be anything; 
     * <code>get</code> returns its toString() value.
     */
    public void put(String key, Object value)
    {
        // Storage is created on the first put, so an object built with the no-argument constructor
        // keeps t_ null until then.
        if(t_ == null)
            t_ = new Hashtable();
        // Hashtable rejects a null key or value with a NullPointerException, so callers must not
        // pass either.
        t_.put(key,  value);
    }
    
    public String get (String key) throws SQLException
    {
        // With no storage yet, every key reads as absent.
        if(t_ == null)
            return null;
        Object value = t_.get(key);
        if(value == null)
            return null;
        else
            return value.toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString ()
    {
		return (t_ == null ? null : t_.toString());
    }
}
