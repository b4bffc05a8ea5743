package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// note: ESCustomer objects are made persistent *immediately* when
// newCustomer() method is invoked on an ESCustomerFactory object.

public class ESCustomer extends ESDbObject
{
    /**
     * The key column is the mapped name of CustId, and its value is read from this record under
     * that name.
     */
    public void saveChanges() throws SQLException
    {
	String fn = map_.getField("ECustomer", "CustId");
	saveChanges( fn, get(fn) );
    }
    
    /**
     * A null result set creates an empty record for a new customer, as newCustomer does.
     */
    protected ESCustomer(
			ESClient  cl,
			ResultSet  r
			)
			throws SQLException
    {
	super( cl, "ECustomer", r  );
	trace = cl.trace;
	trace.debugCustomer("ESCustomer create a new customer");
    }

}
