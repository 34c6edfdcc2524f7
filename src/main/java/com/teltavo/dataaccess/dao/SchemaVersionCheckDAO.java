/*
 * Reads the database schema version from the schema_version row selected by dummy = 0, using plain
 * JDBC and connection settings checked at construction. Every public getter opens its own
 * connection, runs one query and closes the result set, statement and connection in a finally
 * block, so nothing is held between calls. The full version string comes from a single query,
 * while each component getter runs its own.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.db.commons.model.DataSourceProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 *
 * Data Access Object to get the current version of the schema in the database, read from the
 * schema_version table using plain JDBC.
 *
 */
public class SchemaVersionCheckDAO {

	/* Log */
	private static final Logger LOG = Logger.getLogger(SchemaVersionCheckDAO.class);
	
	/* Private members */
	private static final String VERSION_SEPARATOR = ".";
	private final DataSourceProperties dsp;
	private boolean driverLoaded;

	public SchemaVersionCheckDAO(DataSourceProperties dsp) {
		this.dsp = dsp;
		// The check runs after the field is assigned; an invalid set aborts construction with
		// IllegalArgumentException, so any built instance has user, pass, url and driver
		// populated.
		if (!DataSourceProperties.validateProps(dsp)) {
			throw new IllegalArgumentException("Error, DataSourceProperties supplied to DAO module is invalid (user, pass, url, and driver must all be populated).");
		}
	}

	public final String getSchemaVersionString() throws SQLException {
		return getVersionStringOneShot();
	}

	public final int getMajor() throws SQLException {
		// Reading major, minor and revision through these three getters opens three separate
		// connections and queries; getSchemaVersionString reads all three in one query.
		return getVersionComponent(VersionComponent.major);
	}

	public final int getMinor() throws SQLException {
		return getVersionComponent(VersionComponent.minor);
	}

	public final int getRevision() throws SQLException {
		return getVersionComponent(VersionComponent.revision);
	}

	private final int getVersionComponent(VersionComponent vc) throws SQLException{
		int result = 0;

		// The enum constant name is the column name in schema_version
		loadDriver();
		Connection con = null;
		Statement statement = null;
		ResultSet rs = null;
		try {
			con = DriverManager.getConnection(dsp.getUrl(), dsp.getUser(), dsp.getPass());
			statement = con.createStatement();
			// The enum constant's name is pasted into the SQL as the column name, so renaming a
			// constant changes the queried column.
			rs = statement.executeQuery("select "+vc.name()+" from schema_version where dummy = 0");
			// Only the first row is read; with no matching row the method returns 0.
			if (rs.next()) {
				result = rs.getInt(1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (con != null) {
				con.close();
			}
		}

		return result;

	}

	private final String getVersionStringOneShot() throws SQLException{
		String result = null;

		loadDriver();
		Connection con = null;
		Statement statement = null;
		ResultSet rs = null;
		try {
			con = DriverManager.getConnection(dsp.getUrl(), dsp.getUser(), dsp.getPass());
			statement = con.createStatement();
			rs = statement.executeQuery("select major, minor, revision from schema_version where dummy = 0");
			int major = 0;
			int minor = 0;
			int revision = 0;
			if (rs.next()) {
				major = rs.getInt("major");
				minor = rs.getInt("minor");
				revision = rs.getInt("revision");
			}

			// With no matching row this yields "0.0.0"; for major 2, minor 5 and revision 1 it
			// yields "2.5.1".
			result = major+VERSION_SEPARATOR+minor+VERSION_SEPARATOR+revision;

		} finally {
			if (rs != null) {
				rs.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (con != null) {
				con.close();
			}
		}

		return result;
	}

	private enum VersionComponent {
		major(1),
		minor(2),
		revision(3);

		VersionComponent(int key) {}
	}

	private void loadDriver() throws SQLException {
		if (!driverLoaded) {
			try {
				// A ClassNotFoundException is logged and rethrown as SQLException, so callers see
				// one exception type for driver and query failures.
				Class.forName(dsp.getDriver());
			} catch (ClassNotFoundException e) {
				// Log it
				LOG.error("Unable to load database driver, check classpath - "+e.getLocalizedMessage());
				// If driver can't load, bail
				throw new SQLException("Unable to load database driver, check classpath - "+e.getLocalizedMessage());
			}
		}
	}

	
}
