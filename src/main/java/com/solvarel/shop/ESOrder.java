package com.solvarel.shop;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.db.ESDBDataSet;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESMailer;
import com.solvarel.util.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
*
* This class represents an Order in the system. it gives a 'transient ESDBDataSet' 
* interface, with the added functionality of fetching product orders.
* The implementation of the ESOrder object is enabled by the ESOrderFactory object. 
* The usage model of the use of the ESOrder object is based on the general process 
* that the enclosing tool has on the interface that it provides:<br>
* <p>
*
*  - an ESOrderFactory is created and configured to the proper 'where' restriction<br>
*  - the ESOrderFactory is asked to list the orders and an ESOrderList is returned<br>
*  - a try { } catch ( SQLException e) { } block is created to handle all kinf of SQLExceptions<br>
*  - the ESOrderList.open() method is called to open the resultset<br>
*  - the ESOrderList.next() method is called to step through the results, in a loop<br>
*  - user defines a variable of type ESOrder<br>
*  - user assigns the ESOrderList currently retrieved order:<br>
*		ESOrder order = orderlist.getCurrentOrder();<br>
*  - user can now access all the fields for the ESOrder object through get(fieldname) calls
*  - for multi-field objects, the user can move through internal structures using the open(), 
*    next() and getTuple(), in cycle<br>
*  - the ESOrderItem can be used either in a intialised- or un-initialised state. If the 
*    user wants he can initialise it using a method from the ESOrder, and then use this 
*    variable to retrieve the product related information
*
* The ESOrder only allows modification to the first level of the record. Sub-records can not be 
* modified
* 
* <br>
*
* @see	ESOrderFactory
* @see	ESOrderList
* @see	ESOrderItem
*/
public class ESOrder extends ESDbObject implements ESDataSet, Order 
{
	/**
	 * Holds the product rows of this order from open() until close(). It is null at all other
	 * times.
	 */
	ESDBDataSet items_ = null;
	/**
	 * Stays null unless shop.OrderPriceCalculator names a class. Only the ResultSet constructor
	 * reads that setting.
	 */
	ESPriceCalculator priceCalculator_ = null;
	/**
	 * Both names start as logical names and are replaced by the mapped names in the constructors.
	 */
	String tabname_ = "ECustOrder";
	String id_ = "OrdId";

	/**
	 * Creates a new unique Id to be used as orderId. This method is mostly used when adding a
	 * new order to the data store.
	 *
	 * @see		ESOrderFactory
	 * @see		ESStore#makeId
	 */
	public synchronized static String makeOrdId() throws SQLException
	{
		// Synchronized on the class, so calls from all orders in this JVM run one at a time.
		return ESStore.makeId(null, true);
	}

	/**
	 * Opens the current order for navigation. All give methods apply to the current order. 
	 * Please note that this method has to be called before ESOrder.next().
	 *
	 * @exception	SQLException	if there is an error occured in the low-level. 
	 *
	 * @see         ESOrderItem
	 */
    public void open() throws SQLException {
        // Closing first means a repeated open() drops the previous item cursor instead of keeping
        // two open.
        close();
        String p = map_.getField("EProdOrder", "OrdId");
        // Single quotes in the order id are doubled so the id stays inside the SQL string literal.
        items_ = new ESDBDataSet(session_.queryDB("SELECT * FROM " + map_.getTable("EProdOrder") + " WHERE " + p + "='" + String.valueOf(get(id_)).replace("'", "''") + "'"), session_.cacheRS());
    }

	/**
	 * Closes the current order.
	 *
	 * @exception	SQLException	if there is an error occured in the low-level. 
	 *
	 * @see         ESOrderItem
	 */
	public void close() throws SQLException 
	{
		if (items_ != null) 
			items_.close();
		items_ = null;
	}

	/**
	 * Advance the current order to the next. The order has to be first 
	 * open()ed before using this method. Each order consist of tuples - one per product ordered
	 *
	 * @return	<i>false</i> when no more orders can be retrieved, <i>true</i> otherwise.
	 * @exception	SQLException	if there is an error occured in the low-level. 
	 *
	 * @see         ESOrderItem
	 */
	public boolean next() throws SQLException 
	{
		// Returns false instead of failing when open() has not been called.
		return items_ != null ?  items_.next() : false;
	}

