package com.solvarel.actions;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;

//
// Server side version of ESUpdateCart that also sets the item price
// required parameters:
//   ItemId  - cart item id
//   ItemPrice - price of the product option, must not be negative
// see the ESUpdateCart doc. for more info

public class ESSUpdateCart extends ESUpdateCart {
    public boolean serverSide() {return true;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        // The base cart update runs first. If it fails, no price is set.
        if(!super.processRequest(client,request,dynHtml,returnObj))
            return false;
// get data from the request
        String ItemId = request.getParameter("ItemId");
// avoid NPEs
        double Price = request.getDoubleParam("ItemPrice",-1.);
        // Only negative values are rejected, so a price of zero is accepted.
        if(Price  < 0.) {
            client.trace.debugCart("WARNING: Action ESSUpdateCart, PRICE is not a number" );
            return false;
        }
// set to cart:
        client.getCart().setPrice(ItemId,Price);
        return true;
    }
}
