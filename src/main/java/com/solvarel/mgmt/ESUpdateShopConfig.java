/*
 * A request action that updates a shop's configuration through the admin's updateShopConfig, keyed
 * by the shop parameter. gc, timeout and offtmpl are always required and applied. The admin
 * parameter decides whether five colour settings are also required and applied. Each value is
 * checked just before its update, so a missing one throws after the earlier updates have taken
 * effect.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStoreManager;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

public class ESUpdateShopConfig extends ESObject implements ESAction
  {
    public boolean serverSide ()
      {
         return false;
      }

    public boolean processRequest ( ESClient client, ESServletRequest req,
                                    ESDynHtml outputPage, Object extra ) throws Exception
      {
        ESStoreManager.getAdmin().getTrace().debugMgmt("ESUpdateShopConfig:processRequest");
        String key;
        if ((key=req.getParameter("shop"))==null) throw new Exception("ESUpdateShopConfig Action: shop parameter undefined.");
        String gc;
        if ((gc=req.getParameter("gc"))==null) throw new Exception("ESUpdateShopConfig Action: gc parameter undefined.");
        // gc is passed as text; ESShopConfigInstance reads the same setting back as a Boolean.
        ESStoreManager.getAdmin().updateShopConfig(key,"gc",gc);
        String timeout;
        if ((timeout=req.getParameter("timeout"))==null) throw new Exception("ESUpdateShopConfig Action: timeout parameter undefined.");
        ESStoreManager.getAdmin().updateShopConfig(key,"timeout",timeout);
        String offtmpl;
        if ((offtmpl=req.getParameter("offtmpl"))==null) throw new Exception("ESUpdateShopConfig Action: offtmpl parameter undefined.");
        ESStoreManager.getAdmin().updateShopConfig(key,"offtmpl",offtmpl);
        String admin;
        // admin is required even when it only skips the colour block.
        if ((admin=req.getParameter("admin"))==null) throw new Exception("ESUpdateShopConfig Action: admin parameter undefined.");
        // The comparison is exact and case-sensitive: only "true" enters the block, so "TRUE" or
        // "yes" skip the colour updates without error.
        if (admin.equals("true"))
        {
            // The colour parameters are required only on this path. A request with admin=false may
            // leave them out.
            String color1;
            if ((color1=req.getParameter("color1"))==null) throw new Exception("ESUpdateShopConfig Action: color1 parameter undefined.");
            ESStoreManager.getAdmin().updateShopConfig(key,"color1",color1);
            String color2;
            if ((color2=req.getParameter("color2"))==null) throw new Exception("ESUpdateShopConfig Action: color2 parameter undefined.");
            ESStoreManager.getAdmin().updateShopConfig(key,"color2",color2);
            String applicationcolor;
            if ((applicationcolor=req.getParameter("applicationcolor"))==null) throw new Exception("ESUpdateShopConfig Action: applicationcolor parameter undefined.");
            ESStoreManager.getAdmin().updateShopConfig(key,"applicationcolor",applicationcolor);
            String propertiescolor;
            if ((propertiescolor=req.getParameter("propertiescolor"))==null) throw new Exception("ESUpdateShopConfig Action: propertiescolor parameter undefined.");
            ESStoreManager.getAdmin().updateShopConfig(key,"propertiescolor",propertiescolor);
            String bgcolor;
            if ((bgcolor=req.getParameter("bgcolor"))==null) throw new Exception("ESUpdateShopConfig Action: bgcolor parameter undefined.");
            ESStoreManager.getAdmin().updateShopConfig(key,"bgcolor",bgcolor);
        }
        // true is returned once the updates for the chosen path have all been applied.
        return true;
      }

  }