	/**
	 * This call is a dynamic override of the ESDataSet interface. It will map the tuple to the
	 * Javable descendent of the ProductOrder class.
	 *
	 * @return	The ESOrderItem currently pointed at by the current state of the resultset
	 * @exception	SQLException	if there is an error occured in the low-level. 
	 *
	 * @see		ESDataTuple
	 * @see     ESOrderItem
	 */
	public ESDataTuple getTuple() throws SQLException 
	{
		// Always loads the product for the item. Use getItem(false) to skip that lookup.
		return items_ == null ? null : new ESOrderItem(session_,items_.getResultSet(), true); 
	}
	
	/**
	 * Retrieves the tuple at the current cursor position in the resultset
	 *
	 * @return	the order item
	 * @exception	SQLException	if the data is not available
	 *
	 * @see     ESOrderItem
	 */
	public ESOrderItem getItem(boolean withProduct) throws SQLException 
	{
		return items_ == null ? null : new ESOrderItem(session_,items_.getResultSet(), withProduct); 
	}

	/**
	 * This retrieves the flag that indicates wether this dataset is transient. a transient 
	 * dataset is a dataset that will change its values by a close or open call. This wil be 
	 * used by the tools that will implement the ESOrder within a query. It will treat each
	 * resultobject as a valuable record
	 * 
	 * @return	<i>boolean</i>  this method will always return <i>true</i> for the order object
	 *
	 */
	public boolean isTransient() 
	{
		return true;
	}

	/**
	 * Method implements the ESDataSet interface. It returns the availability of data
	 * in the ESDataset. Rather then guessing the life-status of the value, probing should
	 * be used
	 * 
	 * @return	<i>boolean</i>	returns the availability of a tuple. returns true for an available tuple and false 
	 *			for a unavailable one
	 * @exception	SQLException	if there is an error occured in the low-level
	 *
	 * @see     ESOrderItem
	 */
	public boolean dataAvailable() throws SQLException 
	{
		return items_ != null ? items_.dataAvailable() : false;
	}

	/**
	 * This works only on the top-level Order data..
	 *
	 * @param	name			Field name
	 *
	 * @return	<i>String</i>	returns the value of the field
	 * @exception	SQLException	if field is not valid, or there is an error occured 
	 *					in the low-level. 
	 */
	public String get(String name) throws SQLException 
	{
		// TOTALPRICE is matched in any case and routed through getTotalPrice, so a configured
		// calculator overrides the stored column. Non-SQL failures are wrapped in SQLException to
		// fit the signature.
		if ( name.toUpperCase().equals("TOTALPRICE"))
		{
			try
			{
				return Double.toString(getTotalPrice());
			}
			catch (SQLException e)
			{
				trace.error("ESOrder:get getTotalPrice exception :", e);
				throw e;
			}
			catch (Exception e)
			{
				trace.error("ESOrder:get Exception", e);
				throw new SQLException(e.getMessage());
			}
		}
		else
		{
			return super.get(name);
		}
	}

	/**
	 * This commits the changes to the db using the order id as where clause
	 * @see ESDbObject
	 */
	public void saveChanges() throws SQLException 
	{
		// Only the row whose mapped id column equals this order's id is written.
		saveChanges(id_ + "='"+get(id_) + "'");
	}




	/**
	 * Method to retrieve the total price for the current product order
	 * 
	 * @return	<i>double</i>	gives the total price for the current order
	 * @exception	SQLException	if there is an error occured in the low-level
	 * @exception	Exception		if the price calculator fails
	 */
    public double getTotalPrice() throws Exception {
		// A configured calculator always takes precedence over the stored TotalPrice value.
		if (priceCalculator_!=null)
			return priceCalculator_.calculatePrice(session_, this);
		return super.getDouble("TotalPrice");
	}



