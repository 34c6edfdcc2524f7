package com.teltavo.db.commons.connection;

import com.teltavo.db.commons.type.DataBaseType;

/**
 * This is a very simple factory for creating {@link ConnectionInitializer} instances.
 * Depending on the {@link DataBaseType} each instance has different jdbc connection
 * initialization procedures.
 * 
 */
public final class ConnectionInitializerFactory {

	// no instances of this class
	private ConnectionInitializerFactory() {
		// no instances
	}
	
	/**
	 * Create a new {@link ConnectionInitializer} instance. {@link DataBaseType}
	 * {@link DataBaseType#POSTGRES} will return a {@link PostgresConnectionInitializer}
	 * instance. {@link DataBaseType#SQLSERVER} will return a {@link SqlServerConnectionInitializer}
	 * instance
	 * 
	 * @param type database type
	 * @return connection initializer
	 */
	public static ConnectionInitializer createInitializer(DataBaseType type) {
		// A null type throws NullPointerException here instead of reaching the default branch.
		// Each call returns a new instance, and any type without a case below fails with
		// IllegalStateException.
		switch (type) {
			case SQLSERVER:
				return new SqlServerConnectionInitializer();
			case POSTGRES:
				return new PostgresConnectionInitializer();
			default:
				throw new IllegalStateException("No ConnectionInitializer defined for DataBaseType: " + type);	
		}
	}
	
}
