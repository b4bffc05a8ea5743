package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
* This class should be used when creating a new product 
* 
* <br>
* @see		ESDbObject
* @see		ESProductCRList
*/
public class ESProduct extends ESDbObject
{
	
	/**
	 * This commits the changes to the db using the product id as where clause
	 * @see ESDbObject
	 */
	
	public void saveChanges() throws SQLException 
	{
		// The mapped id column name is used both as the key column and to read this product's id.
		String prodid = map_.getField("EProduct", "ProdId");

		saveChanges(prodid, get(prodid));
	}
	
	
	/**
	 * Protected, so only this package creates products directly.
	 */
	protected ESProduct(ESClient session, ResultSet rs) throws SQLException 
	{
		super(session, "EProduct", rs);
		trace = session.trace;
		trace.debugProduct("ESProduct create a new Product");
	}
}
