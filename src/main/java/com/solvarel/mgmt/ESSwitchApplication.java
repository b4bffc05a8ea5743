/*
 * A request action that switches a shop's state. It reads the shop, state and force parameters and
 * hands all three unchanged to the admin's updateState.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStoreManager;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

public class ESSwitchApplication extends ESObject implements ESAction
  {
    public boolean serverSide ()
      {
         return false;
      }

    public boolean processRequest ( ESClient client, ESServletRequest req,
                                    ESDynHtml outputPage, Object extra ) throws Exception
      {
        ESStoreManager.getAdmin().getTrace().debugMgmt("ESSwitchApplication:processRequest");
        String key;
        // All three parameters are checked before updateState is called. If one is missing, the
        // action throws and the state is not touched.
        if ((key=req.getParameter("shop"))==null) throw new Exception("ESSwitchApplication Action: shop parameter undefined.");
        String state;
        if ((state=req.getParameter("state"))==null) throw new Exception("ESSwitchApplication Action: state parameter undefined.");
        String force;
        if ((force=req.getParameter("force"))==null) throw new Exception("ESSwitchApplication Action: force parameter undefined.");
        ESStoreManager.getAdmin().updateState(key,state,force);
        // true is returned only after updateState returns without throwing.
        return true;
      }

  }
