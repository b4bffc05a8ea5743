package com.solvarel.util;

import java.net.URLEncoder;
import java.util.Vector;

/** Constructs an HTML link.
    This link is determined by a base part (the servlet name usually),
    an href part made from parameters and the text part (between
    &lt;a ...&gt; and &lt;/a&gt;).
    A typical HTML link looks like:
    <br><code>
    &lt;a href="/servlet/eshop.Controller?V=home"&gt;Home&lt;/a&gt;
    </code><br>
    Here the base part is
    <br><code>
    &lt;a href="/servlet/eshop.Controller
    </code><br>
    the href part is
    <br><code>
    V=home
    </code><br>
    and the text part is
    <br><code>
    Home
    </code><br>
    This class enables to build easily the base part and the href part
    with the addParameter method. The text part is passed at
    construction as a String or an ESImage object.
    <br>The link can be output with its toString method.
    <br>
    @see ESView
    @see ESString
    @see ESImage
*/
public class ESLink
{
    private Vector params_ = new Vector();
    private String href_;
    private String text;
    private String target_ = null;

    /** Add a parameter=value to link
    <br>Typically used to call the eshop controller this way:
    <br><code>
    lnk = new ESLink( Controller.getServletName(),"Click here!");
    <br>lnk.addParameter( Controller.OPERATION_PARAM, "operation");
    <br>lnk.addParameter( "param1", "value1") ;
    <br>lnk.addParameter( "param2", value2) ;
    <br>System.out.println ( lnk.toString());
    </code><br>
    The parameter value passed is URLEncoded.
    @see     ESLink(String,ESImage)
    */
    public void addParameter( String p, String v)
    {
        // Only the value is URL-encoded. The name goes in as given, so it must already be
        // URL-safe.
        params_.addElement( p + "=" + URLEncoder.encode( v));
    }

    /** Add S_ parameter to the link, containing client's id
        @see Client
    */
    public void addClientId( Client client)
    {
        params_.addElement( "S_=" + URLEncoder.encode(
            client.getClientId()));
    }

    /** Define the link target
        @see ESForm#setTarget
    */
    public void setTarget( String t)
    {
        target_ = t;
    }

    /** Gets HTML representation of the link
    @see     ESLink(String,ESImage)
    */
    public String toString()
    {
        StringBuffer lnk = new StringBuffer( "<a href=\"");
        lnk.append( href_);

        for( int i=0; i < params_.size(); i++)
        {
            // The first stored pair opens the query with '?' and the rest are joined by '&', so
            // two pairs give "?V=home&S_=42". The href is therefore expected to carry no query of
            // its own.
            lnk.append( (i==0 ? "?" : "&") + params_.elementAt( i));
        }
        lnk.append( "\"");

        // With no target set, the attribute is left out entirely.
        if( target_ != null)
        {
            lnk.append( " target=\"" + target_ + "\"");

        }
        // The text is inserted unescaped, which lets it carry markup such as the image tag built
        // by the other constructor.
        lnk.append( ">" + text + "</a>");
        return( lnk.toString());
    }

    /** Constructor
    @param href Link HREF part string
    @param text Link displayed text
    @see     ESLink(String,ESImage)
    */
    public ESLink( String href, String text)
    {
        // Componnents initialization
        //
        super();
        href_ = href;
        this.text = text;
    }

    /** Constructor (displayed text is an image)
    @param href Link HREF part string
    @param text Link displayed text (image)
    @see     ESLink(String,String)
    */
    public ESLink( String href, ESImage text)
    {
        // Componnents initialization
        //
        super();
        href_ = href;
        // The image is turned into its HTML once, here. Later changes to the ESImage object do not
        // show in the link.
        this.text = text.toString();
    }
}
