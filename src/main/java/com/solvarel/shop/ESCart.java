/*
 * Keeps a shopping cart in memory as a Hashtable of ESCartItem, keyed by product code plus encoded
 * parameters, along with a quantity count, tax and shipping zones, user information and an
 * optional pre-order. Pricing, tax, shipping and discount go to a price calculator loaded by class
 * name. setupCart must run first because empty reads defaults through the session. open, next and
 * getTuple walk the items as a data set and accumulate a subtotal. save and restore write the cart
 * to ECartSaver as one header row plus one row per item, and read it back.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.util.Cart;
import com.solvarel.util.Client;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESObject;
import com.solvarel.util.ESParamList;
import com.solvarel.util.ESTrace;
import com.solvarel.util.Order;
import com.solvarel.util.ServletRequest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
  Default cart class. You can extend this cart class in order to fit your specific needs.
  The default cart stores only the products references (Product Code and Product Parameters) with quantity and price.
  If you want a cart which reserves the product into a remote system, you must extend this class in order to invoke the reservation when you need to update
  a product quantity or when you need to reserve a quantity after an order is done.

*/

public class ESCart extends ESObject implements ESDataSet,ESDataTuple,Cart, ESCartMBean
{
  ESClient session_;
  /**
   * Item last returned by next, exposed through getTuple.
   */
  ESCartItem current_ = null;
  ESPriceCalculator priceCalculator_;
  /**
   * Set by preOrder; content changes pass through dropPreOrder, which clears it.
   */
  ESOrder preorder_ = null;
  /**
   * Maps the key built by getKey to its ESCartItem, so each product and parameter combination has
   * one line.
   */
  Hashtable content_ = new Hashtable();
  /**
   * Sum of quantity times price over the items visited by next since the last open or close. It is
   * not the calculator's total.
   */
  double subtotal_ = 0;
  /**
   * Zero-based position of current_; it is -1 before the first next.
   */
  int idx_ = -1;
  /**
   * Created lazily by next and reset to null by open and close so that iteration restarts.
   */
  Enumeration set_ = null;
  String dflclazz_ = null;
  /**
   * A new order id is generated by empty unless keepordid is set.
   */
  String ordid_ = null;
  /**
   * Total of item quantities, not of lines; it can go negative and is clamped by getItemCount.
   */
  int itcount_ = 0;
  String taxzone_ = null;
  String shippingzone_ = null;
  String shippingmode_ = null;
  String discountcode_ = null;
  Hashtable userinfo_ = null; // User Information
  /**
   * Passed to every ESCartItem created by addItem.
   */
  Hashtable config_ = null;

  public void setupCart(Client session,ESTrace trace) throws Exception
  {
    String pricecls;
    this.trace = trace;
    trace.debugCart("ESCart:setupCart setup a new cart");
    session_ = (ESClient)session;
    if((pricecls=session.getShopConfiguration().get("shop.CartPriceCalculator")) == null)
      pricecls = new String("com.solvarel.shop.ESCartPriceCalculator");
    // The class named in shop.CartPriceCalculator (or the default one) is built through its public
    // no-argument constructor and must implement ESPriceCalculator, or the cast throws.
    priceCalculator_ = (ESPriceCalculator)Class.forName(pricecls).newInstance();
    dflclazz_ = session.getShopConfiguration().get("internal.PFClass");
    // Must come after session_ is assigned, since empty reads the default zones from the shop
    // configuration and creates the first order id.
    this.empty();
    trace.debugCart("ESCart:setupCart a new cart is created");
  }

  public void open() throws SQLException {
    set_ = null;
    current_ = null;
    subtotal_ = 0;
    idx_ = -1;
  }

  public void close() throws SQLException {
    set_ = null;
    current_ = null;
    subtotal_ = 0;
    idx_ = -1;
  }

  public boolean next() throws SQLException {
    boolean ret;

    if (set_ == null)
      set_ = content_.elements();
    if (ret = set_.hasMoreElements()) { 
      current_ = (ESCartItem)set_.nextElement();
      idx_++;
      // For example, items of quantity 2 at price 5 and quantity 1 at price 3 give a subtotal of
      // 13 after two calls.
      subtotal_+=current_.getQty()*current_.getPrice();
    }
    return ret;
  }

  public boolean dataAvailable() throws SQLException {
    return content_.size()>0;
  }

