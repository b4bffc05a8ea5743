package com.solvarel.admin;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESProductFactory;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Creates a product from request parameters once the mandatory fields are present. Requires
 * administrator rights.
 */
public class ESNewProduct implements ESAction {
  public boolean serverSide() {
    return false;
  }

  public boolean processRequest( ESClient client, ESServletRequest req, ESDynHtml c, Object child )
		    throws Exception {

    if (!client.isAdministrator())
      throw new SecurityException("This action requires Administrator rights");

    // Build the Mandatory string.
    String[] mand;
    String Mandatory = req.getParameter("Mandatory");
    // A Mandatory parameter replaces the default ProdId, Name and Price entirely; it does not add
    // to them. Empty tokens are dropped, so "ProdId,,Name" yields two fields.
    if (Mandatory!=null) {
      StringTokenizer st = new StringTokenizer(Mandatory, ",");
      Vector v = new Vector();
      while (st.hasMoreTokens()) {
	String f = st.nextToken();
	v.addElement(f); 		// collect the parameters in vector v
      }
      // Build a new mand[] array of strings containing
      // all the mandatory fields
      mand = new String[v.size()];
      for (int n=0; n<v.size(); n++)
	mand[n] = (String) v.elementAt(n);
    } else {
      mand = new String[3];
      mand[0] = new String("ProdId");
      mand[1] = new String("Name");
      mand[2] = new String("Price");
    }
    
    // Here we already have an array of strings (mand) holding all the
    // mandatory parameters. If some mandatory parameter is missing,
    // we set MissingField and return false.
    String f = req.checkParameters(mand, false);
    // When a field is missing, nothing is created.
    if (f!=null) {
      req.addParameter("MissingField", f);
      return false;
    }

    // Create the product from the request parameters.
    ESProductFactory pfc = new ESProductFactory(client);
    pfc.newProduct(req);

    return true;
  }
}
