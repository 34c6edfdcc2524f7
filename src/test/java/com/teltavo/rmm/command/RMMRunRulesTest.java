/*
 * Drives RMMRunCommand directly, bypassing the licence check that the full chain performs, to test
 * two of its rules. One test sets the keep-files system property to three values in turn and
 * checks the files preProcess writes to the temporary folder and whether the folder survives
 * postProcess. The other launches the installed engine with a factor list it rejects and checks
 * the exit code and the single error event. The property is cleared after each test.
 */
package com.teltavo.rmm.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;
import com.teltavo.testutil.TestDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the run behind the licence check: its temporary folder kept or deleted per
 * KeepRMMFiles, and an engine failure surfaced as an error event.
 */
public class RMMRunRulesTest {

    private static final LocalDate MONDAY = new LocalDate(2013, 7, 1);
    private static final LocalDate FRIDAY = new LocalDate(2013, 7, 5);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One unsaved instance is shared by both tests, since neither of them persists results.
     */
    private final TaskInstance instance = new TaskInstance(new Task("Custom", TaskType.RISK_MODEL_MACHINE), new DateTime());

    @After
    public void clearKeepRMMFiles() {
        System.clearProperty(RMMRunCommand.ENV_KEEP_RMM_FILES);
    }

    @Test
    public void temporaryFolderIsKeptOnlyForKeepRMMFilesTrueOrOne() throws Exception {
        // With no the folder must be deleted, while TRUE in capitals and 1 keep it.
        for (String keep : new String[] {"no", "TRUE", "1"}) {
            System.setProperty(RMMRunCommand.ENV_KEEP_RMM_FILES, keep);
            RMMRunCommand run = new RMMRunCommand("RMMRunCommand", instance, RMMFixtures.params("dateRange", MONDAY, FRIDAY, "Size"),
                    TestDatabase.dataSourceProperties(), null);
            RMMCommandContext context = new RMMCommandContext();
            assertTrue(run.preProcess(context));
            File folder = new File(run.getTempDirName());
            String[] files = folder.list();
            Arrays.sort(files);
            // preProcess writes two property files named after the task Custom, one of them for
            // the database.
            assertEquals(Arrays.asList("Custom.properties", "Custom_db.properties"), Arrays.asList(files));

            run.postProcess(context);

            // The folder exists afterwards exactly when keep is not no.
            assertEquals(keep, !keep.equals("no"), folder.exists());
            // Kept folders are removed by hand so they don't pile up across loop passes.
            FileUtils.deleteDirectory(folder);
        }
    }

    @Test
    public void engineFailureIsSurfacedAsAnErrorEvent() throws Exception {
        // the engine refuses a factor named twice, which the run's validation lets through
        RMMRunCommand run = RMMFixtures.runCommand(RMMFixtures.install(tmp.getRoot()), instance,
                RMMFixtures.params("dateRange", MONDAY, FRIDAY, "Size", "Size"), null);
        RMMCommandContext context = new RMMCommandContext();
        assertTrue(run.preProcess(context));

        // Waits for the engine to exit, here with code 1.
        run.getProcessLauncher().launchAndWait();

        assertFalse(run.getProcessLauncher().isSuccess());
        assertEquals(1, run.getProcessLauncher().getExitCode());
        // The errors are read from the command's own events rather than from the context.
        List<Event<Void>> errors = run.getEventsByPriority(EventPriority.ERROR);
        assertEquals(1, errors.size());
        // the engine's line "RMMExceptionMessageForDialogBox:<message>" without its prefix
        assertEquals("A factor is named twice: Size, Size", errors.get(0).getMessage());
        // postProcess is still called after the failure, completing the same sequence as a
        // successful run.
        run.postProcess(context);
    }
}
