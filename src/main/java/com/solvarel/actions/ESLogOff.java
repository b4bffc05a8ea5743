/*
 * Ends the current client session through the client's store, passing the client's own id, and
 * returns true.
 */
package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

public class ESLogOff extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        // No request parameters are read; the session to end comes only from the client.
        client.getStore().endClient(client.getClientId());
        return true;
    }
}
