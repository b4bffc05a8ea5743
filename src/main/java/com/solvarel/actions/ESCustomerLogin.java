package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCustomerFactory;
import com.solvarel.util.ESObject;

/*
 * If  setup  variable  shop.needPassword  is false the login variable is looked up into
 * customers database,  if existing, the  new  W_ variable with  the login value is added
 * to the request and the  client  cookies are  set.  If  the  shop.needPassword variable is true
 * the  password  parameter is  checked too and  if the provided	values are not
 * in your  customers	database failure is returned. If the password is required but
 * <Password> is unspecified failure is returned.
 */

public class  ESCustomerLogin extends ESObject implements ESAction {

    public boolean serverSide() {return false;}

//return false in case of customer login failed

    public boolean processRequest(ESClient client,
                                    ESServletRequest request,
				    ESDynHtml dynHtml, 
                                    Object returnObj) throws Exception {
        trace = client.trace;
        ESCustomerFactory customerFactory;
        ESDbObject customer;
        String login = request.getParameter("Login");
        String password = null;
        String needPassword = client.getShopConfiguration().get("shop.needPassword");
        // Only "true" in any case demands a password. A missing setting or any other value allows
        // login by name alone.
        if((needPassword != null) && needPassword.toLowerCase().equals("true")) {
             password = request.getParameter("Password");
             // A required but empty password fails without setting MissingField.
             if(password == null || password.length() < 1)
                        return false;
        }
        customerFactory = new ESCustomerFactory(client);
        customerFactory.setTrace(client.trace);
        customer = customerFactory.getCustomer(login);
        if(customer == null)
            return false;
        // password is non-null only when it is required, so the stored password is compared only
        // in that mode.
        if(password != null && !password.equals(customer.get("Password")) )
            return false;
        //set customer to cookie:
        request.addParameter("W_",login);
        client.getCookie().setCookie(request);
        return true;
    }
}
