package com.teltavo.db.commons.connection;

import com.teltavo.db.commons.type.DataBaseType;

import java.sql.Connection;

/**
 * Leaves the connection untouched, so any connection, even null, passes initialize without error.
 */
public class PostgresConnectionInitializer implements ConnectionInitializer {

	/**
	 * Currently initializing a postgres connection is a no-op and this method
	 * will do nothing when it is invoked.
	 */
	@Override
	public void initialize(Connection conn) {
		// do nothing
	}
	
	@Override
	public DataBaseType getDatabaseType() {
		return DataBaseType.POSTGRES;
	}

}
