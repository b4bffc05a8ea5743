/*
 * Wraps an open ResultSet of affiliate rows. next advances the cursor and builds an ESAffiliate
 * from the current row, returning null when no rows are left. close releases the ResultSet.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESAffiliateList extends ESObject 
{
  ESClient session_;
  ResultSet rs_;

  /**
   * get next affiliate
   */
  public ESAffiliate next() throws SQLException
  {
    if (rs_.next()) 
      return new ESAffiliate(session_,rs_);
    else
      return null;
  }

  /** 
   * close the ResultSet
   */
  public void close() throws SQLException
  {
    rs_.close();
  }

  protected ESAffiliateList(ESClient session,ResultSet rs)
  {
    trace = session.trace;
    session_ = session;
    rs_ = rs; 
  }
}
