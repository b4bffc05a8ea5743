package com.solvarel.util;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class store a list of parameters and their values
    (String tags and String values)
    and enables encoding decoding in URL or simple text format.
*/
public class ESParamList
{
  /**
   * When built from a caller's Hashtable, this is that same table, and toHashtable hands it back.
   * Changes on either side are shared.
   */
  private Hashtable params_ = null;
  
  /** Gets a object hashtable from an URL encoded string (parameter=value1&parameter2=value2...)
      and add all parameters in this object.
      @param query Encoded string (name=value&amp;name2=value2...)
      @see #encode
      @see #textdecode
  */
  public void decode( String query)
  {
      // Null or empty input changes nothing. Otherwise pairs are added to the existing entries,
      // replacing same-named ones.
      if( query == null || query.length() <= 0) return;
  
      // Parse the query string, extracting each name=value pair
      // and proceeding with each pair in turn.
      StringTokenizer st = new StringTokenizer( query, "&");
      while( st.hasMoreTokens())
          {
              String pair = st.nextToken();
  
              // Get the parameter name and value
              int pos = pair.indexOf( '=');
  
              // If parameter=value pair call process function,
              // else ignore.
              if( pos > 0 && pair.length() >= 3)
                  {
                      String name = pair.substring( 0, pos);
                      String value = pair.substring( pos + 1);
  
                      // Decode URL encoding (ie %24 --> '$')
                      params_.put( URLDecode( name), URLDecode( value));
                  }
          }
  }

  /** Gets an URL encoded string (name1=value1&name2=value2...) from an object hashtable.
      @see #decode
      @see #textencode
  */
  public String encode()
  {
      StringBuffer q = new StringBuffer();
      Object name;
  
      // Hashtable enumeration order is unspecified. uniqueEncode gives a stable order.
      Enumeration e = params_.keys();
      while( e.hasMoreElements())
          {
              name = e.nextElement();
              // Add current parameter=value pair to query string
              String value = params_.get( name).toString();
              // An empty value is written as a space: "a" with "" becomes "a=+", which decodes
              // back to " " and so passes decode's length check.
              if( value == null || value.equals( "")) value = " ";
              q.append( URLEncoder.encode( name.toString()) + "=" + URLEncoder.encode( value));
  
              // If not done, append query string separator
              if( e.hasMoreElements()) q.append( "&");
          }
  
      return( q.toString());
  }
  
  /** Like decode method but use simple separator between tag=value pairs
      @param s Text with separators (name=value|name2=value2...)
      @param sepd Separator character (default '|')
      @see #textencode
      @see #decode
  */
  public void textdecode( String s, String sepd)
  {
      String sep = sepd;
  
      // A null separator or one longer than one character falls back to '|'.
      if( sep == null || sep.length() > 1) sep = "|";

      if( s == null || s.length() <= 0) return;
  
      // Parse the query string, extracting each name=value pair
      // and proceeding with each pair in turn.
      StringTokenizer st = new StringTokenizer( s, sep);
      while( st.hasMoreTokens())
          {
              String pair = st.nextToken();
  
              // Get the parameter name and value
              int pos = pair.indexOf( '=');
  
              // If parameter=value pair call process function,
              // else ignore.
              if( pos > 0 && pair.length() >= 3)
                  {
                      String name = pair.substring( 0, pos);
                      String value = pair.substring( pos + 1);
  
                      // Unlike decode, nothing is URL-decoded here, so names and values must not
                      // contain the separator or '='.
                      params_.put( name, value);
                  }
          }
  }
  
  /** Like encode method but use simple separator between tag=value pairs
      @param sepd Separator character (default '|')
      @see #textdecode
      @see #encode
  */
  public String textencode( String sepd)
  {
      String sep = sepd;
  
      if( sep == null || sep.length() > 1) sep = "|";

      StringBuffer q = new StringBuffer();
      Object name;
  
      Enumeration e = params_.keys();
      while( e.hasMoreElements())
          {
              name = e.nextElement();
              // Add current parameter=value pair to query string
              String value = params_.get( name).toString();
              // The same space substitution keeps "a= " from being dropped by textdecode.
              if( value == null || value.equals( "")) value = " ";
              q.append( name.toString() + "=" + value);
  
              // If not done, append query string separator
              if( e.hasMoreElements()) q.append( sep);
          }
  
      return( q.toString());
  }
  
