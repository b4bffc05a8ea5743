/*
 * Iterates an open customer query result: next() builds an ESCustomer from the following row and
 * returns null after the last one, and close() releases the result set.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESCustomerList extends ESObject
{

    ESClient  session_;
    ResultSet  rs_;
  
    public ESCustomer
	next()
	throws SQLException
    {
	if( !rs_.next()  )
	    return null;
	return new ESCustomer( session_, rs_  );
    }

    
    public void close()
	throws SQLException
    {
	rs_.close();
    }
  
 
    protected ESCustomerList(
	ESClient  se,
	ResultSet  r
	)
    {
	trace = se.trace;
	session_ = se;
	rs_= r;
    }

}
