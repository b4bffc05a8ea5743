/*
 * A request action that changes settings of one connected client. It reads the client key and
 * seven setting parameters from the request and, for each setting, calls the admin's updateClient
 * with the client key, a fixed setting name and the raw string value. Each parameter is checked
 * right before its own update, so the updates run in the order they appear here.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStoreManager;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

public class ESUpdateClient extends ESObject implements ESAction
  {
    public boolean serverSide ()
      {
         return false;
      }

    public boolean processRequest ( ESClient client, ESServletRequest req,
                                    ESDynHtml outputPage, Object extra ) throws Exception
      {
        ESStoreManager.getAdmin().getTrace().debugMgmt("ESUpdateClient:processRequest");
        String key;
        // shop must be present, but the updates below are all keyed by the client parameter.
        if ((key=req.getParameter("shop"))==null) throw new Exception("ESUpdateClient Action: shop parameter undefined.");
        String clientkey;
        if ((clientkey=req.getParameter("client"))==null) throw new Exception("ESUpdateClient Action: client parameter undefined.");
        String adm;
        if ((adm=req.getParameter("adm"))==null) throw new Exception("ESUpdateClient Action: adm parameter undefined.");
        // This update runs before timeout is checked. A request missing reconnect therefore
        // applies adm, timeout, sqlencodesep and sqlencoderules, then throws, leaving the client
        // partly updated.
        ESStoreManager.getAdmin().updateClient(clientkey,"adm",adm);
        String timeout;
        if ((timeout=req.getParameter("timeout"))==null) throw new Exception("ESUpdateClient Action: timeout parameter undefined.");
        ESStoreManager.getAdmin().updateClient(clientkey,"timeout",timeout);
        String sqlencodesep;
        if ((sqlencodesep=req.getParameter("sqlencodesep"))==null) throw new Exception("ESUpdateClient Action: sqlencodesep parameter undefined.");
        ESStoreManager.getAdmin().updateClient(clientkey,"sqlencodesep",sqlencodesep);
        String sqlencoderules;
        if ((sqlencoderules=req.getParameter("sqlencoderules"))==null) throw new Exception("ESUpdateClient Action: sqlencoderules parameter undefined.");
        ESStoreManager.getAdmin().updateClient(clientkey,"sqlencoderules",sqlencoderules);
        String reconnect;
        if ((reconnect=req.getParameter("reconnect"))==null) throw new Exception("ESUpdateClient Action: reconnect parameter undefined.");
        ESStoreManager.getAdmin().updateClient(clientkey,"reconnect",reconnect);
        String qryattempts;
        if ((qryattempts=req.getParameter("qryattempts"))==null) throw new Exception("ESUpdateClient Action: qryattempts parameter undefined.");
        ESStoreManager.getAdmin().updateClient(clientkey,"qryattempts",qryattempts);
        String nocomment;
        if ((nocomment=req.getParameter("nocomment"))==null) throw new Exception("ESUpdateClient Action: nocomment parameter undefined.");
        ESStoreManager.getAdmin().updateClient(clientkey,"nocomment",nocomment);
        // true is returned only when all seven updates have been applied.
        return true;
      }

  }
