/*
 * Declares read-only getters for a cart's zones, mode, price breakdown, discount and contents; the
 * price and discount getters declare checked exceptions.
 */
package com.solvarel.shop;

import java.util.Hashtable;

public interface ESCartMBean
{
	String getTaxZone();
	String getShippingZone();
	String getShippingMode();
	String getInternetSecurePString() throws Exception;

	double getBasePrice() throws Exception;
	double getTotalPrice() throws Exception;
	double getTax() throws Exception;
	double getShippingCost() throws Exception;
	double getDiscount() throws Exception;
	String getDiscountCode() throws Exception;

	/**
	 * Raw Hashtable, so key and value types are not fixed by this interface.
	 */
	Hashtable	getContent();
	int			getItemCount();

}