	/**
	 * Acts only on an order whose Status is PREORDER or null. It stores the payment status, saves,
	 * adjusts stock, and empties the cart. Only PAID or WAITING orders then send mail, log, and
	 * run the configured actions.
	 */
	public void confirmPreOrder(String paystatus, String payinfo, ESServletRequest req) throws Exception
	{
	    String status = get("Status");
        if (status != null && !status.trim().equals("PREORDER")) {
            // should never be called if not preorder
            return;
        }
		boolean complete = false;

		if (paystatus.equals("PAID") || paystatus.equals("WAITING"))
		{
			complete = true;
		}
		
		// PAID, WAITING and FAILED are kept as given. Any other value, including a different case,
		// is stored as UNKNOWN.
		if (complete || paystatus.equals("FAILED"))
		{
			// we have been supplied with a valid paystatus
		}
		else
		{
			paystatus="UNKNOWN";
		}

		// update the order with payment status
		set("PayStatus", paystatus);
		
		if (payinfo != null)
		{
			set("PayInfo", payinfo);
		}
		
		if (complete)
			set("Status", "NEW");

		// The order is saved before stock and cart changes, so the payment status persists even if
		// those later steps fail.
		saveChanges();

		boolean adjuststock = true;

		// stock is adjusted unless shop.admin.stock is "off"
		String stock = session_.getShopConfiguration().get("shop.admin.stock");
		// "off" in any case disables stock adjustment. A missing setting leaves it on.
		if (stock != null && stock.equalsIgnoreCase("off"))
		{
			adjuststock = false;
		}

		if (adjuststock)
		{
			// Errors are logged, not thrown, so the cart is still emptied. Items processed before
			// a failure keep their reduced stock.
			try 
			{
				Enumeration itemsincart = session_.getCart().list();
				
				while (itemsincart.hasMoreElements())
				{
					ESCartItem item = (ESCartItem) itemsincart.nextElement();
					ESProductReader product = item.getProductReader();
					if (product != null)
					{
						StringBuffer stockupdate = new StringBuffer();
						stockupdate.append("update ");
						stockupdate.append(product.getTable());
						stockupdate.append(" set InStock=InStock-");
						stockupdate.append(item.getQty());
						stockupdate.append(" where ");						
						stockupdate.append(product.getProdIdField());
						stockupdate.append("='");
						stockupdate.append(String.valueOf(item.getProdId()).replace("'", "''"));
						stockupdate.append("'");

						session_.updateDB(stockupdate.toString());
					}
				}
			}
			catch (Exception ex)
			{
				trace.error("ESOrder:confirmPreOrder [" + (new Date(System.currentTimeMillis())) + "]" +
					" ERROR WHILE CONFIRMING PRE-ORDER" ,ex);
			}
		}

		// The cart is emptied for every pay status, including FAILED and UNKNOWN.
		session_.getCart().empty();

		// Only PAID and WAITING orders go on to the notification steps.
		if (!complete) {
            return;
		}

		String manageremail = session_.getShopConfiguration().get("email.ManagerEmail");

		String userfield = map_.getField("ECustomer","CustId");

		String customeremail = null;
		String userid = get(userfield);

		// A null or blank customer id skips the email lookup.
		if (userid != null && userid.trim().length() > 0)
		{
			// user id in order, check for email address
			ResultSet rs = null;

		    try {
			    StringBuffer emailquery = new StringBuffer();
			    String emailfield = map_.getField("ECustomer","Email");

			    emailquery.append("select ");
			    emailquery.append(emailfield);
			    emailquery.append(" from ");
			    emailquery.append(map_.getTable("ECustomer"));
			    emailquery.append(" where ");
			    emailquery.append(userfield);
			    emailquery.append("='");
			    emailquery.append(userid.replace("'", "''"));
			    emailquery.append("'");
					
			    rs = session_.queryDB(emailquery.toString());

			    if (rs.next())
			    {
					customeremail = rs.getString(emailfield);
					// A blank email address is treated as no address.
					if (customeremail != null && customeremail.trim().length() <= 0)
					{
						customeremail = null;
					}
			    } 
		    
				rs.close();
				rs = null;
		    }
		    catch (Exception ex) {
	    		trace.error("ESOrder:confirmPreOrder close exception" , ex);
			    if (rs != null) {
					rs.close();
		    	}
		    }
		}

		String templatename = session_.getShopConfiguration().get("log.Template");
		String logname = session_.getShopConfiguration().get("log.Logfile");
		String actionnames = session_.getShopConfiguration().get("user.OnOrderSuccess");

        try 
		{
			// Each step below checks its own setting. A failure in any step skips the steps after
			// it.
			if ( manageremail != null || customeremail != null || actionnames != null || (templatename != null && logname != null))
			{
				if (manageremail != null)
					emailManager(manageremail);
	
				if (customeremail != null)
					emailCustomer(customeremail);
	
				if (templatename != null && logname != null)
					logOrder(templatename, logname);
	
				if (actionnames != null)
				{
					// The setting is a comma-separated list of class names. Each class needs a
					// public no-argument constructor and must be an ESAction.
					StringTokenizer actionlist = new StringTokenizer(actionnames, ",");	
					
					while	(actionlist.hasMoreTokens())
					{
						String nextActionName = actionlist.nextToken().trim();
					
						ESAction nextAction = (ESAction) Class.forName(nextActionName).newInstance();
					
						nextAction.processRequest(session_, req, null, this);
					}
				}
			}
		} catch (Exception ex) {
			// Failures here are only logged; the order has already been saved by this point.
			trace.error("ESOrder:confirmPreOrder catch all exception :" , ex);
		}
	}
		
	
	/**
	 * Does nothing when email.CustomerTemplate is unset. The template path is relative to the shop
	 * root directory: with root "/shop" and template "mail.html", the file is "/shop/mail.html".
	 */
	private void emailCustomer(String customeremail) throws Exception
	{
		String template = session_.getShopConfiguration().get("email.CustomerTemplate");

		if (template == null)
			return;

	    ESDynHtml md = new ESDynHtml(session_, null);

		String mailroot = session_.getShopConfiguration().getRootDir();

		if (mailroot.endsWith(File.separator))
			mailroot = new String(mailroot + template);
		else
			mailroot = new String(mailroot + File.separator + template);

	    md.setInputFile(new File(mailroot));

	    md.addDataObject("Cookie", session_.getCookie());
	    md.addDataObject("ShopConfig", session_.getShopConfiguration());

	    // The order is registered both as a data set and as an object, so the template can loop
	    // over items and also read header fields.
	    md.addDataSet("CurrentOrder", this);
	    md.addDataObject("CurrentOrder", this);

	    String subject = session_.getShopConfiguration().get("email.CustomerSubject");

	    if (subject == null) {
		subject = new String("Your Order #" + get("OrdId"));
	    }

		ESMailer mailer = new ESMailer(session_.getShopConfiguration().get("email.MailHost"));
		mailer.setTrace(trace);
		
	    Socket smtpsocket = mailer.open();
	    // The SMTP socket is closed even when template expansion fails.
	    try {
		PrintWriter writer = mailer.beginMessage(smtpsocket, session_.getShopConfiguration().get("email.From"),
					   customeremail, subject);
		md.expand(writer);
		mailer.endMessage(writer);
	    } finally {
		mailer.close(smtpsocket);
	    }
	}
		
		
	/**
	 * Same flow as emailCustomer, but uses the manager template and subject settings.
	 */
	private void emailManager(String manageremail) throws Exception
	{
	    ESDynHtml md = new ESDynHtml(session_, null);
	    String mailroot = session_.getShopConfiguration().getRootDir();
	    String template = session_.getShopConfiguration().get("email.ManagerTemplate");

	    if (template == null)
		return;

	    if (mailroot.endsWith(File.separator)) {
		mailroot = new String(mailroot + template);
	    } else {
		mailroot = new String(mailroot + File.separator + template);
	    }
	    md.setInputFile(new File(mailroot));

	    md.addDataObject("Cookie", session_.getCookie());
	    md.addDataObject("ShopConfig", session_.getShopConfiguration());

	    md.addDataSet("CurrentOrder", this);
	    md.addDataObject("CurrentOrder", this);

	    String subject = session_.getShopConfiguration().get("email.ManagerSubject");

	    if (subject == null) {
		subject = new String("NEW ORDER #" + get(id_));
	    }


		ESMailer mailer = new ESMailer(session_.getShopConfiguration().get("email.MailHost"));
		mailer.setTrace(trace);
		
	    Socket smtpsocket = mailer.open();
	    try {
		PrintWriter writer = mailer.beginMessage(smtpsocket, session_.getShopConfiguration().get("email.From"),
					   manageremail, subject);
		md.expand(writer);
		mailer.endMessage(writer);
	    } finally {
		mailer.close(smtpsocket);
	    }
	}



