package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCart;
import com.solvarel.util.ESObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Applies a cart form to the client's cart: zone, shipping and discount settings, user info,
 * deletions and quantities. Parameters are handled in the order the request enumerates them, so a
 * DEL and a QTY for the same product leave whichever comes later.
 */
public class ESUpdateCart extends ESObject implements ESAction {
  public boolean serverSide() {
    return false;
  }

  public boolean processRequest( ESClient client, ESServletRequest req, ESDynHtml c, Object child )
		    throws Exception {


    // Initialize tracer
    trace = client.trace;

    String dc;
    // get and apply the zone, shipping and discount code parameters
    if ((dc = req.getParameter("TaxZone"))!=null)
	client.getCart().setTaxZone(dc);
    if ((dc = req.getParameter("ShippingZone"))!=null)
	client.getCart().setShippingZone(dc);
    if ((dc = req.getParameter("ShippingMode"))!=null)
	client.getCart().setShippingMode(dc);
    if ((dc = req.getParameter("DiscountCode"))!=null)
	client.getCart().setDiscountCode(dc);

    Enumeration e = req.getParameterNames();
    while (e.hasMoreElements()) {
      String name = e.nextElement().toString();
      // Both UINFO prefixes are six characters long, so substring(6) strips either one. The DEL
      // and QTY prefixes are four characters, hence substring(4).
      if (name.startsWith("UINFO_")||name.startsWith("UINFO-")) {
        String uiName = name.substring(6);
        client.getCart().setUInfo(uiName, req.getParameter(name));
      } else if (name.startsWith("DEL_")||name.startsWith("DEL-")) {
        String del = req.getParameter(name);
        // Only "Y", in any case, deletes the item, by setting its quantity to 0. Any other value
        // leaves the item alone.
        if (del.equalsIgnoreCase("Y")) {
	  String prodId = name.substring(4);
          client.getCart().setQty(prodId, 0);
        }
      } else if (name.startsWith("QTY_")||name.startsWith("QTY-")) {
	int qty;
	String prodId = name.substring(4);
	String strQty = req.getParameter(name);
	// A blank or non-numeric quantity falls back to DefaultQty, and then to 1. For example,
	// QTY_A1="" with DefaultQty=3 gives 3, and with DefaultQty="x" gives 1.
	try {
	  qty = Integer.parseInt(strQty); // can throw an exception
	} catch (NumberFormatException ne) {
	    // in general we are here for a few reasons: the quantity
	    // form is blank, or there's a user input error in the form
	    // Anyway, if there's a defaultQty parameter set its value of quantity
	    // otherwise 1 product is the default.
	  String defQty = req.getParameter("DefaultQty");
	  if (defQty==null)
	      defQty = "1";
	  try {
	      qty = Integer.parseInt(defQty);
          } catch (NumberFormatException ax) {
              qty = 1;
          }
	}
        if (qty<0) qty = 0;		// never send qty<0 to the shopping cart
	// Check for OptionNames_ parameter.
	// It contains a list of field names (separated by comma)
	// Those fields are used to fill the Option field of the added item.
	Hashtable options = null;
        String optionNames = req.getParameter("OptionNames_"+prodId);
        if (optionNames==null)	// try with a dash instead of underscore
	  optionNames = req.getParameter("OptionNames-"+prodId);
	// When an OptionNames parameter is present, Options_ is not read. Listed fields that are
	// absent from the request are skipped, so the table may be empty.
	if (optionNames!=null) {
	  // Found OptionNames_ parameter. Build a hashtable with a
	  // list of option names and corresponding values.
	  options = new Hashtable();
	  StringTokenizer st = new StringTokenizer(optionNames, ",");
	  while (st.hasMoreTokens()) {
	    String on = st.nextToken();
	    if (req.getParameter(on)!=null)
	      options.put(on, req.getParameter(on));
	  }
	} else {
	  // Still, we check also the Options_ parameter: it puts in the Option
	  // field the literal value passed in the parameter. This is used in
	  // routines to add configurable products to shopping cart. In that case
	  // the Option field is a comma-separated list of couples ItemName=Selection
	  String optStr = req.getParameter("Options_"+prodId);
	  if (optStr==null)	// try with a dash instead of the underscore
	    optStr = req.getParameter("Options-"+prodId);
	  if (optStr!=null) {
	    options = new Hashtable();
	    options.put("Options", optStr);
	  }
	}
	ESCart cart = (ESCart) client.getCart();
	// With AddItems present, the quantity goes to the id returned by addItem, which may differ
	// from the posted one. Without AddItems, the quantity updates the existing item.
	if (req.getParameter("AddItems")!=null)
          prodId = cart.addItem(prodId, options, req.getParameter("_PFClass"));
	cart.setQty(prodId, qty);
      }
    }
    // Always succeeds. Bad quantities never abort the request.
    return true;
  }
}