  public ESDataTuple getTuple() throws SQLException {
    return current_;
  }

  public String getOrderId() {
    return ordid_;
  }

  /**
    Returns an enumeration of ESCartItem
    @return an enumeration of ESCartItem
  */

  public Enumeration list() {
    return content_.elements();
  }

  /**
    Set a user information
  */
  public void setUInfo(String name,String value) {
    if (userinfo_ == null) 
      userinfo_ = new Hashtable();
    // Names are upper-cased on store and on lookup, so user information keys are case-insensitive.
    userinfo_.put(name.toUpperCase(),value);
  }

  /**
    Extract a list of parameters from the request and add them as user information.
   */
  public void setUInfoFromRequest(ServletRequest request) {
    Enumeration params;
    String param;

    if (userinfo_ == null) 
      userinfo_ = new Hashtable();
    params=request.getParameterNames();
    while (params.hasMoreElements()) {
      param = (String)params.nextElement();
      // Every request parameter is stored under its upper-cased name; a later parameter overwrites
      // an earlier one with the same upper-cased name.
      userinfo_.put(param.toUpperCase(),request.getParameter(param));
    }
  }

  /**
    Retrieves a user information
   */
  public String getUInfo(String name) {
    if (userinfo_ == null) 
      return null;

    return (String)userinfo_.get(name.toUpperCase());
  }

  public void configure(Hashtable config) {
    trace.debugCart("ESCart:configure "+(config==null?"null":config.toString()));
    config_ = config;
  }
  /**
    Add a product in the cart.
    @param productcode the product code
    @param properties the product paramater list
    @param className the factory class name
    @return the product key
  */

  public String addItem(String productcode,Hashtable properties,String className) throws SQLException {
    ESCartItem item;
    String pfclass;
    String key;

    trace.debugCart("ESCart:addItem add a product in the cart");
    key=this.getKey(productcode,properties);
    // Adding an existing product and parameter combination returns its key and leaves its quantity
    // and the count unchanged.
    if(content_.get(key) != null)
      return key;
    pfclass = (className == null)?dflclazz_:className;
    item = new ESCartItem(session_,key,productcode,properties,config_);
    item.setTrace(trace);
    content_.put(key,item);
    // A new line adds one to the count.
    itcount_++;
    this.dropPreOrder();
    return key; 
  }

  /**
    Return the number of items in the cart.
    @return the number of items
  */

  public int getItemCount() {
    // Clamps a negative count, which setQty subtraction can produce, to zero.
    if(itcount_ < 0)
      itcount_ = 0;
    return itcount_;
  }

  /**
    Return the number of product lines.
  */

  public int getLineCount() {
    if(content_ == null)
      return 0;
    else
      return content_.size();
  }

  /**
    Sets the quantity of a product with the parameters list.
    @param productcode the product code
    @param params the product paramater list
    @param quantity the product quantity
  */

  public void setQty(String productcode,Hashtable params, int quantity) {
    trace.debugCart("ESCart:setQty Update the product quantity(3)");
    this.setQty(this.getKey(productcode,params),quantity);
  }

  /**
    Sets the quantity of a product according to its key.
    @param key the product key
    @param quantity the product quantity
  */

  public void setQty(String key, int quantity) {
    ESCartItem item;
    int oldqty;
    trace.debugCart("ESCart:setQty Update the product quantity(2)");
    // A quantity of zero or less removes the line and subtracts its quantity. Once the count
    // reaches zero or below, the whole cart is emptied, which also clears user information,
    // creates a new order id and resets the zones.
    if (quantity <=0) {
      if((item=(ESCartItem)content_.remove(key)) != null)
        itcount_ -= item.getQty();
      if(itcount_ <= 0)
        try {
          this.empty();
        } catch(Exception ie) {
          trace.error("ESCart:setQty Exception during empty method :",ie);
        }
    }
    else if ((item=(ESCartItem)content_.get(key)) != null) {
      oldqty=item.getQty();
      item.setQty(quantity);
      content_.put(key,item);
      // The count moves by the difference: with a total of 7 and a line going from 2 to 5, the
      // total becomes 10.
      itcount_ -= oldqty;
      itcount_ += quantity;
    }
    // Called even when the key is not in the cart.
    this.dropPreOrder();
  }

  /**
    Set the product total price
    @param key the product key
    @param price the product total price
  */

