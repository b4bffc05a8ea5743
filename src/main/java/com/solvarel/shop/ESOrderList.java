package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDBDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
*
* This is the main order list return object from the ESOrderFactory. Its main function 
* is to provide for navigation throughout the list of order objects. This is quite a 
* hassle implementation "like" object because all it does in the background is provide 
* for a list of ESOrder objects
* 
* <br>
*
* @see	ESOrder
* @see	ESOrderFactory
*/
public class ESOrderList extends ESObject
{
	ESClient session_;
	/**
	 * Wraps the result set from the factory. close() releases it.
	 */
	ESDBDataSet set_;
	
    /**
     * Open the order list dataset.
     * 
     * @exception	SQLException	if the command does not operate on a non-frozen DBDdataSet
     * 
     * @see	ESDBDataSet
     * @see	ESOrderList
     */	
	public void open() throws SQLException
	{
		set_.open();
	}	

    /**
     * Advance to the next record in the orderset.
     * 
     * @return	true if the cursor has advanced a position in the dataset,
     *			false otherwise
     * @exception	SQLException	if the data is not available
     * 
     * @see	ESDBDataSet
     * @see	ESOrderList
     */	
	public boolean next() throws SQLException
	{
		// Returns false once the rows are exhausted.
		return set_.next();
	}
	
	
    /**
     * Return the current order list as a DataTuple
     * 
     * @return	the tuple in the orderset
     * @exception	SQLException	if the data is not available
     * 
     * @see	ESDBDataSet
     * @see	ESOrderList
     */	
	public ESDataTuple getTuple() throws SQLException
	{
		// Builds a new ESOrder on each call; nothing is cached between calls.
		return getCurrentOrder();
	}

    /**
     * Return the availability of a tuple at the cursor position. The method only
     * returns wether there is a tuple with which we can work
     *
     * @return	true for an available tuple, false otherwise
     * @exception	SQLException	if there is an error occured in the low-level
     * 
     * @see	ESDBDataSet
     * @see	ESOrderList
     */	

	public boolean dataAvailable() throws SQLException
	{
		return set_.dataAvailable();
	}

    /**
     * Close the ordering set. This operation frees the ResultSet that
     * is there.
     * 
     * @exception	SQLException	if the data is not available
     * 
     * @see	ESDBDataSet
     * @see	ESOrderList
     */	
	public void close() throws SQLException
	{
		set_.close();
	}


	/**
	 * This retrieves the flag that indicates wether this dataset is transient. a transient 
	 * dataset is a dataset that will change its values by a close or open call. This wil be 
	 * used by the tools that will implement the ESOrder within a query. It will treat each
	 * resultobject as a valuable record
	 * 
	 * @return	<i>boolean</i>  this method returns a true or false based on the construction
	 *			flag of the dataset
	 *
	 */
	public boolean isTransient()
	{
		return set_.isTransient();
	}

    /**
     * Return the current order that the cursor is pointing to. The method makes use
     * of the getResultSet() method of the DBDataSet
     *
     * @return	ESOrder
     * @exception	SQLException	if - and be it so sure - the data is not available
     *
     * @see	ESDBDataSet
     * @see	ESOrderList
     * @see     ESOrder
     */
	public ESOrder getCurrentOrder() throws SQLException
	{
		try
		{
			// Each call constructs a fresh order from the current row, which also reloads any
			// configured price calculator.
			return new ESOrder(session_, set_.getResultSet());
		}
		catch (SQLException e)
		{
			trace.error("ESOrderList:getCurrentOrder new ESOrder exception :", e);
			throw e;
		}
		catch (Exception e)
		{
			trace.error("ESOrderList:getCurrentOrder catch all exception :", e);
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Protected, so it is created only within this package, as listOrders does. The session's
	 * cacheRS setting decides how the data set treats the result set.
	 */
	protected ESOrderList(ESClient session, ResultSet rs) throws SQLException
	{
		trace = session.trace;
		session_ = session;
		set_ = new ESDBDataSet(rs, session.cacheRS());
	}
}
