/*
 * Declares a shopping cart bound to a Client session and a trace through setupCart. Item lines are
 * added by product code with a properties table and a class name, and each line has a quantity and
 * a price. The cart also carries user info fields, tax, shipping and discount settings, price
 * totals, pre-order handling, and save and restore by cart id. Its open, next, dataAvailable,
 * getTuple, close and isTransient methods match ESDataSet, although the interface does not extend
 * it.
 */
package com.solvarel.util;


public interface Cart {

	public void setupCart(com.solvarel.util.Client session, com.solvarel.util.ESTrace trace) throws java.lang.Exception;

	public void open() throws java.sql.SQLException;

	public void close() throws java.sql.SQLException;

	public boolean next() throws java.sql.SQLException;

	public boolean dataAvailable() throws java.sql.SQLException;

	public com.solvarel.util.ESDataTuple getTuple() throws java.sql.SQLException;

	public java.lang.String getOrderId();

	public java.util.Enumeration list();

	public java.lang.String getUInfo(java.lang.String field);

	public void setUInfo(java.lang.String field, java.lang.String value);

	public void setUInfoFromRequest(ServletRequest request);

	public void configure(java.util.Hashtable tab);

	public java.lang.String addItem(java.lang.String productcode, java.util.Hashtable properties, java.lang.String className)
			throws java.sql.SQLException;

	public int getItemCount();

	public int getLineCount();

	/**
	 * Two setQty forms are declared: one finds the line from a product code plus properties, and
	 * the other finds it from an item string.
	 */
	public void setQty(java.lang.String productcode, java.util.Hashtable params, int quantity);

	public void setQty(java.lang.String item, int qty);

	public void setPrice(java.lang.String key, double price);

	public int getItemIndex();

	public void setTaxZone(java.lang.String zone);

	public java.lang.String getTaxZone();

	public void setDiscountCode(java.lang.String disc);

	public java.lang.String getDiscountCode();

	public void setShippingZone(java.lang.String shipzone);

	public void setShippingMode(java.lang.String mode);

	public java.lang.String getShippingZone();

	public java.lang.String getShippingMode();

	public java.lang.String getInternetSecurePString() throws java.lang.Exception;

	/**
	 * Four clearing methods are declared: empty with no flags, empty with an expire flag, empty
	 * with expire and keepordid, and clear with expire. Each of them may throw SQLException.
	 */
	public void empty() throws java.sql.SQLException;

	public void empty(boolean expire) throws java.sql.SQLException;

	public void clear(boolean expire) throws java.sql.SQLException;

	public void empty(boolean expire, boolean keepordid) throws java.sql.SQLException;

	public boolean isPreOrdered();

	public com.solvarel.util.Order preOrder(com.solvarel.base.ESServletRequest request) throws java.lang.Exception;

	public com.solvarel.util.Order getPreOrder();

	public void dropPreOrder();

	/**
	 * All price figures are doubles, and each of these getters may throw any Exception, so callers
	 * must handle checked failures for every total.
	 */
	public double getBasePrice() throws java.lang.Exception;

	public double getTotalPrice() throws java.lang.Exception;

	public double getTax() throws java.lang.Exception;

	public double getShippingCost() throws java.lang.Exception;

	public double getDiscount() throws java.lang.Exception;

	public java.lang.String get(java.lang.String field) throws java.sql.SQLException;

	public boolean isTransient();

	public java.lang.String save() throws java.lang.Exception;

	public void restore(java.lang.String cartid) throws java.lang.Exception;

	public java.lang.String getKey(java.lang.String prodcode, java.util.Hashtable properties);

	public java.lang.String encodeHeader();

	public boolean decodeHeader(java.lang.String header) throws java.sql.SQLException;

	public void finalize();
}
