/*
 * Checks an affiliate's login and password from the request and, when both match the stored
 * affiliate record, adds the login to the request as ML_. Each failure returns false, and a
 * missing field is also named in MissingField.
 */
package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESAffiliateFactory;
import com.solvarel.util.ESObject;

public class ESAffiliateLogin extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        ESDbObject affiliate;

        trace = client.trace;
        String login =  request.getParameter("Login");
        // An empty string counts as missing, like an absent parameter, so a blank form field stops
        // here before any lookup.
        if(login == null || login.length() < 1) {
            request.addParameter("MissingField","Login");
            return false;
        }
        String password = request.getParameter("Password");
        if(password == null || password.length() < 1) {
            request.addParameter("MissingField","Password");
            return false;
        }
        affiliate = new ESAffiliateFactory(client).getAffiliate(login);
        // An unknown login and a wrong password both return false without setting MissingField, so
        // the caller cannot tell the two apart.
        if(affiliate == null)
            return false;
        if(!password.equals(affiliate.get("Password")))
            return false;
        request.addParameter("ML_",login);
        return true;
    }
}
