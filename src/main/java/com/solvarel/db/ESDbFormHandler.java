/*
 * Expands dynamic HTML templates through one ESDynHtml bound to a client session, and runs SQL
 * statements whose placeholders are filled from request parameters. The define methods register
 * SQL, data sets and data objects on the expander. A later displayDbForm call resolves a template
 * file under the shop root directory and writes its expansion to the servlet output. updateDB and
 * queryDB each use a fresh expander with no session and pass the resulting text to the session.
 */
package com.solvarel.db;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletOutputStream;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ESDbFormHandler expands dynamic forms
 *
 */

public class ESDbFormHandler {
    
    ESClient session_;
    ESServletRequest request_ = null;
    ESDynHtml expander_;
    
    
    public void displayUnresolved(boolean f) {
	expander_.displayUnresolved(f);
    }
    
    public void defineSql(String name, String sql) {
	expander_.defineSql(name,sql);
    }
    
    public void defineDataSet(String name, ESDataSet d) {
	expander_.addDataSet(name,d);
    }

    public void defineDataObject(String name, ESDataTuple d) {
	expander_.addDataObject(name,d);
    }
        
    public void displayDbForm(
    	ESServletOutputStream po,
    	String file) throws SQLException, IOException {
	String dirtemplate = session_.getShopConfiguration().getRootDir();
	    
	String testname;
	// The separator is added only when the root lacks one, so "/shop" and "/shop/" with
	// "forms/a.html" both give "/shop/forms/a.html".
	if (dirtemplate.endsWith(File.separator)) {
	    testname = new String(dirtemplate+file);
	} else {
	    testname = new String(dirtemplate+File.separator+file);
	}
	// Both kinds of slash become the platform separator, so template names written with either
	// slash resolve on any system.
	String filename = testname.replace('/',File.separatorChar).
	    replace('\\',File.separatorChar);
	expander_.setInputFile(new File(filename));
	expander_.expand(new PrintWriter(po.getStream()));    	
    }    
  
    public void displayDbForm(
    	ESServletOutputStream po,
    	String file, String makeds, ResultSet rs) throws SQLException, IOException {
	String dirtemplate = session_.getShopConfiguration().getRootDir();
	    
	String testname;
	if (dirtemplate.endsWith(File.separator)) {
	    testname = new String(dirtemplate+file);
	} else {
	    testname = new String(dirtemplate+File.separator+file);
	}
	String filename = testname.replace('/',File.separatorChar).
	    replace('\\',File.separatorChar);
	expander_.setInputFile(new File(filename));
	// The result set becomes a data set named makeds for this expansion, and the session's cacheRS
	// decides whether it is cached.
	expander_.addDataSet(makeds,new ESDBDataSet(rs,session_.cacheRS()));
	expander_.expand(new PrintWriter(po.getStream()));    	
    }    
    
    public void updateDB(ESServletRequest req, String sqlStmt) 
	throws IOException, SQLException {
        // A separate expander with no session or request, so only the encoded parameter table
        // fills the statement.
        ESDynHtml exp = new ESDynHtml(null,null);
	exp.displayUnresolved(false);
	session_.updateDB(exp.expandString(sqlStmt,sqlParams(req)));
    }    
    
    /* the request's values encoded for SQL text, as <PFSql> does */
    Hashtable sqlParams(ESServletRequest req) {
	// Each value is cast to String and replaced under the same key by its SQL-encoded form before
	// expansion.
	Hashtable p = req.getAllParams();
	for (Enumeration e = p.keys(); e.hasMoreElements(); ) {
	    Object k = e.nextElement();
	    p.put(k,session_.sqlEncode((String)p.get(k)));
	}
	return p;
    }
    
    public ResultSet queryDB(ESServletRequest req, String sqlStmt) 
	throws IOException, SQLException {
	ESDynHtml exp = new ESDynHtml(null,null);
	ResultSet r=session_.queryDB(exp.expandString(sqlStmt,sqlParams(req)));
	return r;
    }      
    
    public ESDbFormHandler(
    	ESClient session) {
	session_ = session;
    	expander_ = new ESDynHtml(session,null);
    }
    
    public ESDbFormHandler(
    	ESClient session,
    	ESServletRequest request) {
    	this(session);
	request_ = request;
	expander_.setServletRequest(request_);
    } 
       
}
