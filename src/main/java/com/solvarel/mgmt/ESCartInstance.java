/*
 * Reads shopping-cart attributes from an MBean by upper-cased field name and returns them as
 * Strings for the ESDataTuple interface. Text attributes such as the zones, shipping mode and
 * discount code are passed through unchanged, while prices, tax, shipping cost, discount and item
 * count are converted with toString.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ESDataTuple;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Implement the management interface for the ESShoppingCart class.
 */

public class ESCartInstance extends ESGenericInstance implements ESDataTuple {

  public String get(String nm) throws java.sql.SQLException {
    ESStoreManager.getAdmin().getTrace().debugMgmt("ESCartInstance:get " + nm);
    try {
      // Upper-casing first means "taxZone", "TaxZone" and "TAXZONE" all select the TaxZone
      // attribute.
      String fld = nm.toUpperCase();
      if (fld.equals("TAXZONE")) {
        return (String)server.getAttribute(mbeanObjectName,"TaxZone"); 
      } else if (fld.equals("SHIPPINGZONE")) {
        return (String)server.getAttribute(mbeanObjectName,"ShippingZone");
      } else if (fld.equals("SHIPPINGMODE")) {
        return (String)server.getAttribute(mbeanObjectName,"ShippingMode");
      } else if (fld.equals("INTERNETSECUREPSTRING")) {
        return (String)server.getAttribute(mbeanObjectName,"InternetSecurePString");
      } else if (fld.equals("BASEPRICE")) {
          // A null numeric attribute makes the toString call throw, which the catch turns into an
          // SQLException, whereas a null String attribute is simply returned as null.
          return ((Double) server.getAttribute(mbeanObjectName,"BasePrice")).toString();
      } else if (fld.equals("TOTALPRICE")) {
          return ((Double) server.getAttribute(mbeanObjectName,"TotalPrice")).toString();
      } else if (fld.equals("TAX")) {
          return ((Double) server.getAttribute(mbeanObjectName,"Tax")).toString();
      } else if (fld.equals("SHIPPINGCOST")) {
          return ((Double) server.getAttribute(mbeanObjectName,"ShippingCost")).toString();
      } else if (fld.equals("DISCOUNT")) {
          return ((Double) server.getAttribute(mbeanObjectName,"Discount")).toString();
      } else if (fld.equals("DISCOUNTCODE")) {
          return (String) server.getAttribute(mbeanObjectName,"DiscountCode");
      } else if (fld.equals("ITEMCOUNT")) {
          return ((Integer) server.getAttribute(mbeanObjectName,"ItemCount")).toString();
      } else {
        return null;
      }
    } catch (Exception e) {
      // Logs the failing field name and cause before rethrowing; only the original message is
      // carried into the SQLException, not the cause itself.
      ESStoreManager.getAdmin().getTrace().error("ESCartInstance:get Exception during get Name :" + nm,e);
      throw new java.sql.SQLException(e.getMessage());
    }
  }

  public ESCartInstance(ObjectName monitor,MBeanServer server) {
    super(monitor,server);
  }
}
