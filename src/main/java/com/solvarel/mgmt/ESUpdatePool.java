/*
 * A request action that changes a shop's connection pool settings, keyed by the shop parameter.
 * Six values (minconn, maxconn, multiplex, debug, checklevel, teststmt) go to the admin's
 * updateDataSource, and three (reconnect, qryattempts, new) go to updatePool, each passed as the
 * raw string. Each parameter is checked just before its update, so a missing one stops the action
 * after the earlier updates have already been applied.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStoreManager;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

public class ESUpdatePool extends ESObject implements ESAction
  {
    public boolean serverSide ()
      {
         return false;
      }

    public boolean processRequest ( ESClient client, ESServletRequest req,
                                    ESDynHtml outputPage, Object extra ) throws Exception
      {
        ESStoreManager.getAdmin().getTrace().debugMgmt("ESUpdatePool:processRequest");
        String key;
        if ((key=req.getParameter("shop"))==null) throw new Exception("ESUpdatePool Action: shop parameter undefined.");
        String minconn;
        if ((minconn=req.getParameter("minconn"))==null) throw new Exception("ESUpdatePool Action: minconn parameter undefined.");
        // minconn is passed on as text; any parsing or range check happens inside
        // updateDataSource.
        ESStoreManager.getAdmin().updateDataSource(key,"minconn",minconn);
        String maxconn;
        if ((maxconn=req.getParameter("maxconn"))==null) throw new Exception("ESUpdatePool Action: maxconn parameter undefined.");
        ESStoreManager.getAdmin().updateDataSource(key,"maxconn",maxconn);
        String multiplex;
        if ((multiplex=req.getParameter("multiplex"))==null) throw new Exception("ESUpdatePool Action: multiplex parameter undefined.");
        ESStoreManager.getAdmin().updateDataSource(key,"multiplex",multiplex);
        String debug;
        if ((debug=req.getParameter("debug"))==null) throw new Exception("ESUpdatePool Action: debug parameter undefined.");
        ESStoreManager.getAdmin().updateDataSource(key,"debug",debug);
        String reconnect;
        if ((reconnect=req.getParameter("reconnect"))==null) throw new Exception("ESUpdatePool Action: reconnect parameter undefined.");
        // From here, three settings go to updatePool instead of updateDataSource, on the same shop
        // key.
        ESStoreManager.getAdmin().updatePool(key,"reconnect",reconnect);
        String qryattempts;
        if ((qryattempts=req.getParameter("qryattempts"))==null) throw new Exception("ESUpdatePool Action: qryattempts parameter undefined.");
        ESStoreManager.getAdmin().updatePool(key,"qryattempts",qryattempts);
        // new is a reserved word in Java, so the value of the new parameter is held in _new.
        String _new;
        if ((_new=req.getParameter("new"))==null) throw new Exception("ESUpdatePool Action: new parameter undefined.");
        ESStoreManager.getAdmin().updatePool(key,"new",_new);
        String checklevel;
        if ((checklevel=req.getParameter("checklevel"))==null) throw new Exception("ESUpdatePool Action: checklevel parameter undefined.");
        // checklevel and teststmt go back to updateDataSource. They are only checked after the
        // pool updates above have already run.
        ESStoreManager.getAdmin().updateDataSource(key,"checklevel",checklevel);
        String teststmt;
        if ((teststmt=req.getParameter("teststmt"))==null) throw new Exception("ESUpdatePool Action: teststmt parameter undefined.");
        ESStoreManager.getAdmin().updateDataSource(key,"teststmt",teststmt);
        // true is returned only when all nine updates have been applied.
        return true;
      }

  }
