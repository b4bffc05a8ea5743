/*
 * Copies a request's parameters whose names end in an underscore into a table keyed by upper-case
 * name. Several of them also get readable alias keys such as ADMINID, LANG and CUSTID. get and set
 * upper-case the name too, so lookups ignore case.
 */
package com.solvarel.base;

import com.solvarel.util.Cookie;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESObject;
import com.solvarel.util.ESTrace;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class ESCookie extends ESObject implements Cookie, ESDataTuple, ESCookieMBean {

    public Hashtable info_ = new Hashtable(); 

    public void setCookie (HttpServletRequest request) 
    {
       // Wraps the servlet request with a null second argument so both forms share one reading
       // path.
       setCookie(new ESServletRequest(request,null));
    }

    public void setCookie (ESServletRequest request)      
    {
	trace.debugClient("ESCookie:setCookie");
	        Enumeration e = request.getParameterNames();
    		while (e.hasMoreElements())
    		{
    		    String lkey = (String) e.nextElement();
		    // Keys are matched upper-cased, so a_ and A_ both fill A_ and its alias.
		    String key = lkey.toUpperCase();
    		    // The customer id is taken only as an action adds it to the request, after a
    		    // login or sign-up, and not as a visitor sends it.
    		    if ((key.endsWith("_")) && (!key.equals("S_"))
    			&& !(key.equals("W_") && request.params_.get(lkey) == null))
    		    {
    			String val = request.getParameter(lkey);
                        // A listed parameter without a value is kept as an empty string, since
                        // Hashtable rejects null values.
                        if (val == null)
			{
			    val = "";
			}
			info_.put(key,val);
			if (key.equals("A_"))
			{
			    info_.put("ADMINID",val);
			}
			if (key.equals("AP_"))
			{
			    info_.put("ADMINPWD",val);
			}
			if (key.equals("L_"))
			{
			    info_.put("LANG",val);
			}
			if (key.equals("W_"))
			{
			    info_.put("CUSTID",val);
			}
			if (key.equals("ML_"))
			{
			    info_.put("AFFLOGGED",val);
			}
			if (key.equals("M_"))
			{
			    info_.put("AFFID",val);
			}
    		    }

    		}
    }

    public String get(String fname) throws SQLException 
    {

        return (String)info_.get(fname.toUpperCase());

    }

    public void set(String fname,String value)
    {
        // A null value throws NullPointerException from the Hashtable.
        info_.put(fname.toUpperCase(),value);
    }

    protected void finalize()
    {

	if (info_ != null)
	{
	    info_.clear();
	}
        info_ = null;

    }

    public Hashtable getInfo(){ return info_; }
    public void setInfo(Hashtable info) { this.info_ = info; }

    protected ESCookie(HttpServletRequest request,ESTrace trace) throws Exception
    {

	super();
        // trace must be set before setCookie, which logs through it.
        this.trace = trace;
	setCookie(request);
    }

}
