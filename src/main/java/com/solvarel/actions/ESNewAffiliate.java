package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESAffiliateFactory;
import com.solvarel.util.ESObject;

import java.util.StringTokenizer;
import java.util.Vector;

//  processRequest() required parameters:
//   Mandatory=<string1>,<string2>, ...<stringn> optional comma  separated  list of  mandatory  variables
//   Default mandatory fields are: Name,Email,Password. Password is always mandatory.
//   If  an  error  occured and the Missing field string  is  non-zero then  in
//   request  parameter  MissingField  is put the token name of the first
//   unspecified field. 
//   ?Login=false : will suppress enter in log (valid session)

public class ESNewAffiliate extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        String mandatoryStr =  request.getParameter("Mandatory");
        String[] mandatory;
        if(mandatoryStr != null) {
            StringTokenizer st = new StringTokenizer(mandatoryStr,",");
            Vector  v = new Vector();
            // This tracks whether Password was listed, so that it is appended only when absent.
            boolean noPassword = true;
            while(st.hasMoreTokens()) {
                String mandName =  st.nextToken();
                // The match is case-sensitive. "password" in the list does not count, so
                // "Password" is appended as well.
                if(noPassword && mandName.equals("Password"))
                    noPassword = false;
                v.addElement(mandName);
            }
            // For example, Mandatory "Name,Email" checks Name, Email, Password in that order.
            if(noPassword) // add the password anyway
                v.addElement("Password");
            mandatory = new String[v.size()];
            for(int i=0;i < v.size();i++)
                mandatory[i] = (String)v.elementAt(i);
        } else { // default setup 
            mandatory = new String[3];
            mandatory[0] = new String("Name");
            mandatory[1] = new String("Email");
            mandatory[2] = new String("Password");
        }
        // false stops at the first missing field, and that field is the one reported.
        String missField = request.checkParameters(mandatory,false);
        if(missField != null) {
            request.addParameter("MissingField",missField);
            return false;
        }
        ESAffiliateFactory affFactory= new ESAffiliateFactory(client);
        ESDbObject affiliate = affFactory.newAffiliate(request);
        String login = request.getParameter("Login");
        // Login=false in any case skips setting ML_, but the affiliate has already been created.
        if(login != null && login.toLowerCase().equals("false"))
            return true;
        // ML_ carries the AffId of the new record.
        request.addParameter("ML_",affiliate.get("AffId"));
        return true;
    }
}
