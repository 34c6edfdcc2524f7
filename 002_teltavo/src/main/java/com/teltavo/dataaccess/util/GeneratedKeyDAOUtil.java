package com.teltavo.dataaccess.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for DAO helpers for ID generation.
 */
public final class GeneratedKeyDAOUtil {
    /**
     * Driver names must equal DatabaseMetaData.getDriverName() exactly. Any other name makes
     * getLastId throw.
     */
    private static final List<String> POSTGRESQL_DRIVERS = new ArrayList<String>(2);
    private static final List<String> MYSQL_DRIVERS = new ArrayList<String>(1);
    private static final List<String> SQLSERVER_DRIVERS = new ArrayList<String>(1);

    static {
        POSTGRESQL_DRIVERS.add("org.postgresql.Driver");
        POSTGRESQL_DRIVERS.add("PostgreSQL Native Driver");
        MYSQL_DRIVERS.add("com.mysql.jdbc.Driver");
        SQLSERVER_DRIVERS.add("Microsoft SQL Server JDBC Driver 3.0");
        SQLSERVER_DRIVERS.add("Microsoft JDBC Driver 4.2 for SQL Server");
    }

    private GeneratedKeyDAOUtil() {
        // for a utility class
    }

    /**
     * Key generation is:
     * 
     * PostgreSQL: insert the row, be within the same connection, and run:
     * select currval('table_name_table_name_id_seq')
     * 
     * SQL Server: select @@IDENTITY
     * 
     * @param connection the connection the row was inserted with
     * @param tableName the table the row was inserted into
     * @return the last generated ID reported by the database
     * @throws SQLException
     */
    public static int getLastId(Connection connection, String tableName) throws SQLException {
        int lastId = 0;
        final String driverName = connection.getMetaData().getDriverName();

        if (POSTGRESQL_DRIVERS.contains(driverName)) {
            // The sequence is assumed to be named table_table_id_seq, e.g. "asset" gives
            // asset_asset_id_seq. currval is per session, so this needs the inserting connection.
            try (PreparedStatement ps = connection.prepareStatement("select currval('" + tableName + "_" + tableName + "_id_seq')")) {
                try (ResultSet rs = ps.executeQuery()) {
                    // lastId stays 0 when no row comes back. If several rows come back, the last
                    // one wins.
                    while (rs.next()) {
                        lastId = rs.getInt(1);
                    }
                }
            }
        } else if (SQLSERVER_DRIVERS.contains(driverName)) {
            // @@IDENTITY is the session's last identity value for any table, so tableName plays no
            // part here.
            try (PreparedStatement ps = connection.prepareStatement("select @@IDENTITY")) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        lastId = rs.getInt(1);
                    }
                }
            }
        } else {
            throw new UnsupportedOperationException("Error, unsupported driver name encountered - " + driverName);
        } 

        return lastId;
    }

}
