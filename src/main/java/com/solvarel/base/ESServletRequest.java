package com.solvarel.base;

import com.solvarel.util.ESObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * ESServletRequest class.
 * This class is used to add an interface on the <code>HttpServletRequest</code>. <br>
 * It includes the following methods : <br>
 * <br>  <b>getParameter</b> gets a parameter from the internal map or the request
 * <br>  <b>addParameter</b> adds a parameter in the internal ESServletRequest map
 * <br>  <b>getParameterValues</b> gets multiple values for a given parameter
 * <br>  <b>getParameterNames</b> gets the parameters names
 *	     <br>               returns both the internal parameter names and the servlet parameter names
 * <br>  <b>getAllParams</b> gets all parameters and their values in a map
 * <br>  <b>toString</b> returns the content of the map built by getAllParams
 * <br>  <b>getServletRequest</b> returns the current servlet request for compatibility
 *
 */


public class ESServletRequest extends ESObject 
{
	ESClient client_ = null;
	HttpServletRequest req_ = null;
	Hashtable params_ = new Hashtable();
	
	/**
	 * retrieve a parameter from the <code> HttpServletRequest </code>
	 * <br>
	 * a value from the internal map has priority over the request value
	 *
	 * @param name the name of the parameter to retrieve	 
	 */
    public String getParameter(String name) {
       // A name stored by addParameterValues gives its first value.
       Object v = params_.get(name);
       if ( v instanceof String[] ) v = (((String[])v).length > 0) ? ((String[])v)[0] : null;
       // A value added with addParameter hides the request value of the same name; an empty string
       // in the map still wins over the request.
       return ( v == null ) ? req_.getParameter(name) : (String)v;
	}
	
	/**
	 *  retrieve a parameter from the <code> HttpServletRequest </code>
	 *
	 * @param name the name of the parameter to retrieve
	 * @param def the value to retrun if the parameter was not in the request 	 
	 */
	public int getIntParam(String name,int def) {
	   try {
		   String s = getParameter(name);
		   // An unparsable value falls back to def like a missing one, so callers cannot tell them
		   // apart.
		   if ( s != null ) return Integer.parseInt(s);
		   return def; 
	   } catch (NumberFormatException e) {
		   return def;
	   }
    }
	
