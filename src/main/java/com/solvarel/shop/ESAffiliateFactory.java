package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESAffiliateFactory extends ESObject 
{
  ESClient session_;

  /**
   * Synchronized, and newAffiliate holds the same lock until its insert, so two callers cannot both
   * probe and pick the same free id; this only covers ids made through this class in the same JVM.
   */
  protected synchronized static String makeId(ESClient session,String prefix) throws SQLException
  {
    boolean found = true;
    int i = 1;

    // Queries until no row holds the candidate. The counter is never incremented, so each clash
    // appends "1": "shop", then "shop1", then "shop11".
    while (found) {
      ESDbMapper dbmapper = session.getDbMapper();
      String field = dbmapper.getField("EAffiliate","AffId");
      String table = dbmapper.getTable("EAffiliate");

      ResultSet rs = session.queryDB("SELECT "+field+" FROM "+table+" WHERE "+field+"='"+escapeSql(prefix)+"'");
      if(found = rs.next())
        prefix += i;
      rs.close();
    }
    return prefix;
  }

  /**
   * Doubles single quotes so the value can be used inside an SQL string literal.
   */
  private static String escapeSql(String value)
  {
    return (value == null) ? null : value.replace("'","''");
  }

  /**
   * read the affiliate in the DB
   */
  public ESAffiliate getAffiliate(String affid) throws SQLException
  {
    ESAffiliate aff;

    // Returns null when no row matches; only the first matching row is read.
    ResultSet rs = session_.queryDB("SELECT * from EAffiliate WHERE AffId='"+escapeSql(affid)+"'");
    if (!rs.next()) {
      rs.close();
      return null;
    }
    aff = new ESAffiliate(session_,rs);
    rs.close();
    return aff;
  }

  /**
   * list DB affiliate entries
   */
  public ESAffiliateList listAffiliates(String query) throws SQLException
  {
    // The query argument is appended as a raw WHERE clause with no escaping, so callers must build
    // it themselves; null lists every row.
    StringBuffer querybuf = new StringBuffer("SELECT * FROM EAffiliate");

    if (query != null)
      querybuf.append(" WHERE "+query);

    ResultSet rs = session_.queryDB(querybuf.toString());
    // The caller owns the returned list and must close it to release the result set.
    return new ESAffiliateList(session_,rs);
  }

  /**
   * create and insert an affiliate in the DB
   */
  public ESAffiliate newAffiliate(ESServletRequest request) throws SQLException
  {
    ESAffiliate affiliate;
    String affid;

    try {
      // A null result set gives an empty row to fill from the request.
      affiliate = new ESAffiliate(session_,null);
      affiliate.setFromRequest(request);
      // The id comes from the AffId parameter, else Name, made unique via makeId; with neither,
      // ESStore.makeId supplies one.
      if((affid = request.getParameter("AffId")) == null)
        affid = request.getParameter("Name");
      synchronized(ESAffiliateFactory.class) {
        if(affid != null)
          affid = ESAffiliateFactory.makeId(session_,affid);
        else
          affid = ESStore.makeId(null,true);
        affiliate.set("AffId",affid);
        // Every new affiliate starts with zero miles.
        affiliate.set("Miles","0");
        affiliate.insert();
      }
    } catch(SQLException e) {
      trace.error("ESAffiliateFactory:newAffiliate updateDB exception :",e);
      throw e;
    } catch(Exception e) {
      trace.error("ESAffiliateFactory:newAffiliate catch all exception :",e);
      // Non-SQL failures are rewrapped so callers handle a single exception type; only the message
      // is kept.
      throw new SQLException(e.getMessage());
    } 
    return affiliate;
  }

  /**
   * delete a DB affiliate entry
   */
  public void deleteAffiliate(String affid) throws SQLException
  {
    session_.updateDB("DELETE FROM EAffiliate WHERE AffId='"+escapeSql(affid)+"'");
  }

  public ESAffiliateFactory(ESClient session)
  {
    trace = session.trace;
    session_ = session;
  }
}
