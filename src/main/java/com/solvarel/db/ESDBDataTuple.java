/*
 * Reads column values by name from the current row of a result set. With caching on, the first
 * non-null string read for each column is stored under its upper-cased name. Later calls return
 * that stored value, even after the result set has moved. Without caching, every call reads the
 * result set again.
 */
package com.solvarel.db;

import com.solvarel.util.ESDataTuple;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

//*****************************************************************
//*****************************************************************
// !A data tuple backed by the current row of a result set
//*****************************************************************
//*****************************************************************
public class ESDBDataTuple implements ESDataTuple
{
  //************************************************************************
  //************************************************************************
  // Members
  //************************************************************************
  //************************************************************************
  ResultSet             rset_                = null;
  boolean               cacheRS_             = false;
  Hashtable             cache_               = null;

  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************
  public String get (String colname) throws SQLException
  {
    String sv = null;

    // Cached values are keyed by the upper-cased column name
    if (cacheRS_)
    {
      // Names that differ only in case share an entry, so get("Name") after get("NAME") returns
      // the cached value.
      sv = (String)cache_.get (colname.toUpperCase());

      if (sv == null)
      {
        sv = rset_.getString (colname);
        // SQL NULL is not cached, so such a column is read from the result set on every call.
        if (sv != null)
        {
          cache_.put (colname.toUpperCase(), sv);
        }
      }
    }
    else
    {
      sv = rset_.getString (colname);
    }
    
    return (sv);
  }

  //************************************************************************
  //************************************************************************
  // Initializations
  //************************************************************************
  //************************************************************************

  public ESDBDataTuple (ResultSet rs, boolean cacheRS) throws SQLException
  {
    rset_    = rs;
    cacheRS_ = cacheRS;

    if (cacheRS_)
    {
      cache_ = new Hashtable();
    }
  }
}
