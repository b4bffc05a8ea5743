package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESObject;

import java.util.StringTokenizer;
import java.util.Vector;

//  processRequest() required parameters:
//  Mandatory=<string1>,<string2>, ...<stringn>  comma  separated  list of  variables
//  that have to be checked for non-zero value. If All parameter is false(default)  - only
//  the  first variable without value breakes the checking and the error is signalized.
//  ?All=[true|false]  - if true, all variables from  the  Mandatory  parameter  list
//  have  to  be non-zero value,  otherwise  failure  occures.  optional. Default is false
//  ?ErrorTemplate=<string>  -   optional  message  template to be shown in case of  error
//  the default value is Parameter <name> should have a value.
//
// in case of error, ErrorTemplate  variable is expand and added to the request under the name Message
// if no error is occured just returns true

public class ESCheckParams extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        String mandatoryStr =  request.getParameter("Mandatory");
        if(mandatoryStr == null)
            return true; // nothing to check
        //take the mandatory variable names:
        StringTokenizer st = new StringTokenizer(mandatoryStr,",");
        Vector v = new Vector();
        while(st.hasMoreTokens())
            v.addElement(st.nextToken());
        String[] mandatory = new String[v.size()];
        for(int i=0;i < v.size() ;i++)
            mandatory[i] = (String)v.elementAt(i);
        boolean all = false;
        String allStr =  request.getParameter("All");
        if(allStr != null)
            all = allStr.equalsIgnoreCase("true");
        // This yields the name of a missing field, or null when every field has a value.
        String missField =  request.checkParameters(mandatory,all);
        if(missField != null) {
            request.addParameter("MissingField",missField);
            String msgTmpl =  request.getParameter("ErrorTemplate");
            // For example, missField "Email" gives "Parameter Email should have a value."
            if(msgTmpl == null)
                msgTmpl = new StringBuffer().append("Parameter ").append(missField).append(" should have a value.").toString();
            String message;
            // A template without '$' is used verbatim, and no ESDynHtml is created.
            if(msgTmpl.indexOf('$') < 0)
                message = msgTmpl;
            else {
                // expand parameters:
                ESDynHtml dynMsg = new ESDynHtml(client,null);
                // MissingField was added to this request above, so it is among the request values
                // during expansion.
                dynMsg.setServletRequest(request);
                message = dynMsg.expandString(msgTmpl);
            }
            request.addParameter("Message",message);
            return false;
        }
        return true;
    }
}
