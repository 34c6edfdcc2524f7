/*
 * Static factory that returns the HTTP connector only through the connector interface, built from
 * the given connection parameters.
 */
package com.teltavo.sqlserverreportconnector;

import com.teltavo.sqlserverreportconnector.internal.rest.HttpSqlServerReportConnector;

public final class SqlServerReportConnectorFactory {
	
	private SqlServerReportConnectorFactory() {
	}
	
	public static ISqlServerReportConnector createHttpConnector(HttpConnectionParameters params) {
		return new HttpSqlServerReportConnector(params);
	}

}
