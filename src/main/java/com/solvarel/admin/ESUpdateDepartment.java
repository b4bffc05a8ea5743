/*
 * Lets an administrator change a stored department: it looks the department up by the DeptId
 * request parameter, copies the request values onto it and saves it.
 */
package com.solvarel.admin;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESDepartment;
import com.solvarel.shop.ESDepartmentFactory;

public class ESUpdateDepartment implements ESAction {
  public boolean serverSide() {
    return false;
  }

  public boolean processRequest( ESClient client, ESServletRequest req, ESDynHtml c, Object child )
		    throws Exception {

    // Checked before anything is read, so a non-administrator gets a SecurityException and no
    // department is loaded or saved.
    if (!client.isAdministrator())
      throw new SecurityException("This action requires Administrator rights");
    
    String DeptId = req.getParameter("DeptId");
    if (DeptId==null)
      throw new
	Exception("ESUpdateDepartment: mandatory parameter DeptId undefined");

    // Perform the actual department change. Must have
    // an instance of the Department object related to this Cookie.
    ESDepartmentFactory dfc = new ESDepartmentFactory(client);
    ESDepartment dept = dfc.getDepartment(DeptId);
    if (dept==null)
      throw new
	Exception("UpdateDepartment Action: no such department, id="+DeptId);

    dept.setFromRequest(req);
    dept.saveChanges();

    // The method never returns false: each failure above throws, so reaching true means the
    // department was saved.
    return true;
  }
}
