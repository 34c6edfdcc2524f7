/*
 * Builds RMMRunner chains over a freshly reset database and checks the start and end dates that
 * validation writes into the flat-file export parameters. It also checks the validation messages
 * and progress ticks that validation records. One test saves a base model on three dates and a
 * custom model on the first, then compares the export window for each history style. The other
 * feeds date combinations that validation refuses and checks that execute returns false with the
 * expected error and that no process launcher was made. The helper runner builds the parameters
 * and the chain, run also validates it, and exportDates reads the window back.
 */
package com.teltavo.rmm.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.exporter.flatfile.command.FlatFileExportParameters;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;
import com.teltavo.rmm.chain.RMMRunner;
import com.teltavo.testutil.TestDatabase;

import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The history styles through the run's date rules: the dates RMMRunner's validation gives the
 * export for fullHistory, catchUp and dateRange, and dates that the rules refuse stopping the run
 * before the engine.
 */
public class RMMRunDateRulesTest {

    /**
     * Three dates of one month: the base model is saved on all of them and the custom model only
     * on D1.
     */
    private static final LocalDate D1 = new LocalDate(2013, 7, 1);
    private static final LocalDate D2 = new LocalDate(2013, 7, 2);
    private static final LocalDate D3 = new LocalDate(2013, 7, 19);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportDatesFollowTheHistoryStyle() throws Exception {
        IDataController db = RMMFixtures.resetDatabase();
        // Saving the base model on D1, D2 and D3 gives it a history from D1 to D3, which is the
        // window fullHistory exports.
        for (LocalDate date : new LocalDate[] {D1, D2, D3}) {
            RMMFixtures.saveModel(db, "BASE", date, 0.0004);
        }
        // The custom model exists only on D1, so catchUp starts the day after it, on D2.
        RMMFixtures.saveModel(db, "CUSTOM", D1, 0.0004);

        // the base model's whole history
        assertArrayEquals(new LocalDate[] {D1, D3}, exportDates(run("fullHistory", null, null, "CUSTOM")));
        // from the day after the custom model's last date to the base model's last
        assertArrayEquals(new LocalDate[] {D1.plusDays(1), D3}, exportDates(run("catchUp", null, null, "CUSTOM")));
        // a model never made is caught up from the base model's start
        RMMCommandContext context = new RMMCommandContext();
        // runner is used here instead of run because the test needs the context that validate
        // fills with the INFO message.
        RMMRunner catchUpNew = runner("catchUp", null, null, "NEW");
        catchUpNew.validate(context);
        assertArrayEquals(new LocalDate[] {D1, D3}, exportDates(catchUpNew));
        assertTrue(messages(context, EventPriority.INFO).contains("Risk model \"NEW\" is marked as \"Catchup\", but it has never been generated."
                + " Generating as a \"Full History\" model."));
        // the run's own dates; progress ticks for the 17 days from D2 to D3: two weeks of 5 days and 3 more
        context = new RMMCommandContext();
        RMMRunner dateRange = runner("dateRange", D2, D3, "CUSTOM");
        dateRange.validate(context);
        assertArrayEquals(new LocalDate[] {D2, D3}, exportDates(dateRange));
        // The tick count is read from the context under RMMRunner.ADDITIONAL_PROGRESS_TICKS, where
        // validate stored it.
        assertEquals(Integer.valueOf(13), context.get(RMMRunner.ADDITIONAL_PROGRESS_TICKS));
    }

    @Test
    public void datesTheRulesRefuseStopTheRunBeforeTheEngine() throws Exception {
        // The returned controller is not needed: the empty database alone leaves catchUp without a
        // base model to derive a start from.
        RMMFixtures.resetDatabase();
        // dates given with fullHistory; a base model without dates to catch up to; an end before the start
        String[][] cases = {
                {"fullHistory", "2013-07-01", "2013-07-05", "Cannot specify both full history and a date range."},
                {"catchUp", null, null, "Unable to determine start date for export of risk model \"CUSTOM\" based on base risk model and this risk model."},
                {"dateRange", "2013-07-05", "2013-07-01", "Start date cannot be after end date."}};
        for (String[] c : cases) {
            // Null cells become null dates, so the parameters carry no explicit range for those
            // cases.
            RMMRunner runner = runner(c[0], c[1] == null ? null : new LocalDate(c[1]), c[2] == null ? null : new LocalDate(c[2]), "CUSTOM");
            RMMCommandContext context = new RMMCommandContext();

            // execute is called without a separate validate; the VALIDATION errors checked next
            // show that it validates the chain itself.
            assertFalse(c[0], runner.execute(context));

            List<String> errors = messages(context, EventPriority.ERROR);
            assertTrue(errors.toString(), errors.contains(c[3]));
            // A null launcher on the first command, the run step, shows that the engine was never
            // prepared.
            assertNull(((RMMRunCommand) runner.getCommands().get(0)).getProcessLauncher());
        }
    }

    /**
     * Validates against a throwaway context, for checks that only look at the export dates.
     */
    private RMMRunner run(String historyStyle, LocalDate start, LocalDate end, String model) throws Exception {
        RMMRunner runner = runner(historyStyle, start, end, model);
        runner.validate(new RMMCommandContext());
        return runner;
    }

    /**
     * Each runner gets a fresh temporary folder as its flat-file path, so runs within one test
     * never share output.
     */
    private RMMRunner runner(String historyStyle, LocalDate start, LocalDate end, String model) throws Exception {
        BaseRMMCommandParameters params = RMMFixtures.params(historyStyle, start, end, "Size");
        params.setCustomRiskModelName(model);
        params.setFlatfilePath(tmp.newFolder().getPath());
        return new RMMRunner(new TaskInstance(new Task("Custom", TaskType.RISK_MODEL_MACHINE), new DateTime()), params,
                TestDatabase.dataSourceProperties(), null, EventRetentionStrategy.RETAIN);
    }

    /**
     * Collects the messages of VALIDATION events at one priority, in the order the context returns
     * them.
     */
    private static List<String> messages(RMMCommandContext context, EventPriority priority) {
        return context.getEventsByTypeAndPriority(EventType.VALIDATION, priority).stream().map(Event::getMessage).collect(Collectors.toList());
    }

    /**
     * Pairs the export parameters' start and end dates so that a whole window compares with one
     * assertArrayEquals.
     */
    private static LocalDate[] exportDates(RMMRunner runner) {
        FlatFileExportParameters export = runner.getExportParameters();
        return new LocalDate[] {export.getStartDate(), export.getEndDate()};
    }
}
