/*
 * Runs the risk analysis, factor attribution and returns attribution jobs on the AttributionData
 * set. Each job's results writer writes into a temporary folder under a prefix, and the lines,
 * value and cell helpers read the files back. Numeric tests call processJob and check period
 * results. One test points the writers at a directory that does not exist and checks that no day
 * is recorded as saved. The last test sets a licence location and calls execute, which must throw,
 * record one error event and write nothing. JUnit creates a new instance per test, so each test
 * gets its own data controller and folder.
 */
package com.teltavo.attribution.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.attribution.AttributionData;
import com.teltavo.attribution.factorbased.FactorPAResultsFileWriter;
import com.teltavo.attribution.returnsbased.ReturnsPAResultsFileWriter;
import com.teltavo.attribution.riskanalysis.RiskAnalysisResultsFileWriter;
import com.teltavo.command.CommandContext;
import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.utils.license.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three jobs over the two months of {@link AttributionData}, run behind the licence check as
 * executeAbstract runs them (processJob), results written to CSV files, one per period; and the
 * same jobs started from their start, where the licence is refused. Portfolio weights are A 0.6,
 * B 0.4 of 1000 USD, the benchmark is all A: active holdings A −400, B +400.
 */
public class AttributionJobsTest {

    /**
     * The rule gives each test an empty directory and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Field initialisers run once per test instance, so every test starts from freshly saved data.
     */
    private final InMemoryDataController dc = AttributionData.create();
    private final TaskInstance instance = new TaskInstance(new Task("Attribution", TaskType.RISK_ANALYSIS), new DateTime(0));

    @After
    public void clearLicenceLocation() {
        // System properties are global to the JVM. Clearing it stops the licence location set in
        // the last test from reaching other tests.
        System.clearProperty(LicenseManager.AX_LIC_FILE);
    }

    @Test
    public void riskAnalysisWritesActiveRiskAndReturnsPerPeriod() throws IOException {
        TSParameters tsParams = AttributionData.tsParameters();
        // tsParams is kept so the test can read what the job records in it after the run.
        RAJob job = new RAJob("ra", tsParams, AttributionData.raParameters(), dc, new RiskAnalysisResultsFileWriter(instance, prefix("ra")));

        assertTrue(job.processJob(new CommandContext<Void>()));

        // Result files are named by the prefix, an underscore and the period's start day, so this
        // file holds the first period.
        List<String> january = lines("ra_20101231.csv");
        // active exposure −400·1.2 + 400·0.8 = −160: 160²·0.04 + 400²·(0.3² + 0.2²) = 1024 + 20800
        assertEquals(21824, value(january, "\"Active Predicted Variance\""), 1e-9);
        // 600·10 % + 400·(−2 %) − 1000·10 %, of which the factor's −160·5 %
        assertEquals(-48, value(january, "\"Active Period Returns\""), 1e-9);
        // −160 · 5 % = −8.
        assertEquals(-8, value(january, "\"Active Period Factor Returns\""), 1e-9);
        // the portfolio's 52 is all the factor's (600·1.2 + 400·0.8)·5 %; the active specific return is −48 less −8
        assertEquals(0, value(january, "\"Period Specific Returns\""), 1e-9);
        // −48 − (−8) = −40.
        assertEquals(-40, value(january, "\"Active Period Specific Returns\""), 1e-9);
        // 600·(−5 %) + 400·5 % − 1000·(−5 %)
        assertEquals(40, value(lines("ra_20110131.csv"), "\"Active Period Returns\""), 1e-9);
        // After both periods are saved, the latest day recorded is the end of the second period,
        // not its start.
        assertEquals(AttributionData.DAYS[2], tsParams.getLatestDayWithSavedPeriodResults());
    }

