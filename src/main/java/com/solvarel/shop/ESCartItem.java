/*
 * Represents one cart line: a product id, a quantity, a unit price and a name, plus optional
 * option and configuration tables. Price and name are copied from a product reader when the
 * product can be loaded. get() exposes these values as strings by property name. encode() flattens
 * an item to @-separated text and decode() rebuilds it, taking quantity, name and price from the
 * text rather than from the product.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESObject;
import com.solvarel.util.ESParamList;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

// ESCartItem objects are not serializable: their state is stored
// as a plain string through the encode/decode mechanism below.




public
class ESCartItem
    extends ESObject
    implements ESDataTuple
{

    //
    // Data.
    //
    

    String  id_,
            prodid_,
            prodname_;

    double  price_;

    /**
     * params_ holds the item options and is the only table that encode() writes out; config_ is
     * passed to the product reader and shown by getConfig(). Either may be null.
     */
    Hashtable  params_=null,
               config_=null;

    /**
     * Null when the product could not be read in a constructor called with reqprod false.
     */
    ESProductReader    prod_ = null;
    ESClient session_;
    int qty_ = 1;
    
    public String  getItemId()
	{ return id_; }
    
    //
    // Property extraction (see ESDataTuple interface)
    //
    // returns the ESProductReader of this item, or null
    public ESProductReader getProductReader()
    { return prod_; }
    
    public void setQty(int q)
    {qty_=q;}
    public int    getQty()
    { return qty_; }
    
    public String  getProdId()
	{ return prodid_; }

    public double  getPrice()
	{ return price_; }

    void setPrice(double p)
	{ price_ = p; }	

    public String
	getProdName() { return prodname_; }

    void setProdName(String name) { prodname_ = name; }

    /**
     * No options give an empty string; encoded output comes from ESParamList.textencode, and plain
     * output from Hashtable.toString.
     */
    public String
	getOptions( boolean encoded )
	{
	    if( params_==null )
		return new String( "" );
	    if( encoded )
	    {
		ESParamList  pl = new ESParamList( params_ );
		return pl.textencode( null );
	    }
	    return params_.toString();
	}

    public String
	getConfig( boolean encoded )
	{
	    if( config_==null )
		return new String( "" );
	    if( encoded )
	    {
		ESParamList  pl = new ESParamList( config_ );
		return pl.textencode( null );
	    }
	    return config_.toString();
	}

    public Hashtable getParams() { return params_; }
    
    
    /**
     * Names match regardless of case, checked in this order: the fixed names, then the OPTIONS.
     * and PRODUCT. prefixes, then a plain option lookup. A null name, an absent table or an absent
     * product gives null.
     */
    public String
	get( String  propname ) throws SQLException
	{
	    Object  val;
	    if( propname==null ) return null;
	    if( propname.equalsIgnoreCase("ItemId") )
		return getItemId();
	    if( propname.equalsIgnoreCase("ProdId") )
		return getProdId();
	    if( propname.equalsIgnoreCase("Name") )
		return getProdName();
	    if( propname.equalsIgnoreCase("Price") )
		return Double.toString( price_ );
	    // Line total, e.g. price 2.5 and quantity 4 give "10.0".
	    if( propname.equalsIgnoreCase("LinePrice") )
		return Double.toString( price_ * (double)qty_);
	    if( propname.equalsIgnoreCase("Qty") )
		return Integer.toString(qty_);
	    if( propname.equalsIgnoreCase("Options") )
		return getOptions( false );
	    // The 8-character prefix is cut off and the rest is used as the option key with its
	    // original case.
	    if( propname.toUpperCase().startsWith("OPTIONS.") )
	    {
		if( params_ == null )
		   return null; // params are not available
		val = params_.get(propname.substring(8));
		if(val == null) return null;
		return val.toString(); 
	    }
	    if( propname.toUpperCase().startsWith("PRODUCT.") )
	    {
		if( prod_ == null )
		    return null; // product is not available
		// PRODID, NAME and PRICE use the reader's getters; other names go to its get() with their
		// case kept.
		String  prodprop = propname.substring(8).toUpperCase();
		if (prodprop.equals("PRODID"))
		    return prod_.getProdId();
		if (prodprop.equals("NAME"))
		    return prod_.getName();
		if (prodprop.equals("PRICE"))
		    return Double.toString( prod_.getPrice(null) );
		return prod_.get(propname.substring(8));
	    }
	    if( params_ == null )
		return null; // params are not available
	    return (String) params_.get( propname );

	}

   

    //
    // String encoding/decoding.
    //

    public String
	encode()
	{
	    // Layout is id@prodid@name@price@qty, followed by one @key|value pair per option in the
	    // Hashtable's enumeration order.
	    StringBuffer  sb = new StringBuffer();
	    sb.append( id_ + "@");
	    sb.append( prodid_ + "@" + prodname_ + "@" + price_ + "@" + qty_);
	    if( params_ != null )
	    {
		for( Enumeration  e=params_.keys() ; e.hasMoreElements() ; )
		{
		    String  key=(String)e.nextElement();
		    sb.append( "@" + key +
			("|" + (String)params_.get(key)) );
		}
	    }
	    return sb.toString();
	}

    public static ESCartItem
	decode(
		ESClient  cl,
		String  str
		)
		throws SQLException
	{
	    // The first five tokens are required; fewer yields null instead of an item.
	    StringTokenizer  st = new StringTokenizer( str, "@" );
	    String  itid, pid, qty, name, price;

	    if( !st.hasMoreTokens() )
		return null;
	    itid = st.nextToken();
	    if( !st.hasMoreTokens() )
		return null;
	    pid = st.nextToken();
	    if( !st.hasMoreTokens() )
		return null;
	    name = st.nextToken();
	    if( !st.hasMoreTokens() )
		return null;
	    price = st.nextToken();
	    if( !st.hasMoreTokens() )
		return null;
	    qty = st.nextToken();

	    Hashtable  params = null;
	    if( st.hasMoreTokens() )
	    {
		params = new Hashtable();
		while( st.hasMoreTokens() )
		{
		    StringTokenizer  st2 = new StringTokenizer( st.nextToken(), "|" );
		    String  key, val;
		    if( !st2.hasMoreTokens() )
			continue;
		    key = st2.nextToken();
		    if( !st2.hasMoreTokens() )
			continue;
		    val = st2.nextToken();
		    params.put( key, val );
		}
	    }
	    
	    // reqprod false lets the item be rebuilt even if its product can no longer be read.
	    ESCartItem  it = new ESCartItem( cl, itid, pid, params, null, false );
	    // Quantity is parsed first, so a non-numeric quantity is logged and leaves name and price
	    // as the product supplied them; a bad price leaves only the price that way.
	    try
	    {
		it.setQty(Integer.parseInt(qty));
		it.setProdName(name);
		it.setPrice(Double.valueOf(price).doubleValue());
	    } 
	    catch (NumberFormatException e)
	    {
		cl.trace.error("ESCartItem:decode NumberFormatException Exception :", e);
	    }
		
	    return it;

	}

    
    //
    // Constructors/destructors.
    //

    public
	ESCartItem(
		ESClient   cl ,
		String     id,
		String     prodid,
		Hashtable  params,
		Hashtable  config
		)
		throws SQLException
	{ this( cl, id, prodid, params, config, true ); }
    
    public
	ESCartItem(
		ESClient   cl,
		String     id,
		String     prodid,
		Hashtable  params,
		Hashtable  config,
		boolean    reqprod
		)
		throws SQLException
	{
	    id_ = id;
	    prodid_ = prodid;
	    params_ = params;
	    config_ = config;
	    session_ = cl;

	    // With reqprod true, a failure to read the product reaches the caller; otherwise it is
	    // swallowed and prod_ stays null.
	    if( reqprod )
	    {
		prod_ = new ESProductReader(cl, prodid);
		prod_.configure( config );
	    } else {
		try
		{
		    prod_ = new ESProductReader(cl, prodid);
		    prod_.configure( config );
		} catch (Exception e)
		{
		    prod_ = null;
		}
	    }
	    if( prod_ != null )
	    {
		// Without a product, price stays 0.0 and name stays null.
		price_ = prod_.getPrice(null);
		prodname_ = prod_.getName();
	    }
	}

}
