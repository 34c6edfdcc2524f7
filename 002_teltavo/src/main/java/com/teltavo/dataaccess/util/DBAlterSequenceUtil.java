/*
 * Restarts every PostgreSQL sequence tied to a user table so that new ids come after the rows
 * already present. Connection settings come from a properties file on the classpath. Sequences and
 * tables are read from pg_class in name order. Each table then claims one matching sequence and
 * restarts it based on its row count.
 */
package com.teltavo.dataaccess.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.ibatis.io.Resources;

/**
 * Static-only helper; the private constructor blocks instances.
 */
public final class DBAlterSequenceUtil {
	private static final String CONFIG_FILE = "db.testsetup.properties";
	private static final String DB_DRIVER = "dbDriver";
	private static final String DB_URL = "dbUrl";
	private static final String DB_USER = "dbUser";
	private static final String DB_PASS = "dbPass";
	
	private DBAlterSequenceUtil(){
		
	}

	public static void resetSequences() throws ClassNotFoundException, SQLException, IOException {
		Properties props = new Properties();
		try (InputStream is = Resources.getResourceAsStream(CONFIG_FILE)) {
			props.load(is);
		}
		// Loads the driver class named in the properties so DriverManager can find it.
		Class.forName(props.getProperty(DB_DRIVER));

		try (Connection con = DriverManager.getConnection(props.getProperty(DB_URL), props.getProperty(DB_USER), props.getProperty(DB_PASS))) {
			List<String> sequences = new ArrayList<String>();

			try (Statement stmt1 = con.createStatement()) {
				// In pg_class, relkind 'S' marks sequences.
				try (ResultSet rs1 = stmt1.executeQuery("select relname from pg_class where relkind = 'S' order by relname")) {
					while (rs1.next()) {
						sequences.add(rs1.getString("relname"));
					}
				}
			}

			List<String> tables = new ArrayList<String>();
			try (Statement stmt2 = con.createStatement()) {
				try (ResultSet rs2 = stmt2.executeQuery("select relname from pg_class where relkind = 'r' order by relname")) {
					while (rs2.next()) {
						String tableName = rs2.getString("relname");
						// Tables named with the pg_ or sql_ prefix are left out, so their
						// sequences are never restarted.
						if (!tableName.startsWith("pg_") && !tableName.startsWith("sql_")) {
							tables.add(tableName);
						}
					}
				}
			}


			// each table restarts the first unused sequence whose name starts with the table name
			Set<String> usedSequences = new HashSet<String>();
			for (String table : tables) {
				for (String seq : sequences) {
					// Matching is by name prefix only. Because both lists are sorted, a table
					// takes the first unused sequence in alphabetical order that begins with its
					// name.
					if (seq.startsWith(table)) {
						if (!usedSequences.contains(seq)) {
							usedSequences.add(seq);
							int count = 0;

							try (Statement stmt3 = con.createStatement()) {
								try (ResultSet rs3 = stmt3.executeQuery(new StringBuilder().append("select count(*) from ").append(table).toString())) {
									rs3.next();
									count = rs3.getInt(1);
								}
							}
							
							// An empty table is treated as one row, so its sequence restarts at 2,
							// not 1. A table with 5 rows restarts at 6.
							if (count == 0) {
								count = 1;
							}

							try (Statement stmt4 = con.createStatement()) {
								String query = new StringBuilder().append("alter sequence ").append(seq).append(" restart ").append(count + 1)
										.toString();

								stmt4.execute(query);
							}
							// After one sequence is restarted the inner loop stops, so each table
							// restarts at most one sequence.
							break;
						}
					}
				}
			}
		}
	}
}
