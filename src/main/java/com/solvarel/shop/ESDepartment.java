/*
 * Database record for a department in the EDepartment table; saveChanges writes edits back keyed
 * by the current value of the mapped DeptId column, and each construction is logged.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESDepartment extends ESDbObject
{

     public void saveChanges()
		 throws SQLException
		 {
			String fn = map_.getField("EDepartment","DeptId");
			saveChanges( fn, get(fn) );
		 }



     protected ESDepartment(
		   ESClient  cl,
		   ResultSet  r
		) throws SQLException
	 {
	    super( cl, "EDepartment", r  );
        trace = cl.trace;
		trace.debugDepartment("ESDepartment create a new ESDepartment");

	 }


}
