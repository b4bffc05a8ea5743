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

//  processRequest() required parameters:
//  ProdId=<Prodid> - identifyer of the product to insert into cart
// ?OptionNames=<String1>,<String2>.... - optional perametr with comma separated names of parameters used for storing
//                                        products with options, if this parameter is given, it will be used to pick
//                                        option set up of the <Prodid> to shopping cart. If this parameter is not
//                                        specified, then  the Options parameter will be intercepted.
//
// ?Qty=<number>  - optional parameter for setting quantity of the product <Prodid>, a non-number counts as 1.
// ?UINFO_<name>  - optional parameters with "special instructions", set on the cart under <name>
// ?IFClass=<name OR pathAndName> - opt. name of the interface object class
//

public class ESAddToCart extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
// parse request, first order parameteres:
        String prodId = request.getParameter("ProdId");
        if(prodId == null)
            throw new Exception("AddToCart Action: ProdId parameter undefined.");
        Hashtable options = null;
        ESCart cart = (ESCart)client.getCart();
// check for Option parameters
        String optionNames = request.getParameter("OptionNames");
        // When OptionNames is given, the single Options parameter is ignored even if it is also
        // present.
        if(optionNames != null) {
            options = new Hashtable();
            // take option names in the list
            StringTokenizer st = new StringTokenizer(optionNames,",");
            while(st.hasMoreTokens()) {
                String optid = st.nextToken();
                // Listed names with no value in the request are skipped, so options can be an
                // empty but non-null table.
                if(request.getParameter(optid) != null)
                    options.put(optid,request.getParameter(optid));
            }
        } else {
            //single Option name
            String opttxt = request.getParameter("Options");
            if(opttxt != null) {
                options = new Hashtable();
                options.put("Options",opttxt);
            }
        }
// add product to cart
        cart.addItem(prodId,options,request.getParameter("IFClass"));
        String qtyStr = request.getParameter("Qty");
        // Without Qty the cart keeps whatever quantity addItem gave the item.
        if(qtyStr != null) {
            int qty = 1;
            try {
                // The value is trimmed first, so " 3 " gives 3, while "abc" falls back to 1. Zero
                // or negative numbers go to setQty unchanged.
                qty = Integer.parseInt(qtyStr.trim());
            } catch(NumberFormatException e) {
                qty = 1;
            }
            // This uses the same prodId and options as addItem, so it targets the item just added.
            cart.setQty(prodId,options,qty);
        }
// check special instructions:
        for(Enumeration en=request.getParameterNames();en.hasMoreElements();) {
            String key = en.nextElement().toString();
            // Both prefixes are six characters long, so substring(6) yields the bare name:
            // "UINFO_Gift" gives "Gift". Change both if a prefix changes.
            if( key.startsWith("UINFO_") || key.startsWith("UINFO-"))
                cart.setUInfo(key.substring(6),request.getParameter(key));
        }
        return true;
    }
}
