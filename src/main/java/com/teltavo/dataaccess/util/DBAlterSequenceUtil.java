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
 * A utility class that resets the SERIAL sequences in a Postgres database,
 * based on the highest value in the column of the matching tables.
 */
public final class DBAlterSequenceUtil {    
    
    /** The db.testsetup properties file which contains the DB driver, URL and credentials */
    private static final String CONFIG_FILE = "db.testsetup.properties";    
	
	/** The database driver setting. */
	private static final String DB_DRIVER = "dbDriver";    
	
	/** The database URL setting. */
	private static final String DB_URL = "dbUrl";
	
	/** The database user setting. */
	private static final String DB_USER = "dbUser";
	
	/** The database password setting. */
	private static final String DB_PASS = "dbPass";

    /** Not instantiable. */
    private DBAlterSequenceUtil() {}
        
    
    /**
     * Resets all the SERIAL sequences for Tables in Postgres.
     * 
     * @throws SQLException 
     * @throws ClassNotFoundException 
     * @throws IOException 
     */
    public static void resetSequences() throws ClassNotFoundException, SQLException, IOException {    	
    	// Driver, URL and credentials come from this classpath properties file.
    	InputStream is = Resources.getResourceAsStream(CONFIG_FILE);
    	Properties props = new Properties();
    	try {
    		props.load(is);
    	} finally {
    		is.close();
    	}
    	    	
    	Class.forName(props.getProperty(DB_DRIVER));
    	Connection con = DriverManager.getConnection(props.getProperty(DB_URL), props.getProperty(DB_USER), props.getProperty(DB_PASS));
    	try {

		//Fetch all Sequences
		Statement stmt1 = con.createStatement();

		// relkind 'S' selects sequences. Sorting by name fixes which sequence each table claims.
		ResultSet rs1 = stmt1.executeQuery("select relname from pg_class where relkind = 'S' order by relname");

		List<String> sequences = new ArrayList<String>();
		while (rs1.next()) {
			sequences.add(rs1.getString("relname"));
		}
		
		
		//Fetch all Table names, skipping system tables
		Statement stmt2 = con.createStatement();

		// relkind 'r' selects ordinary tables. Descending order puts each table after the tables
		// whose names it prefixes, so those claim their own sequences first.
		ResultSet rs2 = stmt2.executeQuery("select relname from pg_class where relkind = 'r' order by relname desc");

		List<String> tables = new ArrayList<String>();
		while (rs2.next()) {
						
			String tableName = rs2.getString("relname");
						
			// Tables named with the pg_ or sql_ prefix are never reset.
			if (!tableName.startsWith("pg_") && !tableName.startsWith("sql_")) {
				tables.add(tableName);				
			}
		}
		

		// Once a table claims a sequence, later tables skip it. This matters when one table's name
		// is a prefix of another's: task comes after task_data, which has claimed
		// task_data_task_data_id_seq, and gets task_task_id_seq.
		Set<String> usedSequences = new HashSet<String>();
		
		//Now compare Tables and Sequences and reset them
		for (String table: tables) {
			for (String seq: sequences) {
				// A sequence matches a table when its name starts with the table name. Only the
				// first unclaimed match per table is reset.
				if (seq.startsWith(table) && !usedSequences.contains(seq)) {
					usedSequences.add(seq);
					
					
					//Execute a SELECT MAX of the sequence's column
    				Statement stmt3 = con.createStatement();

    				// A SERIAL sequence is named <table>_<column>_seq. The table and column names are
    				// concatenated into the SQL as is.
    				String column = seq.substring(table.length() + 1, seq.length() - "_seq".length());
    				ResultSet rs3 = stmt3.executeQuery("select coalesce(max(" + column + "), 0) from " + table);

    				rs3.next();

    				long maxId = rs3.getLong(1);
    				stmt3.close();
    				
    				//  Max is 0 if the table is empty, if so set it to 1
    				if (maxId == 0) {
    					// With a highest id of 5 the sequence restarts at 6, whatever rows were
    					// deleted below it. An empty table restarts at 2, the same as a table whose
    					// highest id is 1.
    					maxId = 1;
    				}

    				Statement stmt4 = con.createStatement();

    				String query = "alter sequence " + seq + " restart " + (maxId + 1);
					stmt4.execute(query);
					stmt4.close();
    				
    				
    				break; 					
				}
			}			
		}
		
    	} finally {
    		// Always released, whether or not every statement succeeds.
    		con.close();
    	}
    }  
}
