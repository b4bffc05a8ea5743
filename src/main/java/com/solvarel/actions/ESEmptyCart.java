/*
 * Clears the client's current shopping cart and reports success; processRequest returns true
 * unless the cart call throws.
 */
package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

//Empties the current shopping cart, returns true always

public class ESEmptyCart extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        // No request parameters are read; only the cart held by the client is emptied.
        client.getCart().empty();
        return true;
    }
}
