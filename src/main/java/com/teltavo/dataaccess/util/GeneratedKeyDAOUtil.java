package com.teltavo.dataaccess.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class GeneratedKeyDAOUtil {
	/**
	 * Driver names are matched exactly against the names reported by connection metadata.
	 */
	private static final List<String> POSTGRESQL_DRIVERS = new ArrayList<String>(2);
	private static final List<String> MYSQL_DRIVERS      = new ArrayList<String>(1);
	private static final List<String> SQLSERVER_DRIVERS  = new ArrayList<String>(1);
	
	static {
		POSTGRESQL_DRIVERS.add("org.postgresql.Driver");
		POSTGRESQL_DRIVERS.add("PostgreSQL Native Driver");

		MYSQL_DRIVERS.add("com.mysql.jdbc.Driver");
		
		SQLSERVER_DRIVERS.add("Microsoft SQL Server JDBC Driver 3.0");
		SQLSERVER_DRIVERS.add("Microsoft JDBC Driver 4.0 for SQL Server");
	}
	
    /** Not instantiable. */
    protected GeneratedKeyDAOUtil() {
    	throw new UnsupportedOperationException("GeneratedKeyDAOUtil is a utility class and should not be instantiated.");
    }
    
    /**
     * <p>Gets the last identity value generated, on the connection for a table that 
     * contains an identity column (the table must have an identity column).
     * 
     * Only PostgreSQL (using currval and the naming convention of the id sequence object)
     * and SQL Server (using @@IDENTITY) drivers are supported.
     * 
     * @param connection the database connection
     * @param tableName the name of the table
     * 
     * @return the id that was last generated
     */
    public static int getLastId(Connection connection, String tableName) throws SQLException {
    	// Stays 0 if the query returns no row.
    	int lastId = 0;
    	PreparedStatement ps = null;
        ResultSet rs = null;

    	String driverName = connection.getMetaData().getDriverName();		
		if(POSTGRESQL_DRIVERS.contains(driverName)) {
	        try {
	            // Assumes the sequence name is table_table_id_seq, so table "foo" reads
	            // foo_foo_id_seq. currval only works if this session has already drawn from that
	            // sequence.
	            ps = connection.prepareStatement("select currval('" + tableName + "_" + tableName + "_id_seq')");
	            rs = ps.executeQuery();
	            while(rs.next()) {
	                lastId = rs.getInt(1);
	            }
	        } finally {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
	        }
		}
		else if(SQLSERVER_DRIVERS.contains(driverName)) {
	        try {
	            // @@IDENTITY is the last identity made on this connection, for any table.
	            // tableName is not used.
	            ps = connection.prepareStatement("select @@IDENTITY");
	            rs = ps.executeQuery();
	            while(rs.next()) {
	                lastId = rs.getInt(1);
	            }
	        } finally {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
	        }
		}
		else if(MYSQL_DRIVERS.contains(driverName)) {
			// MySQL drivers are recognised but rejected, the same as unknown drivers.
			throw new UnsupportedOperationException("Error, unsupported driver name encountered - "+connection.getMetaData().getDriverName());
		}
		else {
			throw new UnsupportedOperationException("Error, unsupported driver name encountered - "+driverName);
		}

        return lastId;
    }
}
