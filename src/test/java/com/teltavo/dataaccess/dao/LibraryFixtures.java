package com.teltavo.dataaccess.dao;

import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.joda.time.LocalDate;

/**
 * Rows of other areas that the tests of the data-access library refer to: assets, tasks and task instances written
 * with plain SQL, data tables and columns made through their DAOs.
 */
final class LibraryFixtures {

    private LibraryFixtures() {}

    /** Runs one statement; a statement with a RETURNING clause gives the returned integer. */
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

    /** The date in the first column of the first row of a query, or null. */
    static LocalDate date(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            return rs.next() && rs.getDate(1) != null ? LocalDate.fromDateFields(rs.getDate(1)) : null;
        }
    }

    static Integer asset(String primarySymbol) throws SQLException {
        return sql("INSERT INTO asset (primary_symbol, asset_type_id) SELECT '" + primarySymbol
                + "', asset_type_id FROM asset_type WHERE name = 'SIMPLE' RETURNING asset_id");
    }

    static Integer task(String name, String typeName, String username) throws SQLException {
        return sql("INSERT INTO task (name, task_type_id, username) SELECT '" + name + "', task_type_id, '" + username
                + "' FROM task_type WHERE name = '" + typeName + "' RETURNING task_id");
    }

    static Integer taskInstance(Integer taskId) throws SQLException {
        return sql("INSERT INTO task_instance (task_id, task_instance_status_id, start_date_time) SELECT " + taskId
                + ", task_instance_status_id, clock_timestamp() FROM task_instance_status WHERE name = 'RUNNING'"
                + " RETURNING task_instance_id");
    }

    /** A data table of the type, with its display name as table name; gives the table name. */
    static String dataTable(Injector injector, DataTableType type, String displayName) throws SQLException {
        DataTableDirectoryDTO table = new DataTableDirectoryDTO();
        table.setDataTableTypeName(type.name());
        table.setTableDisplayName(displayName);
        return injector.getInstance(DataTableDirectoryDAO.class).saveOrUpdate(table).getTableName();
    }

    /** A column of the data table; gives the column as the directory holds it. */
    static DataColumnDirectoryDTO dataColumn(Injector injector, String tableDisplayName, String displayName,
            String unitTypeName) throws SQLException {
        DataColumnDirectoryDTO column = new DataColumnDirectoryDTO();
        column.setDataTableDisplayName(tableDisplayName);
        column.setColumnDisplayName(displayName);
        column.setUnitTypeName(unitTypeName);
        column.setEncryptionTypeName("None");
        DataColumnDirectoryDAO dao = injector.getInstance(DataColumnDirectoryDAO.class);
        dao.saveOrUpdate(column);
        return dao.findByColumnDisplayName(displayName);
    }
}
