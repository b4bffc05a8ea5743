package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESDataSet;

/* ESPriceCalculator class
 * This interface defines methods to compute the taxes, the discounts
 * and the shipping costs of an order
 **/

public interface ESPriceCalculator {
	/**
	 * Each method may throw any checked Exception, so callers must handle failure for every
	 * amount. Results are doubles, so sums can carry rounding error.
	 */
	public double calculatePrice(ESClient client, ESDataSet order) throws Exception;
	public double calculateTax(ESClient client, ESDataSet order) throws Exception;
	public double calculateDiscount(ESClient client, ESDataSet order) throws Exception;
	public double calculateShippingCost(ESClient client, ESDataSet order) throws Exception;
	public boolean taxIncluded(ESClient client, ESDataSet order) throws Exception;
}
