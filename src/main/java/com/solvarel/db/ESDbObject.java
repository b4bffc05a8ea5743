/*
 * Holds one table row as a map from column name to ESColumn and turns changes into SQL. Columns
 * come from a result set's metadata, either the caller's current row or an empty "select *" probe.
 * Names pass through the session's ESDbMapper and are upper-cased unless jdbc.CaseSensitive is
 * true. set marks the object changed when a writable column's value changes. saveChanges and
 * insert then build statements with ? placeholders whose values execute binds in order, while the
 * public updateQuery, insertQuery and deleteQuery return text with values inlined and SQL-encoded.
 */
package com.solvarel.db;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *	<p>ESDbObject maps objects to relational tuples
 *
 */

public class ESDbObject extends ESObject implements ESDataTuple {

    protected Connection conn_ = null;
    protected ESClient session_ = null;
    String origtable_ = null;
    String dbtable_ = null;
    /**
     * Raised by set when a value changes and cleared after a successful saveChanges; an update is
     * built only while it is true.
     */
    boolean changed_ = false;
    boolean sqlencode_ = true;
    Hashtable tuple_ = new Hashtable();
    /**
     * Defaults to false, so "FirstName" and "FIRSTNAME" reach the same column.
     */
    boolean casesensitive_ = false;

    protected ESDbMapper map_ = null;
    
     /**
     * Uppercase/Lowercase maps supports a non case-sensitive 
     * database
     */
    String adaptCase(String f) {
	if (!casesensitive_) f = f.toUpperCase();
	return f;
    }

     /**
     * Initializes ESDbObject from a table name and ResultSetMetaData or 
     * uses table metadata to get a list of columns
     */
    public void initialize(Connection conn,
			   String tablename,ResultSet rs) throws SQLException {

	conn_ = conn;
	origtable_ = tablename;
	if (map_ != null) {
	    dbtable_ = map_.getTable(origtable_);
	} else {
	    dbtable_ = origtable_;
	}
	// Only a statement opened here is closed here; a result set passed in stays with the caller.
	Statement s = null;
	boolean own = false;
	try {
	if ((rs == null) && (conn_ != null)) {
	    s = conn_.createStatement();
	    // The probe supplies metadata only, so its columns get defaults ("0" for numeric, ""
	    // otherwise) rather than row values.
	    rs = s.executeQuery("select * from "+dbtable_);
	    own = true;
	}
	if (rs != null) {
	ResultSetMetaData d = rs.getMetaData();
	for (int i = 1; i <= d.getColumnCount(); i++) {
	    String colname = d.getColumnName(i);
	    int type = d.getColumnType(i);
	    String def = "";
	    if (ESColumn.isNumeric(type)) def = "0";
	    // With the caller's result set, each column takes that row's value, so the cursor must
	    // already be on a row.
	    tuple_.put(adaptCase(colname),
		       new ESColumn(own?def:rs.getString(i),
		       		type,d.isWritable(i)));
	}
	}
	} finally {
	    // closing the statement closes its result set
	    if (s != null) s.close();
	}
    }
    
    public void setSqlEncode(boolean b) { sqlencode_ = b; }
    
    public void setWritable(String f, boolean b) {
	if (map_ != null) {
	    f = map_.getField(origtable_,f);
	}
	ESColumn c = (ESColumn)tuple_.get(adaptCase(f));
	if (c != null) {
	    c.setWritable(b);
	}
    }
    
    /**
     * Translates the field through the mapper and the case rule, and returns null for an unknown
     * column.
     */
    private final String internal_get(String f) throws SQLException {
	if (map_ != null) {
	    f = map_.getField(origtable_,f);
	}

	ESColumn c = (ESColumn)tuple_.get(adaptCase(f));
	if (c == null) return null;
	return c.getString();
    }

    /* DataTuple methods */
    
    public String get(String f) throws SQLException {
	f = internal_get(f);
	return f;
    }

    public void set(String f, String val) {
    
	if (map_ != null) {
	    f = map_.getField(origtable_,f);
	}
	
	ESColumn c = (ESColumn)tuple_.get(adaptCase(f));
	// Unknown or read-only columns are ignored without error.
	if ((c == null) || !c.isWritable()) return;
	
	c.set(val);
	tuple_.put(adaptCase(f),c);
	// Only raised here and never lowered here, so setting a value back does not clear it.
	if (c.valueChanged()) 
	    changed_ = true;
    }
    
    public void set(String f, int val) {
	set(f,Integer.toString(val));
    }
    
    public void set(String f, long val) {
	set(f,Long.toString(val));
    }
        
    public void set(String f, double val) {
	set(f,Double.toString(val));
    }        
    