  public void setPrice(String key,double price) {
    ESCartItem item;

    trace.debugCart("ESCart:setPrice Update the product price");
    // A price of zero or less is ignored and the pre-order is kept.
    if(price <= 0)
      return;
    if ((item=(ESCartItem)content_.get(key)) != null) {
      item.setPrice(price);
      this.dropPreOrder();
    }
  }

  public int getItemIndex() {
    return idx_;
  }

  public void setTaxZone(String name) {
    taxzone_ = name;
  }

  public String getTaxZone() {
    return taxzone_;
  }

  public void setShippingZone(String name) {
    shippingzone_ = name;
  }
 
  public void setShippingMode(String name) {
    shippingmode_ = name;
  }
 
  public String getShippingZone() {
    return shippingzone_;
  }
 
  public String getShippingMode() {
    return shippingmode_;
  }

  /**
   * Build the Internet Secure p-string
   */
  public String getInternetSecurePString() throws Exception {
    Enumeration items;
    ESCartItem item;
    StringBuffer ret;
    String isecflags;
    String isecprice;
    double shippingcost;

    trace.debugCart("ESCart:getInternetSecurePString Encode cart content");
    items = this.list();
    // The first segment holds the field names and the client id; each item then adds a segment
    // separated by |.
    ret = new StringBuffer("Price::Qty::Code::Description::Flags::SOLVAREL["+session_.getClientId()+"]");
    if ((isecflags = session_.getShopConfiguration().get("pay.isec.Flags")) == null)
      isecflags="";
    while (items.hasMoreElements()) {
      item = (ESCartItem)items.nextElement();
      // round to 0.00
      isecprice = new DecimalFormat("#########.00").format(item.getPrice());
      ret.append("|"+isecprice+"::"+item.getQty()+"::"+item.getProdId()+"::"+item.getProdName()+"::"+isecflags+"::");
    }
    shippingcost = this.getShippingCost();
    // A shipping line appears only when the calculator returns a positive cost; the cost is
    // written as a plain double with quantity 1.
    if(shippingcost > 0) {
      ret.append("|"+shippingcost+"::1::SHIPPING::Shipping Cost::"+isecflags+"::");
    }
      
    return ret.toString();
  }

  public void empty() throws SQLException {
    this.empty(false,false);
  }

  /**
    Empty the cart.
  */

  public void empty(boolean expire) throws SQLException {
    this.empty(expire,false);
  }

  public void clear(boolean expire) throws SQLException {
    this.empty(expire,true);
  }

  /**
   * The discount code, subtotal and iteration position are left as they are; the order id is kept
   * only when keepordid is true, which clear uses.
   */
  public void empty(boolean expire, boolean keepordid) throws SQLException {
    trace.debugCart("ESCart:empty (2)");
    content_.clear();
    itcount_ = 0;
    if (userinfo_ != null) userinfo_.clear();
    if (!keepordid) ordid_ = ESOrder.makeOrdId();
    taxzone_ = session_.getShopConfiguration().get("shop.tax.defaultzone");  
    shippingzone_ = session_.getShopConfiguration().get("shop.shippingcost.defaultzone");  
    shippingmode_ = session_.getShopConfiguration().get("shop.shippingcost.defaultmode");  
    // An expiring cart marks its pre-order TIMEOUT and saves it instead of deleting it. If that
    // save throws, the error is logged and preorder_ stays set. Otherwise dropPreOrder runs.
    if(expire && this.isPreOrdered()) 
      try {
        preorder_.set("Status","TIMEOUT");
        preorder_.saveChanges();
        preorder_ = null;
      } catch(Exception ex) {
        trace.error("["+new Date(System.currentTimeMillis())+"] ERROR WHILE EMPYING CART",ex);
      }
    else
      this.dropPreOrder();
  }

  public boolean isPreOrdered() {
    return preorder_ != null;
  }

  /**
    PReorder the cart thanks to the Order Factory.
   */
  public Order preOrder(ESServletRequest request) throws Exception {
    ESOrderFactory factory = new ESOrderFactory(session_);

    factory.setTrace(trace);
    // The result becomes what getPreOrder and isPreOrdered report until a content change drops it.
    preorder_ = factory.makePreOrder(session_,request);
    return preorder_;
  }

