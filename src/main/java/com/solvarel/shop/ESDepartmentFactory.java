/*
 * Creates, fetches, lists and deletes department rows through the client session, using table and
 * key names mapped once in the constructor.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class  ESDepartmentFactory extends ESObject
{
    // Data

	ESClient  session_;

    String  tabname_ = "EDepartment",
	    id_ = "DeptId";


	// Public methods


    public ESDepartment getDepartment(
		String id
		)
		throws SQLException
	{
	   // Quotes in the id are doubled; no row gives null, and only the first match becomes a
	   // department.
	   ResultSet  rs =
	    session_.queryDB( "SELECT * from " + tabname_ + " WHERE " +
	    id_ + "=" + "'" + String.valueOf( id ).replace( "'", "''" ) + "'" );
			
		if( !rs.next() )
		{
			rs.close();
			return null;// no department found
		}
		ESDepartment dr = new ESDepartment(session_,rs);
		rs.close();
		return dr;
	}


	public ESDepartmentList listDepartments(
		String  cond
		)
		throws SQLException
	{
		StringBuffer  sb=new StringBuffer("SELECT * FROM " + tabname_);
		if	(cond != null)
			sb.append(" WHERE " + cond);

		// cond is appended as the raw WHERE clause, and the open result set is owned by the
		// returned ESDepartmentList.
		ResultSet  rs=session_.queryDB(sb.toString() );
		return new ESDepartmentList(session_,rs);
	}


	public ESDepartment newDepartment(ESServletRequest r)
	throws SQLException
    {
	    trace.debugDepartment("ESDepartmentFactory:newDepartment Create a new department and insert it in the database");
	    try
	    {
		   // Built without a result set and filled from the request before the insert; non-SQL
		   // failures are logged and rethrown as SQLException.
		   ESDepartment dr = new ESDepartment(session_,null);
		   dr.setFromRequest(r);
		   dr.insert();
		   return dr;

	    } catch (SQLException cs)
	    {
		trace.error("ESDepartmentFactory:newDepartment updateDB exception :", cs);
		throw cs;

	    } catch (Exception ce)
	    {
		trace.error("ESDepartmentFactory:newDepartment catch all exception :", ce);
		throw new SQLException(ce.getMessage());

	    }
    }

	 public void deleteDepartment(String  deptid)
	 throws SQLException
	{
		session_.updateDB( "DELETE FROM " + tabname_ + " WHERE " +
	      id_ + "='" + String.valueOf( deptid ).replace( "'", "''" ) + "'" );

	}



	 // Constructors/destructors.


    public ESDepartmentFactory( ESClient   sess )
    {
			trace = sess.trace;
			session_ = sess;
			ESDbMapper  map=session_.getDbMapper();
			// Mapping the column before the table keeps the logical EDepartment name as getField's
			// argument.
			id_ = map.getField( tabname_, id_ );
			tabname_ = map.getTable( tabname_  );
	}


}
