package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESParamList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
*
* This item will represent an order in a Javable set. This routines will wrap all navigation in
* the product record so that navigation to internal features of the products is simplified 
* The ESOrderItem is usually obtained via the call to the getTuple method of the 
* order.
* 
* <br>
* @see	ESOrderList
* @see   ESOrder
*/
public class ESOrderItem extends ESDbObject
{
	/**
	 * Stays null when withProduct is false or the product failed to load.
	 */
	ESProductReader prod_ = null;
	Hashtable options_ = null;
	Hashtable config_ = null;
	String optstring_ = null;

    /**
     * Fetch the product from the order item 
     * 
     * @return	ESDbOject representing the product record for the order item. If no
	 *	product exists, then null is yielded
     */
	public ESDbObject getProduct()
	{
		return prod_ == null ? null : prod_.getDbObject();
	}


    /**
	 * Extended version of the ESDBDataSet code. This code will navigate into
	 * the ordered record to look for the options that are presenet in the item.
	 *
     * @param    name	the name of the parameter to fetch from the item record
	 *			The parameter is of the form:
	 * <ol>
	 * <li> Product.xxx - for accessing product fields
	 * <li> Options.xxx - for accessing option fields
	 * <li> Config.xxx - for accessing configuration fields
	 * <li> Direct field name - for fetching the row level element
	 * </ol>
     * @return	string value of the selected field.
	 *			if the product was not present, then the standard return is null
     */
    public String get(String name) throws SQLException 
	{
		if (name == null) 
		{
			return null;
		}

		if (name.toUpperCase().startsWith("PRODUCT.")) 
		{
			if (prod_ == null) 
			{
				return null;
			}

			// 8 is the length of "PRODUCT.". The rest is upper-cased, so prod_.get always receives
			// upper case.
			String opt = name.substring(8).toUpperCase();

			if (opt.equals("PRODID"))
			{
				return prod_.getProdId();
			} 
			else if (opt.equals("NAME"))
			{
				return prod_.getName(); 
			}
			else if (opt.equals("PRICE"))
			{
				return Double.toString(prod_.getPrice(null));
			} 
			else 
			{
				return prod_.get(opt);
			}
		}
		else if (name.toUpperCase().startsWith("OPTIONS.")) 
		{
			if (options_ == null) 
			{
				return null;
			}

			// 8 is the length of "OPTIONS.". The key keeps its case as given, unlike the Product
			// lookup.
			Object opt = options_.get(name.substring(8));
			return opt == null ? null : opt.toString();
		}
        else if (name.toUpperCase().startsWith("CONFIG."))
        {
            if (config_ == null) {
                return null;
            }

            // 7 is the length of "CONFIG.".
            Object s = config_.get(name.substring(7));
            return (s == null ? null : s.toString());
        }
		else 
		{
			return super.get(name);
		}
	}

    /**
     * Constructor for the Order Item. The order item will only have access to valid
     * order items. The valid order items are all items that are part of the given
     * order
     */
 	public ESOrderItem(ESClient session, ResultSet rs, boolean withProduct) throws SQLException 
	{
		super(session, "EProdOrder", rs);
		trace = session.trace;
		trace.debugOrder("ESOrderItem create a new OrderItem");

		if (withProduct)
		{
			String prod = get("ProdId");

			// Load failures are swallowed; the item stays usable and Product.* fields return null.
			try 
			{
				prod_ = new ESProductReader(session, prod);
				// Configured with no options first, then again with the stored Config below when
				// one exists.
				prod_.configure(null);
			} 
			catch (Exception E) 
			{
				prod_ = null;
			}
		}

		// super.get bypasses the prefix handling above and reads the raw column.
		optstring_ = super.get("Options");
		if (optstring_ != null)
		{
			ESParamList list = new ESParamList();
			list.textdecode(optstring_, null);
			options_ = list.toHashtable();
		}

		String configstring = super.get("Config");
		
		if (configstring != null)
	    {
	        ESParamList list = new ESParamList();
			list.textdecode(configstring, null);
			config_ = list.toHashtable();

            if (prod_ != null) 
            {
                prod_.configure(config_);
            }
        }
 	}
}
