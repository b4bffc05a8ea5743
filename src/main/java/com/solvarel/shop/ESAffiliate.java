/*
 * Represents one row of the EAffiliate table, loaded from a ResultSet by the protected
 * constructor. addMiles credits the Miles column using the shop.affiliates.factor setting, and
 * saveChanges writes the row back, selecting it by its AffId with single quotes doubled.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESAffiliate extends ESDbObject 
{
  public void addMiles(double miles) throws SQLException
  {
    String factor;
    double factorValue;
    factor = session_.getShopConfiguration().get("shop.affiliates.factor");
    if(factor == null)
      factorValue = 1;
    else {
      try {
        factorValue = (Double.valueOf(factor)).doubleValue();
      } catch(Exception e) {
        trace.error("ESAffiliate:addMiles Double exception",e);
        factorValue = 1;
      }
    }
    // A missing or unparsable factor counts as 1. The scaled amount is floored before it is added,
    // so factor 1.5 and 3 miles give 4.5, which becomes 4.
    this.set("Miles",this.getDouble("Miles")+Math.floor(factorValue*miles));
  }

  public void saveChanges() throws SQLException
  {
    this.saveChanges("AffId='"+escapeSql(this.get("AffId"))+"'");
  }

  /**
   * Doubles single quotes so the value can be used inside an SQL string literal.
   */
  private static String escapeSql(String value)
  {
    return (value == null) ? null : value.replace("'","''");
  }

  protected ESAffiliate(ESClient session,ResultSet rs) throws SQLException
  {
    super(session,"EAffiliate",rs);
    this.trace = session.trace;
  }

}
