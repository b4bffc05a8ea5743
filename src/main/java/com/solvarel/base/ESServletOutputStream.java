package com.solvarel.base;

import com.solvarel.util.ESFrame;
import com.solvarel.util.ESLink;
import com.solvarel.util.ESObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * ESServletOutputStream class.
 * This class is sued to avoid a direct access to the <code> HttpServletResponse </code> class<br>
 * It includes the following methods : <br>
 * <br>  <b>print</b> print a new line 
 * <br>  <b>setNoContent</b> set no content in the html page
 * <br>  <b>setNoStore</b> set no low level cache
 * <br>  <b>setContentType</b> set the type of the content 
 * <br>  <b>addFormHeader</b> send the Form header
 * <br>  <b>addLink</b> send an HTML link
 * <br>  <b>insertFile</b> include a file to the output
 * <br>  <b>getStream</b> retrieve the stream of the <code> HttpServletResponse </code>
 * <br>  <b>flush</b> flush the Stream
 *
 * It uses the follwoing class :<br>
 * <code> ESLink </code> the link description<br>
 * <code> ESFrame </code> the frame description<br>
 */
public class ESServletOutputStream extends ESObject
{
	/**
	 * All printing goes through out_, while status and header calls go to res_ and only take
	 * effect before the response is committed.
	 */
	HttpServletResponse res_ = null;
	ServletOutputStream out_ = null;
	ESClient client_ = null;
	
	/**
	 * a new line
	 */
	public void println() throws IOException {
		out_.println();
	}
	
	/**
	 * print a character and a new line
	 * @param c the character to be printed	 
	 */
	public void println(char c) throws IOException {
	    out_.println(c);
	}

	/**
	 * print an interger and a new line
	 * @param i the integer to be printed	 
	 */
	public void println(int i) throws IOException {
	    out_.println(i);
	}

	/**
	 * print a float and a new line
	 * @param f the float to be printed	 
	 */
	public void println(float f) throws IOException {
	    out_.println(f);
	}

	/**
	 * print a double and a new line
	 * @param d the double to be printed
	 */
	public void println(double d) throws IOException {
	    out_.println(d);
	}

	/**
	 * print a long and a new line
	 * @param l the long to be printed	 
	 */
	public void println(long l) throws IOException {
	    out_.println(l);
	}

	/**
	 * print a boolean and a new line
	 * @param b the boolean to be printed
	 */
	public void println(boolean b) throws IOException {
	    out_.println(b);
	}

	/**
	 * print a string and a new line
	 * @param s the string to be printed	 
	 */
	public void println(String s) throws IOException {
	    out_.println(s);
	}

	/**
	 * print a character
	 * @param c the character to be printed	 
	 */
	public void print(char c) throws IOException {
	    out_.print(c);
	}

	/**
	 * print an integer
	 * @param i the integer to be printed	 
	 */
	public void print(int i) throws IOException {
	    out_.print(i);
	}
	/**
	 * print a float
	 * @param f the float to printed
	 */
	public void print(float f) throws IOException {
	  out_.print(f);
	}

	/**
	 * print a double
	 * @param d the double to be printed
	 */
	public void print(double d) throws IOException {
	  out_.print(d);
	}

	/**
	 * print a long
	 * @param l the long to be printed
	 */
	public void print(long l) throws IOException {
	  out_.print(l);
	}

	/**
	 * print a boolean
	 * @param b the boolean to printed
	 */
	public void print(boolean b) throws IOException {
	  out_.print(b);
	}

	/**
	 * print a string
	 * @param s the string to be printed	 
	 */
	public void print(String s) throws IOException {
	  out_.print(s);
	}

	/**
	 * set the type of the content to no content. <br> 
	 */
	public void setNoContent() {
	    res_.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}
    
	/**
	 * set the status of the servlet. <br>
	 * @param nb the status to set
	 */	
	public void setStatus(int nb) {
	    res_.setStatus(nb);
	}
		    
