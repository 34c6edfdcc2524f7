/*
 * Holds database connection settings, either parsed from a SQL Server, jTDS or PostgreSQL JDBC URL
 * or given field by field. The URL constructor picks a parser by prefix, then requires a non-empty
 * name, server, user and password. The five-argument constructor checks nothing.
 */
package com.teltavo.reportgenerator.parameters;

import com.teltavo.command.AbstractCommandParameters;
import com.google.common.base.Preconditions;

import org.apache.commons.lang.StringUtils;

public class DbConnectionParameters extends AbstractCommandParameters {

	private String dbName;
	private String dbServerName;
	private String dbServerPort;
	private String dbUser;
	private String dbPassword;

	public DbConnectionParameters() {
	}

	public DbConnectionParameters(String connectionStr, String dbUser, String dbPassword) {
		// A null URL throws NullPointerException here, and any other prefix is rejected below.
		if (connectionStr.startsWith("jdbc:sqlserver") || connectionStr.startsWith("jdbc:jtds:sqlserver")) {
			parseSqlServerUrl(connectionStr);
		} else if (connectionStr.startsWith("jdbc:postgresql")) {
			parsePostgresUrl(connectionStr);
		} else {
			throw new IllegalArgumentException("Not valid url: " + connectionStr);
		}

		this.dbUser = dbUser;
		this.dbPassword = dbPassword;

		// The checks follow parsing, so a URL without database= fails here; the port is never
		// checked.
		Preconditions.checkArgument(!StringUtils.isEmpty(dbName), "Database name not provided");
		Preconditions.checkArgument(!StringUtils.isEmpty(dbServerName), "Server name not provided");
		Preconditions.checkArgument(!StringUtils.isEmpty(dbUser), "User not provided");
		Preconditions.checkArgument(!StringUtils.isEmpty(dbPassword), "Password not provided");
	}

	public DbConnectionParameters(
		String dbName, String dbServerName, String dbServerPort,
		String dbUser, String dbPassword
	) {
		this.dbName = dbName;
		this.dbServerName = dbServerName;
		this.dbServerPort = dbServerPort;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
	}

	private void parseSqlServerUrl(String connectionStr) {
		String[] connectionParts = connectionStr.split(";");
		String hostParts = connectionParts[0].split("//")[1];
		String[] hostPartArray = hostParts.split(":");
		String[] host = hostPartArray[0].split("\\\\");
		dbServerName = host[0];
		dbServerPort = host.length > 1 ? host[1] : "";

		for (String connectionPart : connectionParts) {
			if (connectionPart.startsWith("database=")) {
				dbName = connectionPart.replace("database=", "");
				break;
			}
		}
	}

	private void parsePostgresUrl(String connectionStr) {
		String[] connectionParts = connectionStr.split("/");
		String[] hosts = connectionParts[2].split(":");

		dbServerName = hosts[0];
		dbServerPort = "";
		dbName = connectionParts[3];

	}

	public String getDbName() {
		return dbName;
	}

	public String getDbServerName() {
		return dbServerName;
	}

	public String getDbServerPort() {
		return dbServerPort;
	}

	public String getDbUser() {
		return dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}
}
