/*
 * Creates, looks up, lists and deletes customer rows through the client session. The constructor
 * maps the logical ECustomer table and CustId column to real names once, and the query methods
 * build their SQL from those mapped names. newCustomer picks a base id from the request, makes it
 * unique with makeId and inserts the row at once. listCustomers hands its open result set to an
 * ESCustomerList.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public
class ESCustomerFactory
    extends ESObject
{

    //
    // Data.
    //

    ESClient  session_;

    String  tabname_ = "ECustomer",
	    id_ = "CustId";


    //
    // Class "private" methods
    //
    
    protected synchronized static String
	makeId( ESClient cl, String val )
	throws SQLException
    {
	boolean  exists=true;
	int  counter=1, p;
	String  prefix;

	// creates a unique id. based on the argument 'val'
	while( exists )
	{
	    ESDbMapper  map=cl.getDbMapper();
	    String  fn = map.getField( "ECustomer", "CustId" );
	    ResultSet  rs= cl.queryDB( "SELECT " + fn + " FROM " +
		map.getTable( "ECustomer" ) + " WHERE " + fn + "='" +
		val.replace( "'", "''" ) + "'" );
	    exists = rs.next();
	    rs.close();
	    // On a clash, trailing digits are replaced by a counter: if Smith is taken it becomes
	    // Smith1, then Smith2; if Jones7 is taken it becomes Jones1, continuing until no row has
	    // that id.
	    if( exists )
	    {
		// strip trailing digits, keeping at least the first character
		p = val.length();
		while( p>1 && Character.isDigit( val.charAt(p-1) ))
		    p--;
		
		prefix = val.substring(0,p);
		val = prefix + counter;
		counter++;
	    }
	}
	return val;
    }
    

    //
    // Public methods.
    //

    public ESCustomer
	newCustomer(
		ESServletRequest  r
		)
		throws SQLException
    {
	String  custid;

	trace.debugCustomer("ESCustomerFactory:newCustomer Create a new customer and insert it in the database");
	try
	{
	    custid = r.getParameter( "CustId" );
	    if( custid==null )
		custid = r.getParameter("LastName");
	    // The id comes from CustId, else LastName, else a generated store id; setting it after
	    // setFromRequest makes the unique id win over any CustId in the request.
	    if( custid!=null )
		custid=ESCustomerFactory.makeId( session_, custid );
	    else
		custid = ESStore.makeId(null,true);
	    ESCustomer  cr = new ESCustomer( session_, null  );
	    cr.setFromRequest( r );
	    cr.set( id_, custid );

	    cr.insert();

	    return cr;
	} catch (SQLException cs)
	{
	    trace.error("ESCustomerFactory:newCustomer updateDB exception :", cs);
	    throw cs;
	} catch (Exception ce)
	{
	    trace.error("ESCustomerFactory:newCustomer catch all exception :", ce);
	    throw new SQLException(ce.getMessage());
	}
    }


    public ESCustomer
	getCustomer(
		String  custid
		)
		throws SQLException
    {
	trace.debugCustomer("ESCustomerFactory:getCustomer Find a customer in the database");
	// String.valueOf turns a null id into the text null, and quotes are doubled.
	ResultSet  rs =
	    session_.queryDB( "SELECT * from " + tabname_ + " WHERE " +
	    id_ + "='" + String.valueOf( custid ).replace( "'", "''" ) + "'" );

	if( !rs.next() )
	{
	    rs.close();
	    return null; // no customer found
	}
	
	ESCustomer  cr = new ESCustomer( session_, rs );
	rs.close();

	return cr;
    }


    public ESCustomerList
	listCustomers(
		String  cond
		)
		throws SQLException
    {
	trace.debugCustomer("ESCustomerFactory:listCustomers Get all customers in the database");
	StringBuffer  sb=new StringBuffer("SELECT * FROM " + tabname_);

	if( cond != null )
	    sb.append(" WHERE " + cond);

	// The result set stays open; the caller closes it through ESCustomerList.close().
	ResultSet  rs=session_.queryDB( sb.toString() );
	return new ESCustomerList( session_, rs );
    }
     
    
    public void deleteCustomer(
		String  custid )
		throws SQLException
	{
	   trace.debugCustomer("ESCustomerFactory:deleteCustomer Delete one customer, given its Id");
	   session_.updateDB( "DELETE FROM " + tabname_ + " WHERE " +
	      id_ + "='" + String.valueOf( custid ).replace( "'", "''" ) + "'" );

	}


    //
    // Constructors/destructors.
    //
  

    public ESCustomerFactory(
			    ESClient   sess )
    {
	trace = sess.trace;
	trace.debugCustomer("ESCustomerFactory create a new CustomerFactory");
	session_ = sess;
	ESDbMapper  map=session_.getDbMapper();
	// The column is mapped while tabname_ still holds the logical table name; swapping these two
	// lines would pass the physical name to getField.
	id_ = map.getField( tabname_, id_ );
	tabname_ = map.getTable( tabname_  );
    }

}