	/**
	 * Both the template and the log file are resolved relative to the shop root directory.
	 */
	private void logOrder(String templatename, String logname) throws Exception
	{
	    ESDynHtml md = new ESDynHtml(session_, null);
	    String mailroot = session_.getShopConfiguration().getRootDir();

	    if ( !mailroot.endsWith(File.separator))
		mailroot = new String(mailroot + File.separator);

	    md.setInputFile(new File(mailroot + templatename));

	    md.addDataObject("Cookie", session_.getCookie());
	    md.addDataObject("ShopConfig", session_.getShopConfiguration());

	    md.addDataSet("CurrentOrder", this);
	    md.addDataObject("CurrentOrder", this);

		// append the expanded template to the end of the log file
		RandomAccessFile logfile = new RandomAccessFile(mailroot + logname, "rw");
		try {
		    logfile.seek(logfile.length());
		    PrintWriter writer = new PrintWriter(new FileOutputStream(logfile.getFD()));

		    md.expand(writer);

		    // Closing the writer flushes the expanded text before the file is closed in finally.
		    writer.close();
		} finally {
		    logfile.close();
		}
	}
	
	
	/**
	 * Calls open() and close(), so any item iteration already in progress on this order is reset.
	 */
	public String toString()
	{
		try
		{
			StringBuffer line = new StringBuffer("Order #: " + get(id_) + "\n");
		
			line.append("Customer #: ");
			line.append(get(map_.getField("ECustomer","CustId")));
			line.append("\n");
			line.append("Items Ordered:\n");
			line.append("--------------------------------------------------------\n");
			line.append("Name\tQty\tUnitPrice\n");
			line.append("--------------------------------------------------------\n");
		
			double total = 0;
			
			open();

			while (next())
			{
				ESOrderItem orderitem = (ESOrderItem) getTuple();
							
				line.append(orderitem.get("Name"));
				line.append("\t");
				line.append(orderitem.get("Qty"));
				line.append(orderitem.get("Price") + " " + session_.getShopConfiguration().getCurrency() + "\n");
			}
			
			close();
			
			line.append("--------------------------------------------------------\n");
			line.append("Total Price: ");
			// Goes through get(), so a configured price calculator applies here too.
			line.append(get("TotalPrice"));
			line.append(" " + session_.getShopConfiguration().getCurrency() + "\n");
			
			return line.toString();
		}
		catch (SQLException ex)
		{
			trace.error("ESOrder:toString catch all exception :" , ex);
			// toString cannot throw checked exceptions, so the error text is returned instead.
			return new String("ERROR: " + ex.getMessage());
		}
	}



	/**
	 * Reads the current row of rs. Loads the configured price calculator by class name.
	 */
	public ESOrder(ESClient session, ResultSet rs) throws Exception
	{
		super(session,"ECustOrder",rs);
		trace = session.trace;
		trace.debugOrder("ESOrder create a new order (2)");

		// The field is mapped before tabname_ is overwritten, because the lookup needs the logical
		// table name.
		id_ = map_.getField(tabname_, id_);
		tabname_ = map_.getTable(tabname_);
		
		String calc = session.getShopConfiguration().get("shop.OrderPriceCalculator");

		if (calc!=null)
			priceCalculator_ =(ESPriceCalculator) Class.forName(calc).newInstance();
    }
    
    /**
     * For new orders with no row yet. No price calculator is loaded, so getTotalPrice reads the
     * stored column.
     */
    public ESOrder(ESClient session) throws Exception
	{
		super(session,"ECustOrder",null);
		trace = session.trace;
		trace.debugOrder("ESOrder create a new order (1)");

		id_ = map_.getField(tabname_, id_);
		tabname_ = map_.getTable(tabname_);
    }
}
