package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

/**
*
* This class is the factory class of ESOrder. It is used to build the order objects
* The usage model of the creation and use of the orders is the standard model. An order 
* factory is created for use. When in need of an actual order, the factory can do 3 
* things:
* 
* - makePreOrder() , calls the given methods to create tuples for the given order
* - listOrders() , returns the orders that are applicable to the query. 
* - deleteOrder() , Removes all the refernces to the given orders
*
* This order can not cancel a table from the database.
* 
* The updates are not all at-once, which give the chance of making the database inconsistent
*
* Because each order are part of a long view, created at different time frames, and
* the order number is supposed to remain unchanged at all times and the orders allow 
* the deletion of only the head of the order, then the OrderList and OrderFactory can 
* never be used as a DataSet interface
* 
* <br>
*
* @see	ESOrder
* @see	ESOrderList
* @see	ESCartItem
*/
public class ESOrderFactory extends ESObject
{
	ESClient session_;
	String tabname_ = "ECustOrder";
	String id_ ="OrdId";
	ESDbMapper map_;

    /**
     * Fetch the order for the given order id. This method will search for the given
     * order id, and return the one that is applicaple, or null if none exists. no
     * cursor handling is need as this is done by the database engine
     * 
     * @param   ordid    Order id to fetch.
     * 
     * @return	ESOrder that represents the order in data storage. null if none exists
     * @exception	SQLException	if the order is not found
     * 
     * @see	ESOrder
     */
    public ESOrder getOrder(String ordid) throws SQLException 
	{
		try
		{
			// A null ordid becomes the text "null" through String.valueOf.
			ResultSet rs = session_.queryDB("SELECT * from " + tabname_ + " WHERE "
				+ id_ + "='" + String.valueOf(ordid).replace("'", "''") + "'");

			// Only the first matching row is used.
			if (rs.next() ==false) 
			{
				rs.close();
				return null;
			}

			// The order is built while the cursor is still on the matched row, before rs is
			// closed.
			ESOrder ret = new ESOrder(session_, rs);
			ret.setTrace(trace);
			rs.close();
			return ret;
		}
		catch (SQLException e)
		{
			trace.error("ESOrderFactory:getOrder close exception :", e);
			throw e;
		}
		catch (Exception e)
		{
			trace.error("ESOrderFactory:getOrder catch all exception :", e);
			throw new SQLException(e.getMessage());
		}
	}

    /**
     * Fetch the order that are following the query supplied. if we though ordid was
     * primary key, then we could have used getOrder(where),
     * 
     * @param   where    where clause flower box.
     * 
     * @return	ESOrderList containing the list of orders that matches the where clause.
     *			This means that List.next and List.open will position the cursor in the 
     *			resultset returned by the database
     * @exception	SQLException	if the order is not found
     * 
     * @see	ESOrder
     * @see	ESOrderList
     */	
    public ESOrderList listOrders(String where) throws SQLException {
	
		// where is appended verbatim and must be a valid SQL condition. A null where lists every
		// order.
		StringBuffer p = new StringBuffer("SELECT * FROM " + tabname_);
		
		if (where!=null)
		{
			p.append(" WHERE ");
			p.append(where);
		}
		
		ResultSet rs = session_.queryDB(p.toString());

		// The returned list holds the result set; the caller closes it.
		ESOrderList ret = new ESOrderList(session_,rs);
		
		ret.setTrace(trace);

		return ret;
	}


	/**
	 * At times, we need to eliminate a set of orders from the database. this method will
	 * allow us to do so. The remove proces can leave the DB inconsistent as the order produts
	 * are not elimianted at the same time as the order. In the following manner:
	 * <ol>
	 * <li> The ids of the orders are found through the ESOrderFactory listOrders( where )
	 * <li> A double cyrcle removes all orders and all products in orders.
	 */

	public void deleteOrders(String where) throws SQLException
	{
		// Each order's product rows are deleted before its header. The deletes are separate
		// updates, so a failure leaves earlier orders already removed.
		ESOrderList orderlist = listOrders(where);
		
		while (orderlist.next())
		{
			ESOrder order = orderlist.getCurrentOrder();
			
			String orderproductidfield = map_.getField("EProdOrder","OrdId");
			String custorderidfield = map_.getField("ECustOrder","OrdId");

			session_.updateDB("DELETE FROM " + map_.getTable("EProdOrder") + " WHERE " + orderproductidfield + 
					"='" + String.valueOf(order.get(custorderidfield)).replace("'", "''") +"'");
			session_.updateDB("DELETE FROM " + tabname_ + " WHERE " + custorderidfield + 
					"='" + String.valueOf(order.get(custorderidfield)).replace("'", "''") +"'");
		}

		return;
	}



    /**
     * Method to remove an order from the database. This
     * method removes both the products of the order and
     * the header of the order
     *
     * @param	orderid	the order identifier to be removed 
     * 
     * @exception	SQLException	if the order is not found
     * 
     * @see	ESOrder
     * @see	ESOrderList
     */	
	public void deleteOrder(String orderid) throws SQLException
	{
		// remove the product rows of the order first, then the order header

		String orderproductidfield = map_.getField("EProdOrder","OrdId");
		String custorderidfield = map_.getField("ECustOrder","OrdId");
		// The same escaped id is used in both deletes.
		String safeorderid = String.valueOf(orderid).replace("'", "''");

		// Product rows go first, so no item rows are left pointing at a removed header.
		session_.updateDB("DELETE FROM " + map_.getTable("EProdOrder") + " WHERE " + orderproductidfield + 
			"='" + safeorderid +"'");
		session_.updateDB("DELETE FROM " + tabname_ + " WHERE " + custorderidfield + 
			"='" + safeorderid +"'");
	}




