/*
 * Management interface that exposes the wrapper's pool settings as readable and writable
 * attributes: sizes, multiplex factor, log writer, debug flag, credentials, URL, test statement
 * and check level. The setters act on the live data source, and setMaxCon and setMultiplex also
 * recompute the sharing limit.
 */
package com.solvarel.db;

import java.io.PrintWriter;

import javax.sql.DataSource;

public interface ESDataSourceWrapperMBean {
       
    public String getDataSourceName();
    public DataSource getDataSource();
    public int getMinCon();
    public int getMaxCon();
    public int getMultiplex();
    public PrintWriter getLogWriter();
    public boolean isDebug();
    public String getUser();
    public String getPassword();
    public String getUrl();
    public String getJdbcTestStmt();
    public int getCheckLevelObject();
    public void setDataSourceName(String n);   
    public void setMinCon(int n);
    public void setMaxCon(int n);
    public void setMultiplex(int n);
    public void setLogWriter(PrintWriter w);
    public void setDebug(boolean d);        
    public void setUser(String u);
    public void setPassword(String p);
    public void setJdbcTestStmt(String jdbcTestStmt);
    public void setCheckLevelObject(int checkLevel);
    
}