	/**
	 * sets a low level cache. <br>
	 * this avoid having the navigator cache
	 */
	public void setNoStore() {
	    // send both the HTTP/1.0 and the HTTP/1.1 no-cache headers
	    res_.setHeader("Pragma","no-cache");
	    res_.setHeader("Cache-Control","no-store");
	}

	/**
	 * set the type of the content. <br>
	 * @param type : the type of the content
	 */
	public void setContentType(String type){
	    res_.setContentType(type);
	}
	
	/**
	 * add a Form Header. <br>
	 * this will also ass the Hidden field S_ to the output
	 * @param header : the form we need to add
	 */
	public void addFormHeader(String header) throws IOException {
		println(header);
		if ( client_ != null ) {
			// The client id is URL encoded before being placed in the hidden field, so the S_
			// value posts back as the same encoded id that ESStore.getClientId looks up.
			println("<INPUT TYPE=HIDDEN NAME=\"S_\" VALUE=\""+URLEncoder.encode(client_.getClientId())+"\">");
		}
	}
	
	/**
	 * add an HTML link. <br>
	 * this will also ass the client Id to the output
	 * @param link : the link we need to add
	 */
	public void addLink(ESLink link) throws IOException {
		// The client id is added to the link object itself, so the same ESLink passed twice gets
		// the id added twice.
		if ( client_ != null ) link.addClientId(client_);
		println(link.toString());
	}
			
	/**
	 * add an HTML frame. <br>
	 * this will also ass the client Id to the output
	 * @param frame : the frame we need to add
	 */
	public void addFrame(ESFrame frame) throws IOException {
		if ( client_ != null ) frame.addClientId(client_);
		println(frame.toString());
	}		
	
	/**
	 * set a new line
	 */
	public void br() throws IOException {
		println("<BR>");
	}
			
	/**
	 * Use to include a file in the output. <br>
	 * @param file : the path of the file to be included
	 */

	public void insertFile(String file) {
		// The file should be relative to the RootDir
		String sRootDir = (client_ == null) ? "" : client_.getShopConfiguration().getRootDir();
		// With no client the root directory is empty, so the path becomes the separator followed
		// by the file, which resolves from the filesystem root.
		String sFile = "";
		// When the root directory already ends with a separator the file is appended as given, so
		// its '/' characters are not converted to the platform separator here, unlike the other
		// branch.
		if ( sRootDir.endsWith(File.separator) ) sFile = new String(sRootDir+file);
		else sFile  = new String(sRootDir+File.separator+file.replace('/',File.separatorChar));
		try (BufferedReader br = new BufferedReader(new FileReader(sFile))) {
			String s;
			while ((s = br.readLine()) != null) {
				println(s);
			}			
		} catch (Exception e) {
			if ( trace != null ) trace.error("ESServletOutputStream:insertFile Exception :",e);
		}			
	}
	
	/**
	 * retrieve the basic stream used to print the result
	 */
	public ServletOutputStream getStream() { return out_; } 
	/**
	 * retrieve the <code> HttpServletResponse </code> the stream writes to
	 */
	public HttpServletResponse getResponse() { return res_; }
	/**
	 * flush the stream. <br>
	 * this will send the content
	 */
	public void flush() throws IOException {
		out_.flush();
	} 
	
	/**
	 * Constructor <br>
	 * @param res : the <code>HttpServletResponse</code> to use
	 */
	public ESServletOutputStream(HttpServletResponse res) throws IOException {
		res_ = res;
		// The response output stream is fetched once here, so a later getWriter call on the same
		// response cannot be used together with this object.
		out_ =  res_.getOutputStream();
	}
	
	/**
	 * Constructor <br>
	 * @param res : the <code>HttpServletResponse</code> to use
	 * @param client : the <code>ESClient</code> to use	 
	 */
	public ESServletOutputStream(HttpServletResponse res, ESClient client) throws IOException {
		// The client trace is taken before any output, so insertFile can report errors; with a
		// null client, trace stays as ESObject leaves it and errors are dropped.
		if ( client != null ) trace = client.trace;
		res_ = res;
		out_ =  res_.getOutputStream();
		client_ = client;
	}
}