    /** 
     *	<p>Gets a double from object
     *
     */    
    public double getDouble(String f) throws SQLException {
	double rc = 0;
	String val = internal_get(f);
	// Unknown columns and non-numeric text both surface as SQLException; "12.5" gives 12.5.
	if (val == null) throw new 
	    SQLException("No such column: "+f);
	try {
	    rc = Double.valueOf(val).doubleValue();
	} catch (NumberFormatException e) {
	    throw new SQLException("Double number format exception: "+val);
	}
	return rc;
    }
    
 
    /** 
     *	<p>Tells whether the object has the given field
     *
     */
    public boolean present(String f) {
	if (map_ != null) {
	    f = map_.getField(origtable_,f);
	}
	return (tuple_.get(adaptCase(f)) != null);
    }
    
     /** 
     *	<p>Tries to set the field from matching request parameter
     *
     */
    public void setFromRequest(ESServletRequest req) {
	// Only parameters that name an existing column are applied, and set then skips the read-only
	// ones.
	Enumeration e = req.getParameterNames();
	while (e.hasMoreElements()) {
	    String f = (String)e.nextElement();
	    if (present(f)) {
		set(f,req.getParameter(f));
	    }
	}
    }    
    
    /**
     * Added columns are always writable and bypass the mapper; an existing column of the same name
     * is left as it is.
     */
    public void addColumn(String f, int type, String val) {
	if ((tuple_.get(adaptCase(f)) == null)) {
	    tuple_.put(adaptCase(f),new ESColumn(val,type,true));
	}
    }
    
     /** 
     *	<p>Saves chages of an Object to a database
     *
     */    
    public void saveChanges(String select) throws SQLException {
	saveChanges(select,new Vector());
    }
    
     /** 
     *	<p>Saves changes of an Object to a database, in the row where field
     *	holds value (sent as a statement parameter)
     *
     */    
    public void saveChanges(String field, String value) throws SQLException {
	// Example: field "Id" with value "001" gives the condition "Id=?", with "001" bound after the
	// changed columns.
	Vector where = new Vector();
	where.addElement(value);
	saveChanges(field + "=?",where);
    }
    
    /* the update, with the values of the ? in select after those of the columns */
    void saveChanges(String select, Vector where) throws SQLException {
    	if (!changed_) return;
	Vector params = new Vector();
	String updot = updateQuery(select,params);
	if (updot != null) {
	    // The where values come after the column values because the SET placeholders precede those
	    // in the WHERE clause.
	    params.addAll(where);
	    execute(updot,params);
	    // Cleared only after execute returns, so a failed update leaves the changes pending for
	    // another try.
	    changed_ = false;
	}
    }
    
     /** 
     *	<p>Inserts the object in the database
     *
     */    
    public void insert() throws SQLException {
	Vector params = new Vector();
	execute(insertQuery(params),params);
    }
    
    /* runs an update or insert form with its parameters: the values of columns, then texts */
    void execute(String sql, Vector params) throws SQLException {
	PreparedStatement s = conn_.prepareStatement(sql);
	try {
	    for (int i = 0; i < params.size(); i++) {
		Object p = params.elementAt(i);
		if (p instanceof ESColumn) {
		    ESColumn c = (ESColumn)p;
		    // Numeric columns are bound with their own JDBC type, all others as VARCHAR text.
		    s.setObject(i+1,c.getString(),c.isNumeric()?c.type_:Types.VARCHAR);
		} else
		    s.setString(i+1,(String)p);
	    }
	    s.executeUpdate();
	} finally {
	    s.close();
	}
    }

    public void clearValues() {
	Enumeration e = tuple_.keys();
	while (e.hasMoreElements()) {
	    String f = (String)e.nextElement();
	    // Goes through set, so read-only columns keep their values.
	    if (((ESColumn)tuple_.get(f)).isNumeric())
		set(f,"0");
	    else
		set(f,"");
	}
    }
    
    /** 
     *	<p>Returns a delete query form
     *
     */
    public String deleteQuery(String where) {
	StringBuffer updot;
	// With no condition the statement has no WHERE clause and matches every row of the table.
	if ((where == null) || (where.length() < 1))
	    updot = new StringBuffer("DELETE FROM "+ dbtable_);
	else
	    updot = new StringBuffer("DELETE FROM "+ dbtable_+
				" WHERE "+where);
	return updot.toString();
    }
    
    /** 
     *	<p>Returns an update query form
     *
     */
    public String updateQuery(String where) {
	return updateQuery(where,null);
    }
    
    /* with params, each value is a ? and its column is added to params */
    String updateQuery(String where, Vector params) {
    	if (!changed_) return null;
	StringBuffer updot = new StringBuffer("UPDATE "+ dbtable_+ " SET");
	
	boolean first = true;
	Enumeration e = tuple_.keys();
	while (e.hasMoreElements()) {
	    String colname = (String)e.nextElement();
	    ESColumn c = (ESColumn)tuple_.get(colname);
	    // Only writable columns whose value changed are assigned; in placeholder mode each one
	    // adds its column to params in the same order.
	    if (c.isWritable() && c.valueChanged()) {
	    	updot.append((first?" ":",")+colname+"="+value(c,params));
	    	first = false;
	    }
	}
	if ((where != null) && (where.length() >= 1))
	    updot.append(" WHERE "+where);  
	return updot.toString();  
    }
    
