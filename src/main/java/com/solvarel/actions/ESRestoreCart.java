/*
 * Loads a cart saved under the CartId request parameter, the id that ESSaveCart returns, into the
 * client's cart.
 */
package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

import java.io.IOException;

//Restores the cart saved under the given CartId.
//Input
//parameter:CartId

public class ESRestoreCart extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
				  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        String cartId = request.getParameter("CartId");
        // A missing CartId throws IOException instead of returning false, so the caller gets an
        // exception rather than a failed action.
        if(cartId == null)
            throw new IOException("ESRestoreCart action: CartId parameter lacks");
        client.getCart().restore(cartId);
        return true;
    }
}
