package com.solvarel.db;

import java.sql.SQLException;

/**
 * Interface implemented by every object acting as a factory for predefined
 * row objects
 */
public interface ESDbObjectFactory {

	/**
	 * Factory method returning a predefined db object row
	 * @param key key of the requested row object
	 * @exception java.sql.SQLException Throws when an error (DB) occurs
	 */
	ESDbObject getDbObject (String key) throws SQLException;
}