  /** Gets the value of one parameter in the list
      @param name Parameter name
  */
  public String get( String name)
  {
      Object v = params_.get( name);
  
      if( v == null) return( null); else return v.toString();
  }

  /** Add one parameter in the list
      @param name Parameter name
      @param val Parameter value
  */
  public void put( String name, String val)
  {
      params_.put( name, val);
  }
  
  /** Return a String representation of the object Hashtable
      (same as Hashtable toString)
  */
  public String toString()
  {
      return( params_.toString());
  }
  
  /**
   * '+' becomes a space and "%XX" becomes one byte. The bytes are turned back into a String with
   * the platform default charset.
   */
  private String URLDecode( String theString)
  {
      ByteArrayOutputStream out = new ByteArrayOutputStream( theString.length());
  
      for( int i=0; i<theString.length(); i++)
          {
              int c = theString.charAt( i);
              switch( c)
                  {
                  case '+':
                      out.write( ' ');
                      break;
                  case '%':
                      // A '%' not followed by two hex digits is kept as it is.
                      int c1 = ( i+2 < theString.length()) ? Character.digit( theString.charAt( i+1), 16) : -1;
                      int c2 = ( c1 < 0) ? -1 : Character.digit( theString.charAt( i+2), 16);
                      if( c2 < 0) { out.write( c); break; }
                      // Skips the two hex digits just consumed.
                      i += 2;
                      out.write( (char) (c1 * 16 + c2));
                      break;
                  default:
                      out.write( c);
                  }
          }
      return out.toString();
  }
  
  /** Gets an URL encoded string (name1=val1&name2=val2...) from an object hashtable.
      Encoding is specific in that the parameter list obtained is sorted in the
      alphabetical order of the tag names !
      @see #encode
      @see #decode
      @see #textencode
      @see #textdecode
  */
  public String uniqueEncode()
  {
      // Construct an vector of sorted keys
      int i;
      // Insertion sort by String.compareTo, which compares char codes. Capitals therefore sort
      // first: "Last Name" precedes "age".
      Vector sortedkeys = new Vector(8);
      Enumeration e = params_.keys();
      while( e.hasMoreElements())
          {
              String n = e.nextElement().toString();
              boolean inserted = false;
              for( i=0; i < sortedkeys.size() ; i++)
                  {
                      // Hashtable keys are unique, so the equal case never arises.
                      if( n.compareTo((String)sortedkeys.elementAt(i)) <= 0)
                          {
                              sortedkeys.insertElementAt( n, i);
                              inserted = true;
                              break;
                          }
                  }
              if (!inserted)
                  {
                      sortedkeys.addElement(n);
                  }
          }
  
      StringBuffer q = new StringBuffer();
      Object name;
  
      e = sortedkeys.elements();
      while( e.hasMoreElements())
          {
              // Empty values are not replaced with a space here, so decode would drop such a pair.
              name = e.nextElement();
              // Add current parameter=value pair to query string
              q.append( URLEncoder.encode( name.toString()) + "=" +
                  URLEncoder.encode( params_.get( name).toString()));
  
              // If not done, append query string separator
              if( e.hasMoreElements()) q.append( "&");
          }
  
      return( q.toString());
  }
  
  /** Gets the Hashtable representing current encoded parameter list
  */
  public Hashtable toHashtable()
  {
      // This is the live table, not a copy. Changes made through it affect this list.
      return( params_);
  }

  /** Test
      <br><pre><code>
      java ESParamList
      </pre></code>
  */
  public static void main ( String[] argv)
  {
      ESParamList pl = new ESParamList();
      pl.put( "Firstname", "Anne Marie");
      pl.put( "Last Name", "Dupont");
      System.out.println( pl.toString());
  
      String q = pl.encode();
      System.out.println( q);
  
      pl.decode( q);
      System.out.println( pl.toString());
  
      String u = pl.uniqueEncode();
      System.out.println( u);
  
      // Decoding into the same list replaces existing keys, so the printed content stays the same.
      pl.decode( u);
      System.out.println( pl.toString());
  }

  /** Default constructor
      The parameter list is built with an empty Hashtable
  */
  public ESParamList()
  {
      params_ = new Hashtable(8);
  }

  /**
      @param params Parameter list
  */
  public ESParamList( Hashtable params)
  {
      // A null table gives an empty list. Otherwise the caller's table is used directly.
      if( params == null) {
          params_ = new Hashtable( 8);
      }
      else {
          params_ = params;
      }
  }

}