  /**
    Returns the Preorder. If it was not done, then it returns 'null'.
   */
  public Order getPreOrder() {
    return preorder_;
  }

  /**
    Drops the preorder previously done.
   */
  public void dropPreOrder() {
    ESOrderFactory factory;
    String status = null;
    if (preorder_ != null) {
      try {
        status=preorder_.get("Status");
      } catch(Exception e) { 
        trace.error("ESCart:dropPreOrder Exception during get Status :",e);
      }
      // The stored order is deleted only while its trimmed status equals PREORDER, ignoring case.
      // For any other status, or if reading it failed, only the reference is forgotten.
      if((status != null) && (status.trim().equalsIgnoreCase("PREORDER"))) {
        try {
          factory = new ESOrderFactory(session_);
          factory.setTrace(trace);
          factory.deleteOrder(preorder_.get("OrdId"));
        } catch (Exception  ex) {
          trace.error("ESCart:dropPreOrder Exception during get OrdId :",ex);
        }
      }
      // Cleared even when deletion failed.
      preorder_ = null;
    }
  }

  public double getBasePrice() throws Exception {
    return priceCalculator_.calculatePrice(session_,this);
  }

  /**
    Get the total price according to the price calculator instance.
    @return the total price
   */
  public double getTotalPrice() throws Exception {
    // When the calculator reports tax as included, tax is not added again: a price of 100, tax of
    // 8 and shipping of 5 give 105 instead of 113.
    return priceCalculator_.taxIncluded(session_,this) ?  
            priceCalculator_.calculatePrice(session_,this) + priceCalculator_.calculateShippingCost(session_,this) :
            priceCalculator_.calculatePrice(session_,this) + priceCalculator_.calculateTax(session_,this) + priceCalculator_.calculateShippingCost(session_,this);
  }

  public double getTax() throws Exception {
    return priceCalculator_.calculateTax(session_,this);
  }

  public double getShippingCost() throws Exception {
    return priceCalculator_.calculateShippingCost(session_,this);
  }

  public double getDiscount() throws Exception {
    return priceCalculator_.calculateDiscount(session_,this);
  }

  public String getDiscountCode() {
    return discountcode_;
  }

  public void setDiscountCode(String code) {
    discountcode_ = code;
  }

  /**
   * Names match case-insensitively and unknown names return null. SUBTOTAL and ITEMINDEX reflect
   * the current iteration. Non-SQL failures are rethrown as SQLException carrying only the
   * message.
   */
  public String get(String name) throws SQLException {
    String uname;

    try {
      uname=name.toUpperCase();
      
      if     (uname.equals("TOTALPRICE")) return Double.toString(this.getTotalPrice());
      else if(uname.equals("BASEPRICE")) return Double.toString(this.getBasePrice());
      else if(uname.equals("DISCOUNT")) return Double.toString(this.getDiscount());
      else if(uname.equals("SUBTOTAL")) return Double.toString(subtotal_);
      else if(uname.equals("ITEMINDEX")) return Integer.toString(idx_);
      else if(uname.equals("ITEMCOUNT")) return Integer.toString(itcount_);
      else if(uname.equals("TAX")) return Double.toString(this.getTax());
      else if(uname.equals("SHIPPINGCOST")) return Double.toString(this.getShippingCost());
      else if(uname.equals("TAXZONE")) return this.getTaxZone();
      else if(uname.equals("SHIPPINGZONE")) return this.getShippingZone();
      else if(uname.equals("SHIPPINGMODE")) return this.getShippingMode();
      else if(uname.startsWith("UINFO.")) 
         return (userinfo_==null)?null:((String)userinfo_.get(uname.substring(6).toUpperCase()));
      else if(uname.equals("INTERNETSECUREPRODUCTS")) return this.getInternetSecurePString();
      else return null;
    } catch(SQLException se) {
      trace.error("ESCart:get Exception during get Name :",se);
      throw se;
    } catch(Exception e) {
      trace.error("ESCart:get Exception during get Name (throw part) :",e);
      throw new SQLException(e.getMessage());
    } 
  }

  public boolean isTransient() {
    return false;
  }

