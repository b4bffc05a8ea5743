/*
 * Lets an administrator change a stored product: it looks the product up by the ProdId request
 * parameter, copies the request values onto it and saves it.
 */
package com.solvarel.admin;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESProduct;
import com.solvarel.shop.ESProductFactory;

public class ESUpdateProduct implements ESAction {
  public boolean serverSide() {
    return false;
  }

  public boolean processRequest( ESClient client, ESServletRequest req, ESDynHtml c, Object child )
		    throws Exception {

    // Runs before ProdId is read, so a non-administrator gets a SecurityException and no product
    // is fetched.
    if (!client.isAdministrator())
      throw new SecurityException("This action requires Administrator rights");
    
    String ProdId = req.getParameter("ProdId");
    if (ProdId==null)
      throw new
	Exception("ESUpdateProduct: mandatory parameter ProdId undefined");

    // Perform the actual product change. Must have
    // an instance of the Product object related to this Cookie.
    ESProductFactory pfc = new ESProductFactory(client);
    ESProduct prod = pfc.getProduct(ProdId);
    // An unknown ProdId throws rather than returning false, so no MissingField parameter is added
    // for the page to report.
    if (prod==null)
      throw new
	Exception("UpdateProduct Action: no such product, id="+ProdId);

    prod.setFromRequest(req);
    prod.saveChanges();

    return true;
  }
}