    @Test
    public void factorPAWritesFactorAndSpecificContributionsPerPeriod() throws IOException {
        FactorPAJob job = new FactorPAJob("fpa", AttributionData.tsParameters(), AttributionData.factorPAParameters(), dc,
                new FactorPAResultsFileWriter(instance, prefix("fpa")));

        assertTrue(job.processJob(new CommandContext<Void>()));

        List<String> january = lines("fpa_20101231.csv");
        // active exposure −160 times the factor's 5 %; the rest of the active −48 is specific
        assertEquals(-8, cell(january, "Entity", "Market", "entityContribution"), 1e-9);
        assertEquals(-40, cell(january, "Entity", "Specific", "entityContribution"), 1e-9);
        // −8 + (−40) = −48.
        assertEquals(-48, cell(january, "Entity", "Total", "entityContribution"), 1e-9);
        List<String> february = lines("fpa_20110131.csv");
        // −160·(−2 %); 40 − 3.2
        assertEquals(3.2, cell(february, "Entity", "Market", "entityContribution"), 1e-9);
        assertEquals(36.8, cell(february, "Entity", "Specific", "entityContribution"), 1e-9);
    }

    @Test
    public void returnsPAWritesAllocationSelectionAndInteractionPerSector() throws IOException {
        ReturnsPAJob job = new ReturnsPAJob("rpa", AttributionData.tsParameters(), AttributionData.returnsPAParameters(), dc,
                new ReturnsPAResultsFileWriter(instance, prefix("rpa")));

        assertTrue(job.processJob(new CommandContext<Void>()));

        // January, S1 {A}, S2 {B}: the benchmark holds no S2 (return taken as 0) and returns 10 %.
        List<String> january = lines("rpa_20101231.csv");
        // (0.4 − 0)·(0 − 10 %)
        assertEquals(-0.04, cell(january, "Entity", "\"S2\"", "allocationEffect-Sector"), 1e-12);
        assertEquals(0, cell(january, "Entity", "\"S2\"", "selectionEffect"), 1e-12);
        // (0.4 − 0)·(−2 % − 0)
        assertEquals(-0.008, cell(january, "Entity", "\"S2\"", "interactionEffect"), 1e-12);
        // S1 is A in both portfolio and benchmark, each at 10 %, so (0.6 − 1)·0 + 1·0 + (0.6 −
        // 1)·0 = 0.
        assertEquals(0, cell(january, "Entity", "\"S1\"", "totalEffect"), 1e-12);
        // all effects add up to the active return 5.2 % − 10 %
        assertEquals(-0.048, cell(january, "Entity", "\"All\"", "totalEffect"), 1e-12);

        // February, S1 {A, B}: B's (5 % − (−5 %)) return over the sector's benchmark, weight 0.4 − 0
        List<String> february = lines("rpa_20110131.csv");
        // In the second period S1 holds all of both portfolio and benchmark, so its weights are
        // equal and allocation is 0.
        assertEquals(0, cell(february, "Entity", "\"S1\"", "allocationEffect-Sector"), 1e-12);
        assertEquals(0.04, cell(february, "Entity", "\"S1\"", "selectionEffect"), 1e-12);
        assertEquals(0, cell(february, "Entity", "\"S1\"", "interactionEffect"), 1e-12);
        // A's return equals the benchmark's, so B's asset row carries the sector's whole selection
        // effect.
        assertEquals(0.04, cell(february, "Asset", "\"B\"", "selectionEffect"), 1e-12);
    }

    @Test
    public void periodsWhoseFileCannotBeWrittenAreNotMarkedSaved() {
        TSParameters tsParams = AttributionData.tsParameters();
        // The "missing" subdirectory is never created, so every write fails.
        List<AbstractJob> jobs = Arrays.<AbstractJob> asList(
                new RAJob("ra", tsParams, AttributionData.raParameters(), dc, new RiskAnalysisResultsFileWriter(instance, prefix("missing/ra"))),
                new FactorPAJob("fpa", tsParams, AttributionData.factorPAParameters(), dc, new FactorPAResultsFileWriter(instance, prefix("missing/fpa"))),
                new ReturnsPAJob("rpa", tsParams, AttributionData.returnsPAParameters(), dc, new ReturnsPAResultsFileWriter(instance, prefix("missing/rpa"))));

        for (AbstractJob job : jobs) {
            // processJob still returns true after the failed writes.
            assertTrue(job.processJob(new CommandContext<Void>()));
            // All three jobs share tsParams, so null after each job means none of them recorded a
            // saved day.
            assertNull(job.getName(), tsParams.getLatestDayWithSavedPeriodResults());
        }
    }

