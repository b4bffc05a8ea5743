package com.solvarel.admin;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCustomerFactory;
import com.solvarel.shop.ESOrderFactory;

public class ESDropCustomer implements ESAction {
  public boolean serverSide() {
    return false;
  }

  public boolean processRequest( ESClient client, ESServletRequest req, ESDynHtml c, Object child )
		    throws Exception {

    // The administrator check runs before any parameter is read or anything is deleted.
    if (!client.isAdministrator())
      throw new SecurityException("This action requires Administrator rights");
    
    String CustId = req.getParameter("CustId");
    if (CustId==null)
      throw new
  	Exception("DropCustomer Action: no CustId specified");

    ESCustomerFactory cfc = new ESCustomerFactory(client);
    cfc.setTrace(client.trace);
    cfc.deleteCustomer(CustId);

    // Drop the customer's orders too, unless DropOrders is set to something other than Y
    String DropOrders = req.getParameter("DropOrders");
    // Orders are deleted only after the customer record has been deleted. With id O'Hara, the
    // criterion becomes CustId='O''Hara'.
    if (DropOrders==null||DropOrders.equalsIgnoreCase("y")) {
      ESOrderFactory ofc = new ESOrderFactory(client);
      // quotes are doubled so the id stays inside the SQL string literal
      String criter = "CustId='"+CustId.replace("'", "''")+"'";
      ofc.deleteOrders(criter);
    }

    return true;
  }
}
