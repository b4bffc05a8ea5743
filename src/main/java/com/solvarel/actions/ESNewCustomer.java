package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCustomerFactory;
import com.solvarel.util.ESObject;

import java.util.StringTokenizer;
import java.util.Vector;

//  processRequest() required parameters:
//  Mandatory=<string1>,<string2>, ...<stringn> optional comma  separated  list of  mandatory  variables.
//                                 default mandatory fields are: FirstName,LastName,Address,City,ZipCode,Country.
//                                 If flag shop.needPassword is 'true' the Password variable is added to the
//                                 mandatory list.
//                                 Concerning  other  default  values, such as State of new  customer please use hidden html
//                                 fields
//                                 If An error occured and the Missing field string  is  non-zero then  in
//                                 request  parameter  MissingField  is put the token name of the first unspecified field.
//
//  ?Login=false :  will prevent Customer login

public class ESNewCustomer extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        String mandatoryStr =  request.getParameter("Mandatory");
        String[] mandatory;
        String needPassword = client.getShopConfiguration().get("shop.needPassword");
        // The password rule matches ESCustomerLogin: only "true" in any case makes it mandatory.
        boolean passmand = false;
        if( (needPassword != null) && needPassword.toLowerCase().equals("true")) {
            passmand = true;
        }
        if(mandatoryStr != null) {
            StringTokenizer st = new StringTokenizer(mandatoryStr,",");
            Vector  v = new Vector();
            while(st.hasMoreTokens()) {
                String mandName =  st.nextToken();
                // Clearing the flag when Password is listed keeps it from being appended twice.
                // The match is case-sensitive.
                if(passmand && mandName.equals("Password")) {
                    passmand = false;
                }
                v.addElement(mandName);
            }
            // For example, with a password required, "FirstName,Email" checks FirstName, Email,
            // Password.
            if(passmand) // add the password anyway
                v.addElement("Password");
            mandatory = new String[v.size()];
            for(int i=0;i < v.size();i++)
                mandatory[i] =(String)v.elementAt(i);
        } else { // default setup 
            // Password takes index 6, after the six fields filled below, so this array must have
            // length 7.
            if(passmand) {
                mandatory = new String[7];
                mandatory[6] = new String("Password");
            }
            else
                mandatory = new String[6];
            mandatory[0] = new String("FirstName");
            mandatory[1] = new String("LastName");
            mandatory[2] = new String("Address");
            mandatory[3] = new String("City");
            mandatory[4] = new String("ZipCode");
            mandatory[5] = new String("Country");
        }
        // Fields are checked in array order, and the first missing one is reported.
        String missField = request.checkParameters(mandatory,false);
        if(missField != null) {
            request.addParameter("MissingField",missField);
            return false;
        }
        ESCustomerFactory custFactory= new ESCustomerFactory(client);
        custFactory.setTrace(client.trace);
        ESDbObject customer = custFactory.newCustomer(request);
        String login = request.getParameter("Login");
        // Login=false creates the customer without logging them in: W_ is not set and no cookie is
        // written.
        if(login != null &&  login.toLowerCase().equals("false"))
            return true;
        // W_ must hold the new CustId before setCookie reads the request.
        request.addParameter("W_",customer.get("CustId"));
        client.getCookie().setCookie(request);
        return true;
    }
}