    /** 
     *	<p>Returns an insert query form
     *
     */    
    public String insertQuery() {
	return insertQuery(null);
    }
    
    String insertQuery(Vector params) {
	StringBuffer updot = new StringBuffer("INSERT INTO "+ dbtable_+ "(");
	
	boolean first = true;
	// Both loops enumerate the same unchanged Hashtable, so the names and values come out in
	// matching order.
	Enumeration e = tuple_.keys();
	while (e.hasMoreElements()) {
	    String colname = (String)e.nextElement();
	    updot.append((first?"":",")+colname);
	    first = false;
	}   
	
	updot.append(") VALUES (");
	first = true;
	e = tuple_.keys();
	while (e.hasMoreElements()) {
	    String colname = (String)e.nextElement();
	    ESColumn c = (ESColumn)tuple_.get(colname);
	    updot.append((first?"":",")+value(c,params));
	    	first = false;
	}
	updot.append(")");  
	return updot.toString();  
    }
    
    /* a column's value in a query form: a literal, or ? when params collects the columns */
    String value(ESColumn c, Vector params) {
	if (params != null) {
	    params.addElement(c);
	    return "?";
	}
	boolean quoted = !c.isNumeric();
	// Example: "O'Brien" in a text column becomes 'O''Brien' under the default rules; numeric
	// values are written unquoted.
	return (quoted?"'":"")+(sqlencode_?sqlEncode(c.getString()):c.getString())+(quoted?"'":"");
    }
    
    String sqlEncode(String val) {
	String sep = null;
	String rules = null;
	try {
	    if (session_ != null)
	       sep = session_.getShopConfiguration().get("sqlencode.Separator");
	} catch (SQLException e) {
	    sep = null;
	}
	// A configured separator or substitution list overrides the default; with no session or a
	// failing lookup, the default is used.
	if (sep == null) sep = ";";

	try {
	    if (session_ != null)
	       rules = session_.getShopConfiguration().get("sqlencode.Substitutions");
	} catch (SQLException e) {
	    rules = null;
	}

	if (rules == null) 
	    rules = "'='';\r=\" \";\n=\" \";";

	StringTokenizer st = new StringTokenizer(rules,sep);
	Hashtable conv = new Hashtable();
	while (st.hasMoreTokens()) {
	    StringTokenizer st2=
		new StringTokenizer(st.nextToken(),"=");
	    // Rules missing either part are skipped; because the tokenizer drops empty tokens, "x=" is
	    // skipped, so an empty replacement must be written as two double quotes.
	    if (!st2.hasMoreTokens()) continue;
	    String from = st2.nextToken();
	    if (!st2.hasMoreTokens()) continue;
	    String to = st2.nextToken();

	    if (to.equals("\" \"")) to = " ";
	    else if (to.equals("\"\"")) to = "";

	    conv.put(from,to);
	}
		    
	StringBuffer sb = new StringBuffer();
	for (int i=0;i<val.length();i++) {
	    char c = val.charAt(i);
	    // Lookup is one character at a time, so only one-character rule keys ever match.
	    String res = (String)conv.get(String.valueOf(c));
	    if (res == null) sb.append(c);
	    else sb.append(res.toString());
	}
	return sb.toString();
    }
    
    public static void main(String[] args) {
    	try {
    	    // With no session and no result set, initialize adds no columns, so the columns added
    	    // below are all the object has.
    	    ESDbObject obj = new ESDbObject(null,"ECustomer",null);
    	    obj.addColumn("Id",Types.VARCHAR,"001");
    	    obj.setWritable("Id",false);
    	    obj.addColumn("FirstName",Types.VARCHAR,"Bill");
    	    obj.addColumn("LastName",Types.VARCHAR,"Smith");
    	    obj.addColumn("Age",Types.INTEGER,"30");
	    obj.set("FirstName","John");
    	    
    	    System.out.println(obj.updateQuery("Id='001'"));
    	    System.out.println(obj.insertQuery());
    	    System.out.println(obj.deleteQuery(null));
	} catch (Exception e) {
	    System.err.println("ESDbObject:main Exception "+e);	
	}  
    }
    
    public ESDbObject() { super(); }

    public  ESDbObject(ESClient session, String tablename,ResultSet rs)
			throws SQLException {
	// Without a session there is no mapper and no connection, and names are treated
	// case-insensitively.
	if (session != null) {
	    super.trace = session.trace;
	    map_ = session.getDbMapper();
	    session_ = session;
	    String casens = session.getShopConfiguration().get("jdbc.CaseSensitive");
	    if (casens != null) {
		casesensitive_ = casens.trim().equalsIgnoreCase("true");
	    }
	    initialize(session.getJdbcConnection(),tablename,rs);
	} else {
	    initialize(null,tablename,rs);
	}
    }

}
