/*
 * Each test resets the schema, opens a database controller as "tester" and saves assets A and B,
 * then saves a task and task instance of one job type. It runs that job over the in-memory data
 * with a results writer bound to the instance and the database controller, and reads January's
 * values back from the task-instance result tables. The job reads only from `data` and the writer
 * writes only to `db`, so input and output never share a controller. The last test gives the task
 * a name long enough that saving the period scheme fails, and checks that no period is then
 * recorded as saved.
 */
package com.teltavo.attribution.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltavo.attribution.AttributionData;
import com.teltavo.attribution.factorbased.FactorPAResultsWriter;
import com.teltavo.attribution.returnsbased.ReturnsPAResultsWriter;
import com.teltavo.attribution.riskanalysis.RiskAnalysisResultsWriter;
import com.teltavo.command.CommandContext;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;
import com.teltavo.testutil.TestDatabase;
import com.teltavo.timeseries.TSParameters;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * The database writers of the three jobs: each job runs on the in-memory data of
 * {@link AttributionData} behind the licence check and writes its results as task instance results
 * through the controller over the test database, where they are read back.
 */
public class AttributionResultsDatabaseTest {

    /**
     * Every read passes this day as both start and end, so each query returns a map with at most
     * the January entry.
     */
    private static final LocalDate JANUARY = AttributionData.DAYS[0];

    /**
     * The jobs' input; JUnit 4 builds a fresh test instance for each test, so no test sees
     * another's in-memory data.
     */
    private final InMemoryDataController data = AttributionData.create();
    /**
     * The output controller, opened anew in setUp after the schema reset.
     */
    private IDataController db;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so tasks and results from earlier tests are gone before this test
        // saves its own.
        TestDatabase.resetSchema();
        db = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), "tester", "tester");
        // A and B go into the database so the asset-level results the writers store can be read
        // back by those assets.
        db.saveAsset(AttributionData.A);
        db.saveAsset(AttributionData.B);
    }

    @Test
    public void riskAnalysisResultsAreSavedAsSummaryAndFactorData() {
        // The task and instance are saved before the job runs, so the writer stores its results
        // against an instance the database already holds.
        TaskInstance instance = savedInstance(TaskType.RISK_ANALYSIS);

        // processJob runs the whole job in one call; by the time it returns, the writer has pushed
        // every period's results to `db`.
        new RAJob("ra", AttributionData.tsParameters(), AttributionData.raParameters(), data, new RiskAnalysisResultsWriter(instance, db))
                .processJob(new CommandContext<Void>());

        // see AttributionJobsTest: 160²·0.04 + 400²·(0.3² + 0.2²); active exposure −160
        assertEquals(21824, january(db.getTaskInstanceResultSummaryData(instance, JANUARY, JANUARY, "Active Predicted Variance", 10)), 1e-9);
        assertEquals(-160, january(db.getTaskInstanceResultEntityData(instance, JANUARY, JANUARY, "Market", "Active Factor Exposures", 10)), 1e-9);
    }

    @Test
    public void factorPAResultsAreSavedAsSummaryEntityAndAssetData() {
        TaskInstance instance = savedInstance(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR);

        new FactorPAJob("fpa", AttributionData.tsParameters(), AttributionData.factorPAParameters(), data, new FactorPAResultsWriter(instance, db))
                .processJob(new CommandContext<Void>());

        // −160·5 %; the active return 52 − 100; A's portfolio holding
        assertEquals(-8, january(db.getTaskInstanceResultEntityData(instance, JANUARY, JANUARY, "Market", "entityContribution", 10)), 1e-9);
        // A summary value is read by statistic name alone, while an entity value also needs the
        // entity, here the factor "Market".
        assertEquals(-48, january(db.getTaskInstanceResultSummaryData(instance, JANUARY, JANUARY, "totalActiveReturns", 10)), 1e-9);
        // Asset data is read by the asset object rather than by a name string.
        assertEquals(600, january(db.getTaskInstanceResultAssetData(instance, JANUARY, JANUARY, AttributionData.A, "portfolioWeight")), 1e-9);
    }

    @Test
    public void returnsPAResultsAreSavedAsSummaryEntityAndAssetData() {
        TaskInstance instance = savedInstance(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS);

        new ReturnsPAJob("rpa", AttributionData.tsParameters(), AttributionData.returnsPAParameters(), data, new ReturnsPAResultsWriter(instance, db))
                .processJob(new CommandContext<Void>());

        // see AttributionJobsTest: (0.4 − 0)·(0 − 10 %), 0.4·(−2 %); the active return 5.2 % − 10 %
        assertEquals(-0.04, january(db.getTaskInstanceResultEntityData(instance, JANUARY, JANUARY, "S2", "allocationEffect-Sector", 10)), 1e-12);
        // B's interaction effect is an asset-level value, while the allocation effect above is
        // read for the sector entity "S2".
        assertEquals(-0.008, january(db.getTaskInstanceResultAssetData(instance, JANUARY, JANUARY, AttributionData.B, "interactionEffect")), 1e-12);
        // The fractions here are checked to 1e-12, tighter than the dollar values of the other
        // tests.
        assertEquals(0.1, january(db.getTaskInstanceResultSummaryData(instance, JANUARY, JANUARY, "totalBenchmarkReturns", 10)), 1e-12);
    }

    @Test
    public void returnsPAPeriodsWhoseSchemeIsNotSavedAreNotMarkedSaved() {
        // a task name of 220 characters fits the task table; the scheme name, 44 longer, exceeds 255
        Task task = new Task("Attribution".repeat(20), TaskType.PERFORMANCE_ATTRIBUTION_RETURNS);
        db.saveTask(task);
        TaskInstance instance = new TaskInstance(task, new DateTime(2011, 3, 1, 0, 0));
        db.saveTaskInstance(instance);
        // The parameters are kept in a variable because the job records on them the latest day
        // whose period results were saved, which the assertion then reads.
        TSParameters tsParams = AttributionData.tsParameters();

        new ReturnsPAJob("rpa", tsParams, AttributionData.returnsPAParameters(), data, new ReturnsPAResultsWriter(instance, db))
                .processJob(new CommandContext<Void>());

        // Null means no period was marked saved, because the scheme of each period could not be
        // stored.
        assertNull(tsParams.getLatestDayWithSavedPeriodResults());
    }

    /**
     * Saves a short-named task of the given type and an instance of it, both of which the writers
     * need in the database before results can go in.
     */
    private TaskInstance savedInstance(TaskType type) {
        Task task = new Task("Attribution", type);
        db.saveTask(task);
        TaskInstance instance = new TaskInstance(task, new DateTime(2011, 3, 1, 0, 0));
        db.saveTaskInstance(instance);
        return instance;
    }

    /**
     * The maps' value type is a wildcard, so the value is read as a Number; a missing January
     * entry gives null and the unboxing throws, which fails the test.
     */
    private static double january(Map<LocalDate, ?> values) {
        return ((Number) values.get(JANUARY)).doubleValue();
    }
}
