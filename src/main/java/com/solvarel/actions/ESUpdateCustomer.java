package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCustomer;
import com.solvarel.shop.ESCustomerFactory;
import com.solvarel.util.ESObject;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Checks the mandatory fields, then copies the request into the customer record and saves it. It
 * also sets the cookie when Login=true.
 */
public class ESUpdateCustomer extends ESObject implements ESAction {
  public boolean serverSide() {
    return false;
  }

  public boolean processRequest( ESClient client, ESServletRequest req, ESDynHtml c, Object child )
		    throws Exception {


    // Initialize tracer
    trace = client.trace;

    // The cookie id takes precedence over the CustId parameter.
    String CustId = client.getCookie().get("W_");
    if (CustId==null)		// may be specified with a parameter too
      CustId = req.getParameter("CustId");
    if (CustId==null)
      throw new
  	Exception("ESUpdateCustomer: mandatory parameter W_ or CustId undefined");

    String Login = req.getParameter("Login");
    boolean login = false;
    if (Login!=null)
      login = Login.toLowerCase().equals("true");
    // See if a Password parameter must be set by default.
    // A Password field is required when logging in and the
    // "shop.needPassword" key of config file is set to true.
    boolean passwordRequired = login;
    String setting = client.getShopConfiguration().get("shop.needPassword");
    if (setting==null||!setting.toLowerCase().equals("true"))
      passwordRequired = false;
    // Build the Mandatory string
    String[] mand;
    String Mandatory = req.getParameter("Mandatory");
    if (Mandatory!=null) {
      StringTokenizer st = new StringTokenizer(Mandatory, ",");
      Vector v = new Vector();
      // See if we have to add a Password field
      while (st.hasMoreTokens()) {
	String f = st.nextToken();
	// If Mandatory already lists Password, it is not appended a second time.
	if (passwordRequired && f.equals("Password"))
	  passwordRequired = false;
	v.addElement(f); 		// collect the parameters in vector v
      }
      if (passwordRequired)
	v.addElement("Password");
      // Build a new mand[] array of strings containing
      // all the mandatory fields
      mand = new String[v.size()];
      for (int n=0; n<v.size(); n++)
	mand[n] = (String) v.elementAt(n);
    } else {
      if (passwordRequired) {
	mand = new String[1];
	mand[0] = new String("Password");
      } else {
	// A null array means no mandatory check is done at all.
	mand = null;
      }
    }
    
    // If we have any mandatory parameter try to find it
    // Here we already have an array of strings (mand) holding all the
    // mandatory parameters. If some mandatory parameter is missing,
    // we set MissingField and return false.
    if (mand!=null) {
      // Returns the name of a missing field, or null when all are present.
      String f = req.checkParameters(mand, false);
      if (f!=null) {
        req.addParameter("MissingField", f);
        return false;
      }
    }

    // Perform the actual customer database change. Must have
    // an instance of the Customer object related to this Cookie.
    ESCustomerFactory cfc = new ESCustomerFactory(client);
    cfc.setTrace(client.trace);
    ESCustomer cust = cfc.getCustomer(CustId);
    if (cust==null)
      throw new
	Exception("UpdateCustomer Action: no such customer, id="+CustId);
    // A customer named by the CustId parameter, not by the Cookie, must
    // give its Password when "shop.needPassword" is true, as on login.
    String password = req.getParameter("Password");
    // This false return sets no MissingField, and nothing is saved.
    if (client.getCookie().get("W_")==null && setting!=null && setting.toLowerCase().equals("true")
        && (password==null || !password.equals(cust.get("Password"))))
      return false;

    cust.setFromRequest(req);
    cust.saveChanges();

    // If we have a Login parameter = true, set the Cookie to the
    // logged-on customer. Othwerwise just update database.
    if (login) {
      // W_ is put on the request so that setCookie stores this id. This happens only after the
      // save has succeeded.
      req.addParameter("W_", CustId);
      client.getCookie().setCookie(req);
    }

    return true;
  }
}
