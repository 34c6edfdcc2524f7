package com.teltavo.db.commons.connection;

import com.teltavo.db.commons.type.DataBaseType;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This interface is used to initialize a raw jdbc database connection.
 * Depending upon the database type, each database engine has different
 * set of requirements for connection initialization.
 * 
 */
public interface ConnectionInitializer {

	/**
	 * Initialize the connection based on the specific database engine.
	 * 
	 * @param conn connection
	 * @throws SQLException catch all exceptions
	 */
	void initialize(Connection conn) throws SQLException;
	
	/**
	 * According to the database type, apply the specific initialization
	 * @return database type
	 */
	DataBaseType getDatabaseType();
	
}
