/*
 * Checks the controller's per-period result storage for a single task instance. Summary values are
 * keyed by period date, entity values by entity name and date, and asset values by asset symbol
 * and date. Setup resets the schema and saves a task and one RUNNING instance, which every save
 * and read then refers to. Reads can be limited by a date range and a row count. Results are
 * checked by flattening them into a map from a date-based key to their value map, and by counting
 * rows over the tables the table directory lists.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodAssetDataKey;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.testutil.TestDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Task instance results per period (summary, entity and asset data) in the run-time tir_* tables against
 * PostgreSQL.
 */
public class TaskInstanceResultDataDAOTest {

    private static final String USER = "alice";
    private static final LocalDate JAN = new LocalDate(2020, 1, 31);
    private static final LocalDate FEB = new LocalDate(2020, 2, 28);
    /**
     * Row-count value that lifts the limit; a positive count such as 1 keeps only the latest
     * period rows.
     */
    private static final int ALL_ROWS = IDataControllerTask.ALL_ROWS_VALUE;

    private IDataController dc;
    private TaskInstance run;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), USER, USER);
        dc.saveTask(new Task("nightly", TaskType.RISK_ANALYSIS));
        run = new TaskInstance("nightly", TaskType.RISK_ANALYSIS, new DateTime(2020, 3, 1, 18, 0, 0, 0));
        run.setStatus(TaskInstanceStatus.RUNNING);
        // The instance is saved before any result, since every result save refers to it.
        dc.saveTaskInstance(run);
    }

    /** Values by period date (and entity or symbol) of the read results. */
    private static Map<String, Object> byKey(Collection<?> periods) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (Object period : periods) {
            if (period instanceof PeriodSummaryData) {
                PeriodSummaryData data = (PeriodSummaryData) period;
                values.put(data.getKey().getPeriodDate().toString(), data.getSummaryData());
            } else if (period instanceof PeriodEntityData) {
                PeriodEntityData data = (PeriodEntityData) period;
                values.put(data.getKey().getPeriodDate() + " " + data.getKey().getEntityName(), data.getEntityData());
            } else {
                PeriodAssetData data = (PeriodAssetData) period;
                values.put(data.getKey().getPeriodDate() + " " + data.getKey().getAsset().getSymbol(), data.getAssetData());
            }
        }
        return values;
    }

    /** Rows in all tir_* tables. */
    private static int tirRows() throws SQLException {
        int rows = 0;
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement()) {
            List<String> tables = new ArrayList<String>();
            try (ResultSet rs = statement.executeQuery("SELECT table_name FROM data_table_directory WHERE table_name LIKE 'tir%'")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                try (ResultSet rs = statement.executeQuery("SELECT count(*) FROM " + table)) {
                    rs.next();
                    rows += rs.getInt(1);
                }
            }
        }
        return rows;
    }

    /**
     * Builds a mutable one-entry map; the Object cast at call sites fixes T so the map matches the
     * value type the controller expects.
     */
    private static <T> Map<String, T> values(String name, T value) {
        Map<String, T> values = new HashMap<String, T>();
        values.put(name, value);
        return values;
    }

    @Test
    public void summaryDataIsSavedPerPeriodReplacedAndLimitedToTheLatestRows() throws Exception {
        // Two periods are saved in one call, then JAN is saved again on its own.
        dc.saveTaskInstanceResultSummaryData(run, ImmutableSet.of(
                new PeriodSummaryData(new PeriodSummaryDataKey(JAN), values("totalRisk", (Object) 0.12)),
                new PeriodSummaryData(new PeriodSummaryDataKey(FEB), values("totalRisk", (Object) 0.15))));
        // a second save of a period replaces its row
        dc.saveTaskInstanceResultSummaryData(run, new PeriodSummaryData(new PeriodSummaryDataKey(JAN), values("totalRisk", (Object) 0.11)));

        // JAN reads back the replacement 0.11 while FEB keeps 0.15, so the second save left other
        // periods alone.
        assertEquals(ImmutableMap.of(JAN.toString(), values("totalRisk", 0.11), FEB.toString(), values("totalRisk", 0.15)),
                byKey(dc.getTaskInstanceResultSummaryData(run, null, null, ALL_ROWS)));
        // The range JAN to FEB with a limit of 1 keeps only the later period, FEB.
        assertEquals(ImmutableMap.of(FEB.toString(), values("totalRisk", 0.15)), byKey(dc.getTaskInstanceResultSummaryData(run, JAN, FEB, 1)));
        // Naming one value gives a map from date to that value instead of period objects.
        assertEquals(ImmutableMap.of(JAN, 0.11), dc.getTaskInstanceResultSummaryData(run, JAN, JAN, "totalRisk", ALL_ROWS));
        // A start after the last period with an open end finds nothing.
        assertTrue(dc.getTaskInstanceResultSummaryData(run, FEB.plusDays(1), null, ALL_ROWS).isEmpty());
    }

    @Test
    public void entityDataIsSavedPerEntityAndPeriodAndReadByDateLimit() throws Exception {
        // Three rows: two entities on JAN and one of them again on FEB.
        dc.saveTaskInstanceResultEntityData(run, ImmutableSet.of(
                new PeriodEntityData(new PeriodEntityDataKey("Fund A", JAN), values("risk", (Object) 0.2)),
                new PeriodEntityData(new PeriodEntityDataKey("Fund B", JAN), values("risk", (Object) 0.3)),
                new PeriodEntityData(new PeriodEntityDataKey("Fund A", FEB), values("risk", (Object) 0.25))));

        // Filtering by entity name keeps both dates for that entity and drops the other entity.
        assertEquals(ImmutableMap.of(JAN + " Fund A", values("risk", 0.2), FEB + " Fund A", values("risk", 0.25)),
                byKey(dc.getTaskInstanceResultEntityData(run, null, null, "Fund A", ALL_ROWS)));
        assertEquals(ImmutableMap.of(JAN + " Fund B", values("risk", 0.3)),
                byKey(dc.getTaskInstanceResultEntityData(run, JAN, JAN, "Fund B", ALL_ROWS)));
        // the latest one date up to February
        assertEquals(ImmutableMap.of(FEB + " Fund A", values("risk", 0.25)),
                byKey(dc.getTaskInstanceResultEntityDataWithDateLimit(run, FEB, null, 1)));

        // Deleting the JAN range removes both JAN rows, so reading every entity with a null name
        // leaves only the FEB row.
        dc.deleteTaskInstanceResultEntityData(run, JAN, JAN);
        assertEquals(1, dc.getTaskInstanceResultEntityData(run, null, null, null, ALL_ROWS).size());
    }

    @Test
    public void assetDataIsSavedPerAssetAndPeriodAndGoesWithTheTaskInstance() throws Exception {
        // The asset rows are created first, since results refer to assets by symbol.
        TaskReportFixtures.asset("IBM");
        TaskReportFixtures.asset("MSFT");
        dc.saveTaskInstanceResultAssetData(run, ImmutableSet.of(
                new PeriodAssetData(new PeriodAssetDataKey(new SimpleAsset("IBM"), JAN), values("mctr", (Object) 0.01)),
                new PeriodAssetData(new PeriodAssetDataKey(new SimpleAsset("MSFT"), JAN), values("mctr", (Object) 0.02)),
                new PeriodAssetData(new PeriodAssetDataKey(new SimpleAsset("IBM"), FEB), values("mctr", (Object) 0.03))));

        // Filtering by one asset over JAN to FEB keeps both of its periods and drops the other
        // asset.
        assertEquals(ImmutableMap.of(JAN + " IBM", values("mctr", 0.01), FEB + " IBM", values("mctr", 0.03)),
                byKey(dc.getTaskInstanceResultAssetData(run, JAN, FEB, new SimpleAsset("IBM"))));
        // With a named value and open dates, the result maps each date to that value.
        assertEquals(ImmutableMap.of(JAN, 0.02), dc.getTaskInstanceResultAssetData(run, null, null, new SimpleAsset("MSFT"), "mctr"));

        // deleting the task instance deletes its results in every tir table
        dc.saveTaskInstanceResultSummaryData(run, new PeriodSummaryData(new PeriodSummaryDataKey(JAN), values("totalRisk", (Object) 0.12)));
        // The summary row saved just before means both kinds of result exist when the instance is
        // deleted.
        dc.deleteTaskInstance(run);
        // The directory lists two tir tables, and the row count over them is zero, so deleting the
        // instance emptied each one.
        assertEquals(2, (int) TaskReportFixtures.sql("SELECT count(*) FROM data_table_directory WHERE table_name LIKE 'tir%'"));
        assertEquals(0, tirRows());
    }
}
