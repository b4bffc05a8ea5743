/*
 * Presents a JDBC result set as an ESDataSet by reading one row ahead. The constructor records the
 * table name of the first column and moves to the first row, so the first next call only reports
 * that row and later calls advance the cursor. Once no row is left, next stops calling the result
 * set. getTuple returns a view of the current row, and close closes the result set and drops the
 * reference.
 */
package com.solvarel.db;

import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

//*****************************************************************
//*****************************************************************
// A DBSet based on Result sets
//*****************************************************************
//*****************************************************************
public class ESDBDataSet implements ESDataSet
{
  //************************************************************************
  //************************************************************************
  // Members
  //************************************************************************
  //************************************************************************
  String                table_               = null;
  ResultSet             rset_                = null;
  boolean               first_               = true;
  boolean               hasresults_          = false;
  /**
   * Passed on to every tuple to switch on per-column caching.
   */
  boolean               cacheRS_             = false;

  //************************************************************************
  //************************************************************************
  // Initializations
  //************************************************************************
  //************************************************************************

  public ESDBDataSet (ResultSet rs, boolean cacheRS) throws SQLException
  {
    rset_ = rs;

    ResultSetMetaData rsmd = rset_.getMetaData();
    if (rsmd != null)
    {
      table_ = rsmd.getTableName(1);
    }

    // Position on the first row right away
    try
    {
      // A failure while moving marks the set as empty before the exception is passed on.
      hasresults_ = rset_.next();
    }
    catch (Exception e)
    {
      hasresults_ = false;
      throw e;
    }
    
    cacheRS_ = cacheRS;
  }

  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************

  public void open () throws SQLException
  {
  }

  //***************************************************************
  //***************************************************************
  // ESDataset implementation
  //***************************************************************
  //***************************************************************

  public ResultSet getResultSet(){
	 return rset_;   
  }     

  /**
   * For two rows, the constructor lands on row 1 and the first next returns true while still on
   * row 1. The second next moves to row 2 and returns true, and the third returns false. For an
   * empty set, the first next returns false.
   */
  public boolean next () throws SQLException
  {
    // The first row was already fetched by the constructor
    if (first_)
    {
      first_ = false;
    }
    else
    {
      try
      {
        if (hasresults_) hasresults_ = rset_.next();
      }
      catch (Exception e)
      {
        hasresults_ = false;
        throw e;
      }
    }

    return (hasresults_);
  }

  public boolean dataAvailable () throws SQLException
  {
    return (hasresults_);
  }

  public ESDataTuple getTuple () throws SQLException
  {
    // Each call wraps the same result set, so an uncached tuple reads whichever row the set is on
    // when a value is asked for.
    return (new ESDBDataTuple(rset_, cacheRS_));
  }

  public void close () throws SQLException
  {
    if (rset_ != null)
    {
      rset_.close();
    }

    rset_ = null;

	// Only a request to the JVM to run garbage collection.
	Runtime.getRuntime().gc();
  }
	
  public boolean isTransient() {
return true;
}

}
