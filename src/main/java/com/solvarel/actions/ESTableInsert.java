package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

import java.util.StringTokenizer;

//inserts the request values into an allowed table
//
// semicolon separated list of (case sensitive) allowed table names is in the
// setup parameter actions.ESTableInsert.tables

public class ESTableInsert extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        String tableName = request.getParameter("Table");
        if(tableName == null) {
            request.addParameter("ERRCODE","MISSINGFIELD");
            request.addParameter("MissingField","Table");
            return false;
        }
// get and check the allowed tables list:
        String tableList = client.getShopConfiguration().get("actions.ESTableInsert.tables");
        // When the setting is absent, no table may be written.
        if(tableList == null) {
            request.addParameter("ERRCODE","ACCESSDENIED");
            return false;
        }
// parse the list and search the tableName in:
        StringTokenizer st = new StringTokenizer(tableList,";");
        boolean found = false;
        while(st.hasMoreTokens()) {
            String  allowedTable = st.nextToken();
            // found takes the result of each comparison, so it ends true only on an exact,
            // case-sensitive match. With list "Reviews;Contact", Table "contact" is denied.
            if(found = tableName.equals(allowedTable))
                break;
        }
        if(!found) {
            request.addParameter("ERRCODE","ACCESSDENIED");
            return false;
        }
        ESDbObject dbo = new ESDbObject(client,tableName,null);
        // All request parameters are passed to setFromRequest, which decides which of them become
        // column values.
        dbo.setFromRequest(request);
        dbo.insert();
        return true;
    }
}
