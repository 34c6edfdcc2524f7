package com.teltavo.dataaccess.util;

import com.teltavo.db.commons.mybatis.SqlMapClient;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang3.tuple.Pair;

public final class ConnectionUtil {

    private ConnectionUtil() {
        // for a utility class
    }

    /**
     * Returns the client's current connection, or a new one if there is none.
     * The boolean is true when the caller must close the connection itself.
     */
    public static Pair<Connection, Boolean> getConnectionPair(SqlMapClient client) throws SQLException {
        Connection conn = null;
        boolean mustCloseManually = false;

        // A current connection belongs to the client, so the caller must not close it. Only a
        // newly opened one is flagged for closing.
        conn = client.getCurrentConnection();
        if (conn == null) {
            conn = client.getConnection();
            mustCloseManually = true;
        }

        return Pair.of(conn, mustCloseManually);
    }

}
