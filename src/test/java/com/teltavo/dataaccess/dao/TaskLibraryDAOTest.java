/*
 * Covers three stores around tasks. Dependencies link a task to the tasks that run after it. Run
 * info holds a preferred node and an optional schedule for each task name and type. Composite
 * asset results keep values in named data columns of a results table that has ten level columns.
 * Each test resets the schema and gets its DAOs from a fresh injector. The composite tests first
 * create the results table, register it in the table directory, define its two numeric columns and
 * create a task instance, so each result row has a table, column, asset and instance to refer to.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.TaskDependenciesDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultCompositeAssetDataColumnDTO;
import com.teltavo.dataaccess.dto.TaskRunInfoDTO;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Task dependencies, task run info and composite asset results of task instances against PostgreSQL.
 */
public class TaskLibraryDAOTest {

    /**
     * Single date for every composite result, so lookups bounded by DAY to DAY match all of them.
     */
    private static final LocalDate DAY = new LocalDate(2020, 6, 30);
    /**
     * Results table that the test creates itself; its name begins with tir like the run-time
     * result tables.
     */
    private static final String RESULTS = "tir_comp_asset_data_t";

    private Injector injector;
    private TaskDependenciesDAO dependenciesDAO;
    private TaskRunInfoDAO runInfoDAO;
    private TaskInstanceResultCompositeAssetDataColumnDAO compositeDAO;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        dependenciesDAO = injector.getInstance(TaskDependenciesDAO.class);
        runInfoDAO = injector.getInstance(TaskRunInfoDAO.class);
        compositeDAO = injector.getInstance(TaskInstanceResultCompositeAssetDataColumnDAO.class);
    }

    /**
     * Builds run info with a fixed type and node; a null schedule means unscheduled, and
     * findAllScheduled counts only the other entries.
     */
    private static TaskRunInfoDTO runInfo(String taskName, String schedule) {
        TaskRunInfoDTO runInfo = new TaskRunInfoDTO();
        runInfo.setTaskName(taskName);
        runInfo.setTypeName("RISK_ANALYSIS");
        runInfo.setPreferredNodeName("node1");
        runInfo.setSchedule(schedule);
        return runInfo;
    }

    @Test
    public void dependenciesAreStoredFoundReplacedAndDeleted() throws Exception {
        // Each dependency pairs a first task name and type with a following task name and type.
        TaskDependenciesDTO importThenRisk = new TaskDependenciesDTO("import", "IMPORT_ATTRIBUTE_DATA", "risk", "RISK_ANALYSIS");
        TaskDependenciesDTO importThenReport = new TaskDependenciesDTO("import", "IMPORT_ATTRIBUTE_DATA", "report", "REPORT");
        // The repeated third entry adds no row, so two remain after insertAll.
        dependenciesDAO.insertAll(ImmutableList.of(importThenRisk, importThenReport, importThenRisk));
        assertEquals(2, dependenciesDAO.findAll().size());
        assertEquals(importThenRisk, dependenciesDAO.findById(importThenRisk.toKey()));
        // Looking up by the first task's name and type returns both followers; with a type that
        // does not match, nothing is returned.
        assertEquals(2, dependenciesDAO.findPostRunTasks("import", "IMPORT_ATTRIBUTE_DATA").size());
        // findAllByNameList matches on the following task's name.
        assertEquals(ImmutableList.of(importThenReport), dependenciesDAO.findAllByNameList(ImmutableList.of("report")));
        assertTrue(dependenciesDAO.findPostRunTasks("import", "REPORT").isEmpty());

        TaskDependenciesDTO importThenPa =
                new TaskDependenciesDTO("import", "IMPORT_ATTRIBUTE_DATA", "pa", "PERFORMANCE_ATTRIBUTION_FACTOR");
        // replaceAll drops the two earlier entries and keeps only the given one.
        dependenciesDAO.replaceAll(ImmutableList.of(importThenPa));
        assertEquals(ImmutableList.of(importThenPa), dependenciesDAO.findAll());

        // With the last entry gone, deleting by the first task's name and type finds nothing and
        // reports zero.
        assertEquals(1, dependenciesDAO.delete(importThenPa.toKey()));
        assertNull(dependenciesDAO.findById(importThenPa.toKey()));
        assertEquals(0, dependenciesDAO.deleteTaskDependencies("import", "IMPORT_ATTRIBUTE_DATA"));
    }

    @Test
    public void runInfoIsStoredFoundUpdatedAndDeletedByNameAndTaskId() throws Exception {
        // taskExists checks type as well as name: the same name with another type is reported as
        // missing.
        Integer taskId = LibraryFixtures.task("daily", "RISK_ANALYSIS", "alice");
        assertTrue(runInfoDAO.taskExists("daily", "RISK_ANALYSIS"));
        assertFalse(runInfoDAO.taskExists("daily", "REPORT"));

        // The daily entry matches the existing task, and findById with that task's id returns it.
        runInfoDAO.saveOrUpdate(runInfo("daily", null));
        // weekly has no task row and is still stored, since findAll counts two entries later.
        runInfoDAO.saveOrUpdate(runInfo("weekly", "0 0 * * 1"));
        assertEquals("node1", runInfoDAO.findByTaskNameAndType("daily", "RISK_ANALYSIS").getPreferredNodeName());
        assertEquals("daily", runInfoDAO.findById(taskId).getTaskName());
        assertEquals(1, runInfoDAO.findAllScheduled().size());
        // Names without run info, such as monthly, are left out of the result.
        assertEquals(2, runInfoDAO.findAllByNameList(ImmutableSet.of("daily", "weekly", "monthly")).size());

        // the same task name and type is updated
        runInfoDAO.saveOrUpdate(runInfo("daily", "0 6 * * *"));
        assertEquals(2, runInfoDAO.findAll().size());
        assertEquals(2, runInfoDAO.findAllScheduled().size());

        // Delete by task id removes daily; weekly is removed by name and type instead.
        assertEquals(1, runInfoDAO.delete(taskId));
        assertNull(runInfoDAO.findByTaskNameAndType("daily", "RISK_ANALYSIS"));
        assertEquals(1, runInfoDAO.deleteByTaskNameAndType("weekly", "RISK_ANALYSIS"));
        assertTrue(runInfoDAO.findAll().isEmpty());
    }

    /**
     * A composite asset results table with the columns Total Return and Weight. The table directory DAO makes no table
     * of this type, so the table and its directory row are written here.
     */
    private Integer compositeResultsOfOneTaskInstance() throws Exception {
        // Appends ten columns, level1 to level10, each varchar(255), after the key columns.
        StringBuilder levels = new StringBuilder();
        for (int level = 1; level <= 10; level++) {
            levels.append(", level").append(level).append(" varchar(255)");
        }
        // Results reference the asset table, so the asset must exist before any insert.
        LibraryFixtures.sql("CREATE TABLE " + RESULTS + " (task_inst_id integer NOT NULL, asset_id integer NOT NULL"
                + " REFERENCES asset, dt date NOT NULL" + levels + ")");
        // The insert-select looks up the type id by enum name, so the directory row gets the
        // composite asset result type.
        LibraryFixtures.sql("INSERT INTO data_table_directory (table_name, table_display_name, data_table_type_id) SELECT '"
                + RESULTS + "', '" + RESULTS + "', data_table_type_id FROM data_table_type WHERE name = '"
                + DataTableType.TASK_INSTANCE_RESULT_COMPOSITE_ASSET.name() + "'");
        // Registers two NUMBER data columns by display name; the DAO reads and writes values
        // through these names.
        LibraryFixtures.dataColumn(injector, RESULTS, "Total Return", "NUMBER");
        LibraryFixtures.dataColumn(injector, RESULTS, "Weight", "NUMBER");
        LibraryFixtures.asset("IBM");
        // Returns the id of a new instance of a fresh daily task.
        return LibraryFixtures.taskInstance(LibraryFixtures.task("daily", "RISK_ANALYSIS", "alice"));
    }

    /**
     * Builds a result for the single asset on DAY with only level1 set. The value may be null when
     * only the level map is needed as a filter.
     */
    private static TaskInstanceResultCompositeAssetDataColumnDTO<Double> result(Integer taskInstanceId, String column,
            String level1, Double value) {
        TaskInstanceResultCompositeAssetDataColumnDTO<Double> dto = new TaskInstanceResultCompositeAssetDataColumnDTO<Double>();
        dto.setTaskInstanceId(taskInstanceId);
        dto.setDataColumnDisplayName(column);
        dto.setPrimarySymbol("IBM");
        dto.setDate(DAY);
        dto.setLevel1(level1);
        dto.setValue(value);
        return dto;
    }

    @Test
    public void compositeResultsAreStoredFoundUpdatedAndDeleted() throws Exception {
        Integer taskInstanceId = compositeResultsOfOneTaskInstance();
        // Level map for level1 Tech, used as a filter; the value plays no part.
        Map<String, String> tech = result(taskInstanceId, "Total Return", "Tech", null).getLevelNamesAsMap();

        // The first save inserts the row, which is then found by column, instance, date range,
        // symbol and levels.
        compositeDAO.saveOrUpdate(result(taskInstanceId, "Total Return", "Tech", 1.5));
        List<TaskInstanceResultCompositeAssetDataColumnDTO<?>> found =
                compositeDAO.findColumnByKey("Total Return", taskInstanceId, DAY, DAY, "IBM", tech);
        assertEquals(1, found.size());
        assertEquals(1.5, found.get(0).getValue());
        // Reading also fills the asset type of the symbol, which is SIMPLE here.
        assertEquals("SIMPLE", found.get(0).getAssetType());

        // the same key is updated
        compositeDAO.saveOrUpdate(result(taskInstanceId, "Total Return", "Tech", 2.5));
        assertEquals(2.5, compositeDAO.findColumnByKey("Total Return", taskInstanceId, null, null, "IBM", tech).get(0).getValue());
        // A different level1 value finds nothing, so the level columns are part of the key.
        assertTrue(compositeDAO.findColumnByKey("Total Return", taskInstanceId, DAY, DAY, "IBM",
                result(taskInstanceId, "Total Return", "Energy", null).getLevelNamesAsMap()).isEmpty());

        // one row with both columns under another level
        compositeDAO.insertMultipleColumns(ImmutableList.<TaskInstanceResultCompositeAssetDataColumnDTO<?>>of(
                result(taskInstanceId, "Total Return", "Energy", 0.5), result(taskInstanceId, "Weight", "Energy", 0.25)));
        // With null filters, all rows of the instance come back grouped by column: Total Return
        // has the Tech and Energy rows, Weight only the Energy row.
        Map<String, List<TaskInstanceResultCompositeAssetDataColumnDTO<?>>> columns =
                compositeDAO.findMultipleColumnsByKey(RESULTS, null, taskInstanceId, null, null, null, null);
        assertEquals(2, columns.get("Total Return").size());
        assertEquals(1, columns.get("Weight").size());
        assertEquals("Energy", columns.get("Weight").get(0).getLevel1());
        // The earliest and latest dates over the listed tables are both DAY, since every row uses
        // it.
        assertEquals(ImmutableMap.of("mindate", DAY, "maxdate", DAY),
                compositeDAO.findLatestAndEarliestDates(taskInstanceId, ImmutableList.of(RESULTS)));

        // delete with the Tech levels removes that row, and deleteForSymbols removes the remaining
        // Energy row, leaving nothing.
        assertEquals(1, compositeDAO.delete(RESULTS, taskInstanceId, DAY, DAY, "IBM", tech));
        assertEquals(1, compositeDAO.deleteForSymbols(RESULTS, taskInstanceId, null, null, ImmutableList.of("IBM")));
        assertTrue(compositeDAO.findMultipleColumnsByKey(RESULTS, null, taskInstanceId, null, null, null, null).isEmpty());
    }

    @Test
    public void compositeResultsAreCopiedToAnotherTaskInstance() throws Exception {
        Integer taskInstanceId = compositeResultsOfOneTaskInstance();
        // Batch form takes a list of rows, each row being its own list of column values; here one
        // row holds both columns.
        compositeDAO.insertMultipleColumnsBatch(ImmutableList.<List<TaskInstanceResultCompositeAssetDataColumnDTO<?>>>of(
                ImmutableList.<TaskInstanceResultCompositeAssetDataColumnDTO<?>>of(
                        result(taskInstanceId, "Total Return", "Tech", 1.0), result(taskInstanceId, "Weight", "Tech", 0.5))));
        Integer copyId = LibraryFixtures.taskInstance(LibraryFixtures.task("daily copy", "RISK_ANALYSIS", "alice"));

        // Copies the source instance's rows within the date range to the other instance id and
        // reports one row; the copy keeps the Weight value 0.5.
        assertEquals(1, compositeDAO.copy(RESULTS, taskInstanceId, DAY, DAY, copyId));
        List<TaskInstanceResultCompositeAssetDataColumnDTO<?>> copied =
                compositeDAO.findColumnByKey("Weight", copyId, null, null, null, null);
        assertEquals(1, copied.size());
        assertEquals(0.5, copied.get(0).getValue());
    }
}