    /**
     * Checkout method which will make a pre-order from the information in 
     * the shopping cart and the user information provided in the site.
     *
     * When presented with the request, this routine will try and match the
     * mandatory and secure user fields with the actual values. an exception
     * is thrown when an error has occured in this matching. this methods works
     * in the following steps:
     *
     * <ol>
     * <li> fetch and validate the cart content
     * <li> if the cart was already pre-ordered, refill and save that pre-order
     * <li> otherwise create a new order and fill in the secure fields
     * <li> the user and affilate info are also filled in
     * <li> fill in the items in the dataset
     * <li> return the order to the caller, in case he would have needed it
     * </ol>
     * 
     * @param   session    the user session
	 * @param   req		   the servlet request
     * 
     * @exception	SQLException	if the cart is empty
     * 
     * @see	ESOrder
     * @see	ESOrderList
     */	

	
	public ESOrder makePreOrder(ESClient session, ESServletRequest req) throws Exception
	{
		// An empty cart fails with SQLException before anything is written.
		ESCart cart = (ESCart) session.getCart();

		if (!cart.dataAvailable())
		{
			// no items in cart, we can't checktout !
			throw new SQLException("Shopping Cart is EMPTY");
		}
		
		
		// The W_ and M_ cookie values become CustId and AffId only when they are present.
		String custid = session.getCookie().get("W_");
		String affid = session.getCookie().get("M_");

		String orderid = cart.getOrderId();

		// For an existing pre-order, only the header is refilled and saved; its item rows are not
		// rewritten.
		if (cart.isPreOrdered())
		{
			ESOrder order = fillSecurePreOrder((ESOrder) cart.getPreOrder(), req, orderid, custid, affid, cart);
			order.saveChanges();
			return order;
		}

		Enumeration items = cart.list();

		int nitems = 0;
		ESOrder order = null;
		// One object is reused for every item row. Each pass overwrites the fields set on the
		// previous one.
		ESDbObject itemsdbobject = new ESDbObject(session_, "EProdOrder", null);

		// this is the place where we can add the value of the download attempts
		// according to the configuration item shop.download.attempts
		String attempts = session_.getShopConfiguration().get("shop.download.attempts");

		while (items.hasMoreElements()) 
		{	
			// The header is inserted before the first item row. If the cart lists no items, the
			// method returns null.
			if (nitems == 0)
			{
				order = new ESOrder(session_);
				order = fillSecurePreOrder(order, req, orderid, custid, affid, cart);
				
				// the secure preorder has to be saved with the update
				order.insert();
			}

			nitems++;
			
			ESCartItem nextitem = (ESCartItem) items.nextElement();

			// Every item row uses the cart's order id, the same value set as the header's OrdId.
			itemsdbobject.set("OrdId",orderid);
			itemsdbobject.set("ProdId",nextitem.getProdId());
			itemsdbobject.set("Qty",nextitem.getQty());
			itemsdbobject.set("Options",nextitem.getOptions(true));
			itemsdbobject.set("Config",nextitem.getConfig(true));
			itemsdbobject.set("Name",nextitem.getProdName());
			itemsdbobject.set("Price",nextitem.getPrice());	
			
			if (attempts != null)
			{
				itemsdbobject.set("DownloadAttempts",attempts);
			}
				
			itemsdbobject.insert();
		}
		return order;
	}



	/**
	 * Request values are applied first, so the fields set below always override anything the
	 * request supplied.
	 */
	private ESOrder fillSecurePreOrder(ESOrder order, ESServletRequest fdat, String orderid,
		String custid, String affid, ESCart cart) throws Exception
	{
		// secure fields are due
		order.setFromRequest(fdat);
		order.set("OrdId", orderid);
		// Stored as milliseconds since the epoch.
		order.set("OrderTime", System.currentTimeMillis());
		order.set("TotalPrice", String.valueOf(cart.getTotalPrice()));
		order.set("Tax",String.valueOf(cart.getTax()));
		order.set("Discount", String.valueOf(cart.getDiscount()));
		// A null discount code is stored as an empty string.
		order.set("DiscountCode", cart.getDiscountCode() == null ? "" : cart.getDiscountCode());
		order.set("ShippingCost", String.valueOf(cart.getShippingCost()));
		order.set("Status","PREORDER");
		order.set("PayStatus","UNKNOWN");
		
		if (custid!=null) 
			order.set("CustId",custid);
		if (affid!=null) 
			order.set("AffId",affid);
		
		return order;
	}


    /**
     * Constructor for the order factory.
     *
     * @see	ESOrder
     */	
    public ESOrderFactory(ESClient session) {
        trace = session.trace;
        trace.debugOrder("ESOrderFactory create a new OrderFactory");
        session_ = session;
        map_ = session_.getDbMapper();
        // The field is mapped before tabname_ is replaced, because the lookup needs the logical
        // table name.
        id_ = map_.getField(tabname_, id_);
        tabname_ = map_.getTable(tabname_);
    }
}