	/**
	 * retrieve a double parameter from the <code> HttpServletRequest </code>
	 *
	 * @param name the name of the parameter to retrieve
	 * @param def the value to return if the parameter was not in the request
	 */
	public double getDoubleParam(String name,double def) {
		try {
			String s = getParameter(name);
			// Double.valueOf accepts forms such as "1e3" and "NaN"; only a NumberFormatException
			// falls back to def.
			if ( s != null ) return (Double.valueOf(s)).doubleValue();
			return def;
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	/**
	 * add a parameter in the store in the ESServletRequest map
	 *
	 * @param name the name of the parameter
	 * @param value the value of the parameter
	 */
	public void addParameter(String name, String value) {
		if ( (name == null) || (value == null) ) return;
		params_.put(name,value);
	}

	/**
	 * retrieve a parameter value from the <code> HttpServletRequest </code>
	 * <br>
	 * the value from the ESServletRequest map comes first, followed by
	 * <br>
	 * the servlet raw parameters
	 * <br>
	 * if no value is found in the local map, only the ServletRequest values are returned
	 * <br>	 
	 * @param name the name of the parameter to retrieve	 
	 */	
	public String[] getParameterValues(String name) {
		String oneVal = null;
		String[] results= null;
		
		results = req_.getParameterValues(name);
		// Values stored by addParameterValues hide the request values, like getParameter.
		if ( params_.get(name) instanceof String[] ) return (String[])params_.get(name);
		oneVal = (String)params_.get(name);
		if ( oneVal == null ) return results;
		// The map value always comes first; for example a map value "a" and request values
		// {"b","c"} give {"a","b","c"}.
		int size = (results == null) ? 1 : results.length+1;
		String[] totalArray = new String[size];
		totalArray[0] = oneVal;
		
		if ( (results != null) && (size > 1)) {
			for ( int i = 1; i <= results.length; i++)
				totalArray[i] = results[i-1];
			return totalArray;
		}
		else
			return totalArray;
	}
	
	/**
	 * add an array of parameters to the ESServletRequest internal map
	 *
	 * @param name the name of the parameter
	 * @param values an array of Strings representing the various parameter value versions	 	 
	 */	
	public void addParameterValues(String name, String[] values) {
		if ( (name == null) || (values == null) ) return;
		// Stores the array itself under the name, unlike addParameter; getParameter gives its first
		// value and getParameterValues the whole array.
		params_.put(name,values);
	}
		
	/**
	 * checks the validity of the parameters
	 * returns the missing parameters in a string if missing parameters exist
	 * returns null if all parameters are present
	 *
	 * @param req a string array of the names of the parameters
	 * @param listAll a flag indicating if all missing parameters should be listed
	 */	
	public String checkParameters(String[] req, boolean listAll) {
		String p;
		StringBuffer sb = new StringBuffer();
		boolean ok = true;
		
		for ( int i = 0; i < req.length; i++) {
			p = getParameter(req[i]);
			// A value made only of whitespace counts as missing, like a null one.
			if ( (p == null) || (p.trim().length() < 1) ) {
				ok = false;
				// Without listAll only the first missing name is returned, without a comma.
				if ( !listAll ) return req[i];
				// With listAll every missing name is followed by a comma, so "a,b," keeps a
				// trailing comma.
				sb.append(req[i]+",");
			}
		}	
		if ( !ok ) return sb.toString();
		return null;
	}
	
	/**
	 * retrieve the names of the parameters passed to the ESServletRequest
	 * <br>
	 * this retrieves the parameters passed via the servlet request
	 * <br>
	 * as well as the ones added locally to the ESServletRequest map
	 */	
	public Enumeration getParameterNames() {
		Enumeration keys;
		String key;
		Vector v = new Vector();
		for ( keys = req_.getParameterNames(); keys.hasMoreElements(); ) {
			v.addElement(keys.nextElement().toString());
		}
		// Request names come first, then local names not already present, so a name in both is
		// listed once.
		for ( keys = params_.keys(); keys.hasMoreElements(); ) {
			key = keys.nextElement().toString();
			if ( !v.contains(key) ) v.addElement(key);		
		}
		return v.elements();
	}	
	
	/**
	 * retrieve the parameters passed to the ESServletRequest
	 * <br>
	 * this encapsulates the getParameter methods retirving the parameters
	 * <br>
	 * and passes the values of each one back in one comma separated string.
	 */	
	public Hashtable getAllParams() {
		Enumeration keys = getParameterNames();
		Hashtable tb = new Hashtable();
		while ( keys.hasMoreElements() ) {
			StringBuffer sb = new StringBuffer();
			String key = (String)keys.nextElement();
			String[] vs = getParameterValues(key);
			// getParameterValues can return null for a name, which would throw here; names from
			// getParameterNames normally have a value.
			for ( int i = 0; i < vs.length; i++) {
				// Values are joined with commas and no trailing one, so {"a","b"} gives "a,b".
				if ( i >= (vs.length-1)) sb.append(vs[i]);
				else sb.append(vs[i]+",");
			}
			tb.put(key,sb.toString());
		}
		return tb;
	}
	
	/**
	 * Returns all parameter names and their values
	 */	
	public String toString() {
		return getAllParams().toString();
	}
	
	/**
	 * Returns the current servlet request object.  This is for compatibility
	 * only.  We should avoid using this as it goes away from the concept
	 * of using using the ESServletRequet wrapper 
	 */	
	public HttpServletRequest getServletRequest() {
		return req_;
	}
	
	/**
	 * ESServletRequest constructor
	 *
	 * @param req This is the HttpServletRequest instantiated in the Servlet
	 * @param client This is the instantiated ESClient object 
	 */	
	public ESServletRequest(HttpServletRequest req, ESClient client) {
		req_ = req;
		client_ = client;
	}
}
