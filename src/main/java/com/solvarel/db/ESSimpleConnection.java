/*
 * Tracks one physical JDBC connection and the client names sharing it, keeping count in step with
 * the list as clients are added and removed; the constructor registers the first client, so a new
 * instance starts at one.
 */
package com.solvarel.db;

import com.solvarel.util.ESObject;

import java.sql.Connection;
import java.util.Vector;

public class ESSimpleConnection extends ESObject {
    
    public Connection con;
    public int count;
    public Vector list;
    
    public Connection getConnection(String client) {
	count++;
        list.add(client);
	return con;
    }
    
    public boolean findClient(String client) {
	return list.contains(client);
    }
    
    public int removeClient(String client) {
	// count drops only when the name was actually listed; a duplicate name is removed one
	// occurrence at a time.
	if (list.remove(client)) count--;
	if (count<0) {
	    count=0;
	    list.clear();
	}	
	return count;
    }
    
    public int getCount() {
	return count;
    }
    
    public ESSimpleConnection(Connection con,String client) {
	this.con=con;
	this.count=1;
	this.list=new Vector();
	list.add(client);
    }
    
}
