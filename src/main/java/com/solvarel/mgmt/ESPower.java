/*
 * Handles a store power request by reading the power parameter and handing it to ESStoreManager as
 * the admin status.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStoreManager;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

/**
 * Store power management.
 */
public class ESPower extends ESObject implements ESAction {

  public ESPower() {
  }

  /** No need to load the object in the server*/
  public boolean serverSide() {
    return false;
  }
  /**
   * Set the Store power.
   */
  public boolean processRequest(ESClient cl, 
                                ESServletRequest req, 
                                ESDynHtml outputPage, 
                                Object extra) throws Exception {
    ESStoreManager.getAdmin().getTrace().debugMgmt("ESPower:processRequest");

    //setup vars.
    String power = req.getParameter("power");
    if (power == null) {
      throw new Exception("ESPower Action: power parameter undefined.");
    }

    // new Boolean parses the text: "true" in any letter case gives true, and any other value, such
    // as "on" or "1", gives false.
    ESStoreManager.setAdminStatus(new Boolean(power));

    return true;
  }
}
