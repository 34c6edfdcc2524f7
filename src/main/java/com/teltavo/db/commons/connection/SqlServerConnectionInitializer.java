/*
 * Applies SQL Server session settings to a connection handed in by the caller by running four SET
 * statements in a fixed order. Each helper opens its own Statement, executes one SET, logs at
 * debug level and closes the statement in a finally block. A SQLException from any statement
 * propagates out of initialize and stops the remaining settings. The settings last for the
 * connection's session, so initialize should run before the connection is used for queries.
 */
package com.teltavo.db.commons.connection;

import com.teltavo.db.commons.type.DataBaseType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Sqlserver specific connection initialization procedures:
 * 
 * {@link #setAnsiNullsOn(Connection)}
 * {@link #setAnsiNullDefaultOn(Connection)}
 * {@link #setAnsiPaddingsOn(Connection)}
 * {@link #setAnsiWarningsOn(Connection)}
 * 
 */
public class SqlServerConnectionInitializer implements ConnectionInitializer {
	// logger instance
	private static final Logger LOG = Logger.getLogger(SqlServerConnectionInitializer.class);

	@Override
	public void initialize(Connection conn) throws SQLException {
		// Each call can throw, so if one setting fails, none of the settings after it in this
		// sequence are applied.
		setAnsiNullsOn(conn);
		setAnsiNullDefaultOn(conn);
		setAnsiPaddingsOn(conn);
		setAnsiWarningsOn(conn);
	}

	private void setAnsiWarningsOn(Connection conn) throws SQLException {
		// The finally block closes the statement even when execute throws; the debug log line is
		// reached only after the SET succeeds.
		final Statement stmt = conn.createStatement();
		try {
			stmt.execute("SET ANSI_WARNINGS ON");
			LOG.debug("ANSI WARNINGS set to ON");
		} finally {
			stmt.close();
		}
	}

	
	private void setAnsiNullDefaultOn(Connection conn) throws SQLException {
		final Statement stmt = conn.createStatement();
		try {
			stmt.execute("SET ANSI_NULL_DFLT_ON ON");
			LOG.debug("ANSI_NULL_DEFAULT set to ON");
		} finally {
			stmt.close();
		}
	}
	
	private void setAnsiNullsOn(Connection conn) throws SQLException {
		final Statement stmt = conn.createStatement();
		try {
			stmt.execute("SET ANSI_NULLS ON");
			LOG.debug("ANSI_NULLS set to ON");
		} finally {
			stmt.close();
		}
	}
	
	private void setAnsiPaddingsOn(Connection conn) throws SQLException {
		final Statement stmt = conn.createStatement();
		try {
			stmt.execute("SET ANSI_PADDING ON");
			LOG.debug("ANSI_PADDING set to ON");
		} finally {
			stmt.close();
		}
	}

	private void setNoCountOn(Connection conn) throws SQLException {
		final Statement stmt = conn.createStatement();
		try {
			stmt.execute("SET NOCOUNT ON");
			LOG.debug("NOCOUNT set to ON");
		} finally {
			stmt.close();
		}
	}

	@Override
	public DataBaseType getDatabaseType() {
		return DataBaseType.SQLSERVER;
	}

}
