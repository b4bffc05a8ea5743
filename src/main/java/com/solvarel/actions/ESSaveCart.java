package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

//Gets the current cart and saves it. The data can be accessed via returned CartId.
//Returns:
//parameter:CartId

public class ESSaveCart extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
				  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        // CartId is the key returned by save(). ESRestoreCart takes it back to reload this cart.
        request.addParameter("CartId",client.getCart().save());        
        return true;
    }
}
