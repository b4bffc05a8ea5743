/*
 * Computes cart totals from shop configuration keys: the price net of discount, tax by zone, and
 * shipping cost by zone and mode. Each public method casts the data set to ESCart, walks its items
 * for quantities, unit prices or product weights, and first copies the client's trace into the
 * shared trace field. Rate strings from the configuration are evaluated by evalWithRate, while the
 * WEIGHT_TABLE scheme reads the EShippingCost table instead. calculateTax builds on calculatePrice
 * and calculateShippingCost, and calculatePrice subtracts calculateDiscount.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.StringTokenizer;

public
class ESCartPriceCalculator
    extends ESObject
    implements ESPriceCalculator
{

    //
    // Interface definition.
    //

    public boolean
	taxIncluded( ESClient  cl , ESDataSet co )
		throws Exception
	{
	    trace = cl.trace;
	    boolean  ret = false;
	    // Without a tax zone the answer is false; otherwise shop.tax.<zone>.taxincluded must read
	    // true, ignoring case and surrounding spaces.
	    String  trule = ((ESCart)co).getTaxZone();

	    if( trule==null )
		return false;

	    trule = "shop.tax." + trule + ".taxincluded";
	    String  strval = cl.getShopConfiguration().get( trule );
	    ret = strval!=null && strval.trim().equalsIgnoreCase("true");

	    return ret;
	}

    public double
	calculatePrice( ESClient   cl, ESDataSet  co )
		throws Exception
	{
	    trace = cl.trace;
	    double  pr = 0.0;
	    ESCart  c = (ESCart)co;
	    Enumeration  en = c.list();
	    ESCartItem  fi;

	    while( en.hasMoreElements() )
	    {
		fi = (ESCartItem)en.nextElement();
		pr += (((double)fi.getQty()) * fi.getPrice());
	    }
	    pr -= calculateDiscount(cl, co);
	    return pr;
	}

    public double
	calculateDiscount( ESClient   cl, ESDataSet  co )
		throws Exception
	{
	    trace = cl.trace;
	    double  pr = 0.0, disc=0.0;
	    String  dname, dtype, drate;
	    ESCart  c = (ESCart)co;
	    Enumeration  en = c.list();
	    int qty=0;
	    ESCartItem  fi;

	    while( en.hasMoreElements() )
	    {
		fi = (ESCartItem)en.nextElement();
		pr += (((double)fi.getQty()) * fi.getPrice());
		qty += fi.getQty();
	    }
	    dname = c.getDiscountCode();
	    // Keys include the discount code when there is one. Code SPRING gives
	    // shop.discount.SPRING.type and shop.discount.SPRING.rate; no code gives
	    // shop.discount.type and shop.discount.rate.
	    dtype = "shop.discount." +
		(dname==null ? "" : dname+".") + "type";
	    drate = "shop.discount." +
		(dname==null ? "" : dname+".") + "rate";

	    // A missing type defaults to PRICE, which is rated against the gross total. QTY rates
	    // against the total unit count, FLAT takes the rate key as the whole discount (so it must
	    // be set and numeric), and any other type gives no discount.
	    dtype = cl.getShopConfiguration().get( dtype );
	    if( dtype==null )
		dtype="PRICE";
	    else
		dtype=dtype.toUpperCase();
	    drate = cl.getShopConfiguration().get( drate );
	    
	    if( dtype.equals("FLAT") )
	    {
		disc = Double.valueOf( drate ).doubleValue();
	    } else  if( dtype.equals("QTY") )
	    {
		disc = evalWithRate( drate, qty );
	    } else if( dtype.equals("PRICE") )
	    {
		disc = evalWithRate( drate, pr );
	    }
	    return disc;
	}
    
    public double
	calculateTax( ESClient   cl, ESDataSet  co )
		throws Exception
	{
	    trace = cl.trace;
	    double  pr = 0.0, rate;
	    ESCart  c = (ESCart)co;
	    String  trule = c.getTaxZone(), strval;
	    if( trule==null )
		return 0.0;
	    // A zero rate means no tax; a negative rate is only logged and is still applied.
	    rate=cl.getShopConfiguration().getDouble( "shop.tax." + trule + ".rate" );
	    if( rate==0.0 )
		return 0.0;
	    if( rate<0.0 )
		trace.debugCart( "Warning - negative tax rate for zone="+trule );

	    double includeshipping= 0.0;
	    strval = cl.getShopConfiguration().get( "shop.tax." + trule + ".includeshipping" );
	    // Shipping is part of the taxable amount unless includeshipping is set to false.
	    if( strval==null || ! strval.trim().equalsIgnoreCase("false") )
		includeshipping = this.calculateShippingCost( cl, co );
	    
	    // Tax-inclusive prices already hold the tax, so it is extracted: 110.0 at rate 0.1 gives
	    // 110 x (1 - 1/1.1), about 10.0. Otherwise the rate is added on top: 100.0 x 0.1 = 10.0.
	    if( taxIncluded( cl, co ) )
		return (this.calculatePrice( cl, co ) + includeshipping) * (1.0 - (1.0 / (1.0 + rate)));
	    return (this.calculatePrice( cl, co ) + includeshipping ) * rate;
	}
    
    public double
	calculateShippingCost( ESClient   cl, ESDataSet  co )
		throws Exception
	{
	    trace = cl.trace;
	    ESCart  c = (ESCart)co;
	    // The config key joins zone and mode with an underscore, e.g. zone EU and mode EXPRESS
	    // give EU_EXPRESS; with no zone there is no shipping cost.
	    String  sname = c.getShippingZone(), stype;
	    if( sname==null )
		return 0;

	    String  modename = c.getShippingMode();
	    if( modename != null )
		sname += ("_"+modename);
	    
	    if( sname.trim().equalsIgnoreCase("UPS") )
	    {
		//
		// If the shipping zone is "UPS", we use a special
		// algorithm.
		//
		Enumeration  en = c.list();
		ESCartItem  fi;
		double  totweight = 0, curweight;

		while( en.hasMoreElements() )
		{
		    fi = (ESCartItem)en.nextElement();
		    try
		    {
			curweight = fi.getProductReader().getDouble("Weight") * ((double)fi.getQty());
			totweight += curweight;
		    } catch (Exception e)
		    {
			cl.trace.error("ESCartPriceCalculator:calculateShippingCost Warning: no Weight column in product table");
		    }
		}
		
		// UPS cost calculation is not available yet.
		throw new Exception( "UPS COST CALCULATION NOT YET AVAILABLE" );

	    } else {
		//
		// Default behaviour - evaluate shipping cost depending
		// on the kind of the rate scheme.
		//
		stype = "shop.shippingcost." + sname + ".type";

		stype = cl.getShopConfiguration().get( stype );
		// A missing type defaults to FLAT, whose rate is the whole shipping cost regardless of
		// cart contents; an unknown type falls through to 0.0.
		if( stype==null )
		    stype="FLAT";
		else
		    stype=stype.toUpperCase();

		if( stype.equals("FLAT") )
		{
		    return cl.getShopConfiguration().getDouble( "shop.shippingcost." + sname + ".rate" );
		}
		
		String  srate = cl.getShopConfiguration().get( "shop.shippingcost." + sname + ".rate" );

		// ITEMCOUNT rates each unit by its running position in the cart, so with "[1,1]=5;]1,+]=2"
		// three units cost 5 + 2 + 2 = 9.0.
		if( stype.equals("ITEMCOUNT") )
		{
		    // calculate a rate depending on the number of items
		    Enumeration  en = c.list();
		    double  rettot = 0.0;
		    int  fullcnt=0;
		    ESCartItem  fi;

		    while( en.hasMoreElements() )
		    {
			fi = (ESCartItem)en.nextElement();
			for( int  qq=0 ; qq<fi.getQty() ; qq++ )
			{
			    fullcnt++;
			    rettot += evalWithRate( srate, (double)fullcnt );
			}
		    }
		    return rettot;
		}
		
		if( stype.equals("QTY") )
		{
		    // calculates a rate depending on the qty of items
		    Enumeration  en = c.list();
		    int fullqty = 0;

		    while( en.hasMoreElements() )
			fullqty += ((ESCartItem)en.nextElement()).getQty();
		    return evalWithRate( srate, (double)fullqty );
		}
		
		if( stype.equals("PRICE") )
		{
		    // calculates a rate depending on total purchase price
		    return evalWithRate( srate, calculatePrice( cl, co ) );
		}
		
		if( stype.equals("WEIGHT") || stype.equals("WEIGHT_TABLE") )
		{
		    // ok, we have just one weight here, let's sum everything toghether...
		    Enumeration  en = c.list();
		    ESCartItem  fi;
		    double  totweight = 0.0;

		    while( en.hasMoreElements() )
		    {
			fi = (ESCartItem)en.nextElement();
			try
			{
			    // Items whose product or Weight cannot be read are logged and add nothing.
			    totweight += fi.getProductReader().getDouble("Weight") * ((double)fi.getQty());
			} catch (Exception e)
			{
			    cl.trace.error("ESCartPriceCalculator:calculateShippingCost Exception during getProduct operation");
			}
		    }
		    if( stype.equals("WEIGHT_TABLE") )
			return evalWithWeightTable( cl, sname, totweight );
			    
		    return evalWithRate( srate, totweight );
		}
	    }
	    return 0.0;
	}

    
    //
    // Private methods.
    //    
    
    private double
	evalWithWeightTable(
		ESClient  cl,
		String  sname,
		double  weigth
		)
		throws Exception
	{
	    trace = cl.trace;
	    ResultSet  rs;
	    // The row with MinWeight <= weight < MaxWeight supplies the cost from the column named
	    // after the zone/mode key. Only the first matching row is used, and no match raises
	    // SQLException.
	    rs = cl.queryDB("select * from EShippingCost where "+weigth+">=MinWeight and "+weigth+"<MaxWeight");
	    if(rs.next())
	    {
		double dval= rs.getDouble(sname);
		rs.close();
		return dval;
	    }
	    rs.close();
 
	     throw new SQLException( "WEIGHT Out of interval: can't calculate shipping costs");

	}

    private double
	evalWithRate(
		String  rate,
		double  value
		)
		throws Exception
	{
	    // An absent rate costs nothing, and the value's sign is dropped before any rule is
	    // applied.
	    if( rate == null )
		return 0.0;

	    // Negative values are treated as positive.
	    if (value < 0.0) value=-value;

	    // A plain number is a rate per unit of value, e.g. 0.5 at value 4 gives 2.0; a (flat)
	    // prefix makes it a fixed amount, so (flat)3 gives 3.0.
	    if( !rate.startsWith("[") && !rate.startsWith("]") )
	    {
		// flat rate - either per item or absolute
		boolean  flat = false;
		if( rate.startsWith("(flat)") )
		{
		    flat=true;
		    rate = rate.substring(6);
		}
		double dval=Double.valueOf(rate).doubleValue();
		return flat ? dval : dval*value;
	    }
			
	    // rate specification: must calculate
	    StringTokenizer  st = new StringTokenizer( rate, ";" );
	    boolean  minex, maxex;
	    double  min, max;
	    StringTokenizer  st2;
	    String  tok, tok2;
	    while( true )
	    {
		if( !st.hasMoreTokens() )
		    throw new Exception( "Value outside of all rate intervals" );
		tok = st.nextToken();
		st2 = new StringTokenizer( tok, " =" );
		if( !st2.hasMoreTokens() )
		    throw new Exception( "Wrong interval+rate specification" );
		tok = st2.nextToken();
		// A bracket facing inward makes its bound inclusive, so [0,10[ covers 0 up to but not
		// including 10; + as the upper bound means no limit.
		minex = tok.startsWith("[");
		maxex = tok.endsWith("]");
		StringTokenizer  st3 = new StringTokenizer( tok, "[]," );
		if( !st3.hasMoreTokens() )
		    throw new Exception( "Wrong interval specification" );
		min = Double.valueOf( st3.nextToken() ).doubleValue();
		if( !st3.hasMoreTokens() )
		    throw new Exception( "Wrong interval specification" );
		tok = st3.nextToken();
		if( tok.equals("+") )
		    max = Double.POSITIVE_INFINITY ;
		else
		    max = Double.valueOf(tok).doubleValue();
		boolean  res =
			(minex ? value>=min : value>min ) &&
			(maxex ? value<=max : value<max) ;
		if( res )
		    break ;
	    }
	    if( !st2.hasMoreTokens() )
		throw new Exception( "Wrong interval+rate specification" );
	    tok2 = st2.nextToken();
	    boolean  rateabs = true;
	    // A (prop) prefix multiplies the rate by the value: with [0,10[=5;[10,+]=(prop)0.4, value
	    // 25 gives 0.4 x 25 = 10.0, while any value below 10 gives 5.
	    if( tok2.startsWith("(prop)") )
	    {
		rateabs=false;
		tok2 = tok2.substring(6);
	    }
	    double  dd=Double.valueOf(tok2).doubleValue();
				
	    return rateabs ? dd : dd*value;
	}
    
}
