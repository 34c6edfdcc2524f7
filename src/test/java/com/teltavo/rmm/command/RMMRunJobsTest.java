/*
 * Exercises the commands RMMRunner chains at positions 0, 1 and 2: the engine run, the diagnostics
 * report and the flat-file export. The first test runs the whole chain with a licence location set
 * as a system property and checks that the single error names the refused feature, that nothing
 * was launched and that no report was written. The other tests reset the database and drive one
 * command each. They run the run command's preProcess, launch, persist and postProcess in that
 * order, run the report command on results saved by hand, and run the export command after the
 * runner's validation has set its dates.
 */
package com.teltavo.rmm.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.teltavo.command.ICommand;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;
import com.teltavo.rmm.chain.RMMRunner;
import com.teltavo.testutil.TestDatabase;
import com.teltavo.utils.license.LicenseManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The risk model machine run: from RMMRunner's start it ends at the refused licence; behind the
 * check the engine stand-in is launched and its results saved as task instance results in
 * PostgreSQL, the diagnostics CSV is written from saved results, and the model is exported as flat
 * files, each step as RMMRunner chains it.
 */
public class RMMRunJobsTest {

    // Monday to Friday: five business days
    private static final LocalDate MONDAY = new LocalDate(2013, 7, 1);
    /**
     * MONDAY to FRIDAY is the run's date range in every test, and their day-of-week numbers, 1 and
     * 5, also scale the values saved in the diagnostics test.
     */
    private static final LocalDate FRIDAY = new LocalDate(2013, 7, 5);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects the events passed to the observer callback, so a test can look for the engine's
     * progress messages.
     */
    private final List<Event<Void>> observed = new ArrayList<Event<Void>>();

    @After
    public void clearLicenceLocation() {
        // The property is global to the JVM, so clearing it keeps the licence setting from
        // reaching later tests.
        System.clearProperty(LicenseManager.AX_LIC_FILE);
    }

