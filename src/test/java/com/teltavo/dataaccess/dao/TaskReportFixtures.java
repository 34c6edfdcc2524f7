package com.teltavo.dataaccess.dao;

import com.teltavo.testutil.TestDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Plain SQL for the task and report tests: rows of other areas (assets, task instances) and counts.
 */
final class TaskReportFixtures {

    private TaskReportFixtures() {}

    /** Runs one statement; a query or a RETURNING clause gives the first integer. */
    static Integer sql(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement()) {
            if (statement.execute(sql)) {
                try (ResultSet rs = statement.getResultSet()) {
                    return rs.next() ? rs.getInt(1) : null;
                }
            }
            return null;
        }
    }

    static Integer asset(String primarySymbol) throws SQLException {
        return sql("INSERT INTO asset (primary_symbol, asset_type_id) SELECT '" + primarySymbol
                + "', asset_type_id FROM asset_type WHERE name = 'SIMPLE' RETURNING asset_id");
    }

    static Integer taskInstance(Integer taskId) throws SQLException {
        return sql("INSERT INTO task_instance (task_id, task_instance_status_id, start_date_time) SELECT " + taskId
                + ", task_instance_status_id, clock_timestamp() FROM task_instance_status WHERE name = 'RUNNING'"
                + " RETURNING task_instance_id");
    }
}
