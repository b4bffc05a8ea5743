/*
 * Stores fields in a Hashtable made by the constructor. put accepts any object, but get casts to
 * String, so only String values read back.
 */
package com.solvarel.util;

import java.sql.SQLException;
import java.util.Hashtable;

/**
* simple in-memory implementation of a data tuple
*
* @see ESDataTuple
*/
public class ESSimpleDataTuple implements ESDataTuple {
    Hashtable cache_ = null;

    public String get(String field)
        throws SQLException
    {
        return (String) cache_.get(field);
    }

    public void put(String key, Object value)
    {
        cache_.put(key, value);
    }
    
    public ESSimpleDataTuple() throws SQLException {
        cache_ = new Hashtable();
    }
}