    @Test
    public void runFromRMMRunnerStopsAtTheRefusedLicenceAndLaunchesNothing() throws Exception {
        // Points the licence manager at a location from which, as the assertions below expect, the
        // feature checkout fails.
        System.setProperty(LicenseManager.AX_LIC_FILE, "27000@licencehost");
        BaseRMMCommandParameters params = RMMFixtures.params("dateRange", MONDAY, FRIDAY, "Size", "Value");
        // The report folder starts empty, so its file count at the end shows whether the report
        // step wrote anything.
        params.setReportPath(tmp.newFolder("reports").getPath());
        RMMRunner runner = new RMMRunner(new TaskInstance(new Task("Custom", TaskType.RISK_MODEL_MACHINE), new DateTime()), params,
                TestDatabase.dataSourceProperties(), observed::add, EventRetentionStrategy.RETAIN);
        RMMCommandContext context = new RMMCommandContext();

        // as TaskCommander.runRiskModelMachine runs it
        runner.validate(context);
        // execute returns false because the run step cannot check out its feature.
        assertFalse(runner.execute(context));

        List<Event<Void>> errors = context.getEventsByPriority(EventPriority.ERROR);
        // Exactly one error is recorded: the licence failure, with no follow-on errors from the
        // report or export steps.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().startsWith(
                "An error occurred generating risk model CUSTOM - Unable to checkout feature RMM_TASK_BASE - "));
        RMMRunCommand run = (RMMRunCommand) runner.getCommands().get(0);
        // The launcher was made but never launched, so the refusal came before the engine started.
        assertFalse(run.getProcessLauncher().isLaunched());
        assertEquals(0, new File(params.getReportPath()).list().length);
    }

    @Test
    public void engineResultsAreSavedAsTaskInstanceResults() throws Exception {
        IDataController db = RMMFixtures.resetDatabase();
        // A saved task instance is needed because persist writes the results under it.
        TaskInstance instance = RMMFixtures.savedInstance(db);
        // install sets up the engine in a temporary folder, and the observer receives the engine's
        // progress events.
        RMMRunCommand run = RMMFixtures.runCommand(RMMFixtures.install(tmp.newFolder()), instance,
                RMMFixtures.params("dateRange", MONDAY, FRIDAY, "Size", "Value"), observed::add);
        RMMCommandContext context = new RMMCommandContext();

        // what process() does behind the licence check, between preProcess and persist
        assertTrue(run.preProcess(context));
        // launchAndWait blocks until the engine process ends, so persist then reads complete
        // output.
        run.getProcessLauncher().launchAndWait();
        assertTrue(run.getProcessLauncher().isSuccess());
        assertTrue(run.persist(context));
        run.postProcess(context);

        Map<LocalDate, ?> factorCounts = db.getTaskInstanceResultSummaryData(instance, null, null, "Factor Count", -1);
        // There is one Factor Count per business day from Monday to Friday, and Friday's is 2, one
        // for each named factor.
        assertEquals(5, factorCounts.size());
        assertEquals(2.0, ((Number) factorCounts.get(FRIDAY)).doubleValue(), 0.0);
        // the summary's mean volatility is the mean of the two factors' saved volatilities
        double size = ((Number) db.getTaskInstanceResultEntityData(instance, FRIDAY, FRIDAY, "Size", "Volatility", -1).get(FRIDAY)).doubleValue();
        double value = ((Number) db.getTaskInstanceResultEntityData(instance, FRIDAY, FRIDAY, "Value", "Volatility", -1).get(FRIDAY)).doubleValue();
        Object mean = db.getTaskInstanceResultSummaryData(instance, FRIDAY, FRIDAY, "Mean of Factor Volatilities", -1).get(FRIDAY);
        assertEquals((size + value) / 2, ((Number) mean).doubleValue(), 1e-9);
        // the engine reported its progress to the run
        assertTrue(observed.stream().anyMatch(e -> e.getMessage().contains("Estimated CUSTOM for 2013-07-05")));
    }

    @Test
    public void diagnosticsCsvIsWrittenFromTheSavedResults() throws Exception {
        IDataController db = RMMFixtures.resetDatabase();
        TaskInstance instance = RMMFixtures.savedInstance(db);
        for (LocalDate date : new LocalDate[] {MONDAY, FRIDAY}) {
            // getDayOfWeek gives 1 for Monday and 5 for Friday, so Monday saves a mean of 0.1 and
            // a Size value of 0.2, and Friday saves 0.5 and 1.0.
            double day = date.getDayOfWeek();
            // Only Size gets entity data, so the CSV has a single entity column.
            db.saveTaskInstanceResultSummaryData(instance, ImmutableSet.of(new PeriodSummaryData(new PeriodSummaryDataKey(date),
                    ImmutableMap.<String, Object>of("Factor Count", 2.0, "Mean of Factor Volatilities", 0.1 * day))));
            db.saveTaskInstanceResultEntityData(instance, ImmutableSet.of(new PeriodEntityData(new PeriodEntityDataKey("Size", date),
                    ImmutableMap.<String, Object>of("Volatility", 0.2 * day))));
        }
        BaseRMMCommandParameters params = RMMFixtures.params("dateRange", MONDAY, FRIDAY, "Size", "Value");
        params.setReportPath(tmp.getRoot().getPath());
        // the report step as RMMRunner makes it, from the task's name: it reads the task's latest instance
        ICommand<Void> report = new RMMRunner(new TaskInstance(new Task("Custom", TaskType.RISK_MODEL_MACHINE), null), params,
                TestDatabase.dataSourceProperties(), null, EventRetentionStrategy.RETAIN).getCommands().get(1);

        // The report command runs on its own, without the run step, so the only data it sees is
        // what was saved above.
        assertTrue(report.execute(new RMMCommandContext()));

        List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "CUSTOM-diagnostics-all-dates.csv").toPath());
        // The four lines are the header, the Average row, and one row per date with data, Monday
        // and Friday.
        assertEquals(4, lines.size());
        assertEquals("\"Date\",\"Factor Count\",\"Mean of Factor Volatilities\",\"Size Volatility\"", lines.get(0));
        // Monday 1, Friday 5: (0.1 + 0.5) / 2, (0.2 + 1.0) / 2
        String[] average = lines.get(1).replace("\"", "").split(",");
        assertEquals("Average", average[0]);
        // Column 1 holds Factor Count, and columns 2 and 3 hold the averaged volatilities.
        assertEquals(0.3, Double.parseDouble(average[2]), 1e-12);
        assertEquals(0.6, Double.parseDouble(average[3]), 1e-12);
        // Friday's row comes last, after Monday's, and carries the values saved for day 5.
        assertEquals("\"2013-07-05\",\"2.0\",\"0.5\",\"1.0\"", lines.get(3));
    }

    @Test
    public void cancelledReportStepFailsAndWritesNoReport() throws Exception {
        IDataController db = RMMFixtures.resetDatabase();
        TaskInstance instance = RMMFixtures.savedInstance(db);
        db.saveTaskInstanceResultSummaryData(instance, ImmutableSet.of(new PeriodSummaryData(new PeriodSummaryDataKey(MONDAY),
                ImmutableMap.<String, Object>of("Factor Count", 2.0))));
        BaseRMMCommandParameters params = RMMFixtures.params("dateRange", MONDAY, FRIDAY, "Size");
        params.setReportPath(tmp.getRoot().getPath());
        ICommand<Void> report = new RMMRunner(new TaskInstance(new Task("Custom", TaskType.RISK_MODEL_MACHINE), null), params,
                TestDatabase.dataSourceProperties(), null, EventRetentionStrategy.RETAIN).getCommands().get(1);

        // Cancelling before execute makes the step fail, and the empty folder shows that no
        // partial file was left behind.
        report.cancel();

        assertFalse(report.execute(new RMMCommandContext()));
        assertEquals(0, tmp.getRoot().list().length);
    }

    @Test
    public void customModelIsExportedAsFlatFiles() throws Exception {
        IDataController db = RMMFixtures.resetDatabase();
        // Two dates inside the range, each of which is exported to its own set of five files.
        RMMFixtures.saveModel(db, "CUSTOM", MONDAY, 0.0004);
        RMMFixtures.saveModel(db, "CUSTOM", FRIDAY, 0.002);
        BaseRMMCommandParameters params = RMMFixtures.params("dateRange", MONDAY, FRIDAY, "Size");
        params.setFlatfilePath(tmp.newFolder("flat").getPath());
        RMMCommandContext context = new RMMCommandContext();
        RMMRunner runner = new RMMRunner(RMMFixtures.savedInstance(db), params, TestDatabase.dataSourceProperties(), null, EventRetentionStrategy.RETAIN);
        // the chain's validation sets the export dates from the run's dates
        runner.validate(context);

        // Only the export command runs, at index 2 of the chain, and it relies on the dates that
        // validate just set.
        assertTrue(runner.getCommands().get(2).execute(context));

        String[] files = new File(params.getFlatfilePath()).list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("CUSTOM.20130701.cov", "CUSTOM.20130701.exp", "CUSTOM.20130701.isc", "CUSTOM.20130701.ret", "CUSTOM.20130701.rsk",
                "CUSTOM.20130705.cov", "CUSTOM.20130705.exp", "CUSTOM.20130705.isc", "CUSTOM.20130705.ret", "CUSTOM.20130705.rsk"), Arrays.asList(files));
        // Friday's variance 0.002, written times 10000
        List<String> cov = Files.readAllLines(new File(params.getFlatfilePath(), "CUSTOM.20130705.cov").toPath());
        // The last line of the covariance file is the Size-Size entry, in the form name|value.
        assertEquals("Size|20", cov.get(cov.size() - 1));
    }
}