  public String save() throws Exception {
    Enumeration items = content_.elements();
    ESCartItem item;
    // The returned id is what restore expects; the header row is typed H and each item row is
    // typed I.
    String cartid=ESStore.makeId(null,true);

    session_.updateDB("INSERT INTO ECartSaver(CartId,Item,Ityp) VALUES("+
                          "'"+cartid+"',"+
                          "'"+escapeSql(this.encodeHeader())+"',"+
                          "'H'"+
                      ")"); 
    while (items.hasMoreElements()) {
      item = (ESCartItem)items.nextElement();
      session_.updateDB("INSERT INTO ECartSaver(CartId,Item,Ityp) VALUES('"+cartid+"',"+
                            "'"+escapeSql(item.encode())+"',"+
                            "'I'"+
                        ")");
    }
    return cartid;
  }

  public void restore(String cartid) throws Exception {
    ResultSet rs;
    ESCartItem item;

    // Emptying first also creates a new order id and drops any pre-order. If no header row exists,
    // the cart stays empty.
    this.empty();
    rs=session_.queryDB("SELECT * from ECartSaver WHERE CartId='"+escapeSql(cartid)+"' AND Ityp='H'");
    if (!rs.next()) {
      rs.close();
      return;
    }
    this.decodeHeader(rs.getString("Item"));
    rs.close();
    rs=session_.queryDB("SELECT * from ECartSaver WHERE CartId='"+escapeSql(cartid)+"' AND Ityp='I'");
    while (rs.next()) {
      item = ESCartItem.decode(session_,rs.getString("Item"));
      // Lines are keyed by the item's own id, and the count is rebuilt from the stored quantities.
      content_.put(item.getItemId(),item);
      itcount_+=item.getQty();
    }
    rs.close();
  }

  /**
   * Doubles single quotes so the value can be used inside an SQL string literal.
   */
  private static String escapeSql(String value) {
    return (value == null) ? null : value.replace("'","''");
  }

  public String getKey(String prodcode, Hashtable properties) {
     ESParamList plist = new ESParamList(properties);
     // The same code and parameter list give the same key, which is how addItem detects an
     // existing line.
     return new String(prodcode+","+plist.uniqueEncode());
  }

  public String encodeHeader() {
    String param;
    StringBuffer ret = new StringBuffer();

    // A null zone is written as a single space so that its token is not empty. Tax zone EU, no
    // shipping zone and EMAIL=a encode as EU@ @@EMAIL|a.
    ret.append((taxzone_==null?" ":taxzone_)+"@");
    ret.append((shippingzone_==null?" ":shippingzone_)+"@");
    if (userinfo_ != null) {
      Enumeration e = userinfo_.keys(); 
      while (e.hasMoreElements()) {
        param = (String)e.nextElement();
        ret.append("@"+param+"|"+((String)userinfo_.get(param)));
      }
    }
    return ret.toString();
  }

  public boolean decodeHeader(String header) throws SQLException {
    StringTokenizer toks;
    StringTokenizer ptoks;
    String param;
 
    // StringTokenizer skips empty tokens, so the doubled @ before the user entries does no harm.
    toks = new StringTokenizer(header,"@");
    if(!toks.hasMoreTokens())
      return false;
    taxzone_=toks.nextToken();
    // The single-space placeholder written by encodeHeader becomes null again.
    taxzone_=taxzone_.trim().equals("")?null:taxzone_;
    if(!toks.hasMoreTokens())
      return false;
    shippingzone_=toks.nextToken();
    shippingzone_=shippingzone_.trim().equals("")?null:shippingzone_;
    // Earlier user information is discarded; if the header has no entries, userinfo_ stays null.
    userinfo_ = null;
    if (toks.hasMoreTokens()) {
      userinfo_ = new Hashtable();
      while(toks.hasMoreTokens()) {
        ptoks=new StringTokenizer(toks.nextToken(),"|");
        // An entry with no | or no value after it is skipped.
        if(!ptoks.hasMoreTokens())
          continue;
        param=ptoks.nextToken();
        if(!ptoks.hasMoreTokens())
          continue;
        userinfo_.put(param,ptoks.nextToken());
      }
      return true;
    }
    return true;
  }

  /**
   * Clears the cart content and user information when the object is finalized.
   */
  public void finalize() {
    ordid_ = null;
    if (userinfo_ != null) userinfo_.clear();
    // Empty content
    if (content_ != null) content_.clear();
    content_ = null;
    userinfo_ = null;
  }

  public Hashtable getContent() {
    // Changes made through the returned table do not update itcount_ or drop the pre-order.
    return content_;
  }

}
