package com.solvarel.admin;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESAffiliate;
import com.solvarel.shop.ESAffiliateFactory;
import com.solvarel.shop.ESOrder;
import com.solvarel.shop.ESOrderFactory;
import com.solvarel.shop.ESOrderItem;
import com.solvarel.util.ESObject;

import java.util.StringTokenizer;

/**
 * Changes an order's Status and PayStatus. On a status change it adjusts stock, runs the
 * configured hooks, and may credit affiliate miles.
 */
public class ESUpdateOrder extends ESObject implements ESAction {

  public boolean serverSide() {
    return false;
  }

  public boolean processRequest( ESClient client, ESServletRequest req, ESDynHtml c,
        Object child)
		    throws Exception {

    if (!client.isAdministrator())
      throw new SecurityException("This action requires Administrator rights");
    trace = client.trace;

    String OrdId = req.getParameter("OrdId");
    if (OrdId==null)
      throw new
  	Exception("UpdateOrder Action: OrdId parameter undefined.");

    String Status = req.getParameter("Status");
    String PayStatus = req.getParameter("PayStatus");

    // At least one of Status or PayStatus must be given.
    if (Status==null && PayStatus==null)
      throw new
  	Exception("UpdateOrder Action: none of Status and PayStatus parameters defined.");

    ESOrderFactory ofc = new ESOrderFactory(client);
    ESOrder order = ofc.getOrder(OrdId);
    if (order==null)
      throw new
	Exception("UpdateOrder Action: no such order, id="+OrdId);

    boolean statusChanged = false;
    String  oldStatus = "?";
    if (Status!=null) {
      oldStatus = order.get("Status");
      order.set("Status", Status);
      // The comparison ignores case, so a case-only change is not treated as a change. The stock
      // checks below compare "CANCELED" exactly.
      statusChanged = !(Status.equalsIgnoreCase(oldStatus));
    }
    if (PayStatus!=null)
      order.set("PayStatus", PayStatus);
    // The order is saved before stock and hooks run, so a later failure does not undo the new
    // status.
    order.saveChanges();

    if (statusChanged) {

      // See if we have to update stock. Default is on. Stock only
      // changes when the order enters or leaves the CANCELED status.
      String updStock = client.getShopConfiguration().get("shop.admin.stock");
      // Stock is updated unless shop.admin.stock is "off", in any case.
      if (updStock==null || !updStock.equalsIgnoreCase("off")) {
	// We have to update stock
	try {
	  order.open();
	  while (order.next()) {
	    ESOrderItem orditem = order.getItem(true);
	    int qty = (Integer.parseInt(orditem.get("Qty")));
	    // update Stock values: old status -> CANCELED the item must be bought
	    // new status -> CANCELED the item must be given back
	    ESDbObject item = orditem.getProduct();
	    // If object has been deleted we must skip the update. This is nearly exceptional
	    if (item!=null) {
	      // With Qty 2 and InStock 5, moving to CANCELED gives 7 and leaving CANCELED gives 3. Any
	      // other transition writes back the same value.
	      int stock = Integer.parseInt(item.get("InStock"));
	      if (Status.equals("CANCELED")) {
		stock += qty;
	      } else if (oldStatus.equals("CANCELED")) {
		stock -= qty;
	      }
	      item.set("InStock", Integer.toString(stock));
	      // The WHERE criterion uses the mapped ProdId column, with quotes doubled inside the
	      // literal.
	      item.saveChanges((new StringBuffer().append(client.getDbMapper().getField("EProduct", "ProdId")).append("='")).append(orditem.get("ProdId").replace("'", "''")).append("'").toString());
	    }
	  }
        } catch (Exception stex) {
	  // Shouldn't get any exception here
	  trace.error("ESUpdateOrder:processRequest Exception ",stex);
	} finally {
	  order.close();
	}
      } // if stock

      // See if there are custom actions to be executed.
      String onChg = client.getShopConfiguration().get("user.OnOrderStateChange");
      if (onChg!=null) {
	// Hooks can read the status the order had before this change.
	req.addParameter("PreviousState", oldStatus);
	StringTokenizer st = new StringTokenizer(onChg, ",");
	while (st.hasMoreTokens()) {
	  String actionName = st.nextToken().trim();
	  // Each listed class is created with its no-argument constructor and called in list order,
	  // with the order passed as child. Return values are ignored, and exceptions propagate.
	  ESAction action = (ESAction) Class.forName(actionName).newInstance();
	  action.processRequest(client, req, c, order);
	}
      }

    } // if order status was changed

    // See if we can add some miles to an affiliate
    if (statusChanged && Status.equalsIgnoreCase("PROCESSED")) {
      String affId = order.get("AffId");
      if (affId!=null) {
        ESAffiliateFactory afc = new ESAffiliateFactory(client);
	ESAffiliate affiliate = afc.getAffiliate(affId);
	if (affiliate!=null) {
	  affiliate.addMiles(order.getTotalPrice());
	  affiliate.saveChanges();
	}
      }
    }

    return true;

  }

}