    @Test
    public void jobsStartedFromTheirStartStopAtTheRefusedLicence() {
        System.setProperty(LicenseManager.AX_LIC_FILE, "27000@licencehost");
        TSParameters tsParams = AttributionData.tsParameters();
        List<AbstractJob> jobs = Arrays.<AbstractJob> asList(
                new RAJob("ra", tsParams, AttributionData.raParameters(), dc, new RiskAnalysisResultsFileWriter(instance, prefix("ra"))),
                new FactorPAJob("fpa", tsParams, AttributionData.factorPAParameters(), dc, new FactorPAResultsFileWriter(instance, prefix("fpa"))),
                new ReturnsPAJob("rpa", tsParams, AttributionData.returnsPAParameters(), dc, new ReturnsPAResultsFileWriter(instance, prefix("rpa"))));
        // Expected features by job index: the two attribution jobs check out the same feature.
        List<String> features = Arrays.asList(LicenseManager.RA_TASK, LicenseManager.PA_TASK, LicenseManager.PA_TASK);

        for (int i = 0; i < jobs.size(); i++) {
            // A new context per job keeps the error count to that job's events only.
            CommandContext<Void> context = new CommandContext<Void>();
            try {
                jobs.get(i).execute(context);
                fail(features.get(i) + " was checked out");
            } catch (IllegalArgumentException e) {
                // The exception message is also the message of the single error event checked
                // next.
                assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to checkout feature " + features.get(i) + " - "));
                List<Event<Void>> errors = context.getEventsByPriority(EventPriority.ERROR);
                assertEquals(1, errors.size());
                assertEquals(e.getMessage(), errors.get(0).getMessage());
            }
        }
        // The empty folder shows that no job wrote a file before it failed.
        assertEquals(0, folder.getRoot().list().length);
        assertNull(tsParams.getLatestDayWithSavedPeriodResults());
    }

    private String prefix(String name) {
        // The writers add the period suffix to this path.
        return new File(folder.getRoot(), name).getPath();
    }

    private List<String> lines(String file) throws IOException {
        // Files.readAllLines decodes the file as UTF-8.
        return Files.readAllLines(new File(folder.getRoot(), file).toPath());
    }

    /** The value of a "name,value" line. */
    private static double value(List<String> lines, String name) {
        for (String line : lines) {
            // The name includes any quotes as written, and the trailing comma stops a longer name
            // with the same start from matching.
            if (line.startsWith(name + ",")) {
                return Double.parseDouble(line.substring(name.length() + 1));
            }
        }
        // Throwing AssertionError fails the test and names the missing entry.
        throw new AssertionError(name + " not written");
    }

    /** The cell of a row in the table whose header line starts with the header's name. */
    private static double cell(List<String> lines, String header, String row, String column) {
        List<String> columns = null;
        for (String line : lines) {
            // Each header line replaces the columns, so a row is read against the most recent
            // header above it. Rows before the first header are skipped.
            if (line.startsWith(header + ",")) {
                columns = Arrays.asList(line.split(","));
            } else if (columns != null && line.startsWith(row + ",")) {
                // If the column is absent, indexOf gives −1 and the index lookup throws instead of
                // returning a value.
                return Double.parseDouble(line.split(",")[columns.indexOf(column)]);
            }
        }
        // This is reached when no header line came before the row, or the row is absent.
        throw new AssertionError(row + " not written under " + header);
    }
}
