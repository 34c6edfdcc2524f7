/*
 * Tests the command-line program end to end against a reset test database. setUp adds the database
 * user, saves two stocks' prices, writes a settings file and two task files, and sets the licence
 * location. Each test then calls runMain with option lists such as -s settings plus -a, -i, -l,
 * -r, -R, -e, -d or -v. It checks the exit code, the captured standard output or error, and the
 * task instances read back through the data controller. Options that end the JVM run in a child
 * process started with the same java binary and class path.
 */
package com.teltavo.taskcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.VendorFiles;
import com.teltavo.datapump.importer.result.TeltavoDataImportResult;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.taskcommander.component.TaskFinder;
import com.teltavo.testutil.StdOut;
import com.teltavo.testutil.TestDatabase;
import com.teltavo.utils.ConfigurationUtils;
import com.teltavo.utils.license.LicenseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TaskCommander started as a user starts it: its main logic (runMain, whose exit code main hands to
 * System.exit) with a settings file for the test database, or a child JVM where the program itself
 * exits. The database holds the two stocks' market prices on three month ends and the user the
 * program works as. The licence stand-in refuses every feature.
 */
public class TaskCommanderTest {

    /**
     * Three month ends used as price dates; they match the monthly window of the RA task file,
     * 2010-12-31 to 2011-02-28.
     */
    private static final LocalDate[] DAYS = {new LocalDate(2010, 12, 31), new LocalDate(2011, 1, 31), new LocalDate(2011, 2, 28)};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * dc reads back what the program stored, and the strings are paths of files written in setUp.
     */
    private IDataController dc;
    private String settings;
    private String scoreTask;
    private String raTask;

    @Before
    public void setUp() throws Exception {
        // Starting from an empty schema keeps task names and instances from other tests out of the
        // counts.
        TestDatabase.resetSchema();
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement()) {
            // TaskCommander's data controller works as the database user
            statement.execute("INSERT INTO app_user (username) VALUES ('" + TestDatabase.USER + "')");
        }
        // The test's own data controller uses the same database as the one the program builds from
        // the settings file.
        dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), TestDatabase.USER, TestDatabase.PASS);
        for (LocalDate day : DAYS) {
            Attribute<Double> price = Attribute.getDoubleInstance("market.Price", "Price", day, UnitType.NUMBER);
            price.put(AssetFactory.getSimpleAsset("STOCK0001"), 10.0);
            price.put(AssetFactory.getSimpleAsset("STOCK0002"), 20.0);
            dc.saveAttribute(price);
        }
        // The settings file carries the same connection values the test uses and is passed to
        // every run with -s.
        settings = file("servers.properties", "dbUrl=" + TestDatabase.URL, "dbUser=" + TestDatabase.USER,
                "dbPass=" + TestDatabase.PASS, "dbDriver=" + TestDatabase.DRIVER);
        // NOPE is not among the saved assets, and the import later stores only the two known
        // stocks, which is why the size is 2.
        String scores = file("score_20101231.csv", "STOCK0001,1.5", "STOCK0002,2.5", "NOPE,3.5");
        scoreTask = file("score.properties", "taskName=Demo score", "taskType=IMPORT_ATTRIBUTE_DATA", "importFileType=single",
                "dataName=Score", "unitType=Number", "filePaths=" + scores, "reportPath=" + folder.newFolder("reports"));
        // The risk analysis settings name the price attribute saved above for trading days, prices
        // and returns.
        raTask = file("ra.properties", "taskName=Demo RA", "taskType=RISK_ANALYSIS", "startDate=2010-12-31", "endDate=2011-02-28",
                "samplingFrequency=MONTHLY", "tradingDayElementType=attribute", "tradingDayElementId=market.Price",
                "portfolioName=P", "priceAttributeName=market.Price", "returnsAttributeName=market.Price", "baseCurrencyCode=USD",
                "riskModelName=M", "mainFactorClassificationSchemeName=M.Common Factors");
        // The licence location is set last, after the database work, and cleared after each test.
        System.setProperty(LicenseManager.AX_LIC_FILE, "27000@licencehost");
    }

    @After
    public void clearLicenceLocation() {
        System.clearProperty(LicenseManager.AX_LIC_FILE);
    }

    @Test
    public void importedTasksAreListedAndRunAndTheirInstancesRecorded() throws Exception {
        // -a with -i imports a task file, and both imports succeed with exit code 0.
        assertEquals(0, run("-s", settings, "-a", "-i", scoreTask));
        assertEquals(0, run("-s", settings, "-a", "-i", raTask));
        // names padded to 30 characters, a tab, then the type
        assertEquals(Arrays.asList("Demo RA" + spaces(23) + "\t, RISK_ANALYSIS"), lines(out("-s", settings, "-l", "-t", "RISK_ANALYSIS")));

        // The score attribute is stored with the user's name as prefix, on the date from the file
        // name, 2010-12-31.
        assertEquals(0, run("-s", settings, "-r", "Demo score"));
        Attribute<?> score = dc.getAttribute(TestDatabase.USER + ".Score", DAYS[0]);
        assertEquals(2, score.size());
        assertEquals(2.5, (Double) score.get(AssetFactory.getSimpleAsset("STOCK0002")), 0.0);
        assertEquals(TaskInstanceStatus.SUCCEEDED, latest("Demo score", TaskType.IMPORT_ATTRIBUTE_DATA));

        // the job is built from the stored task, then stops at the refused licence
        final List<String> refusals = new ArrayList<String>();
        // The appender records LicenseManager's log messages so the refusal can be counted; it
        // needs no layout because it keeps only the rendered message.
        Logger.getLogger(LicenseManager.class).addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                refusals.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
        // Running the RA task exits with 1 because its licence checkout fails.
        assertEquals(1, run("-s", settings, "-r", "Demo RA"));
        // The appender is detached right after the run, before the assertions, so a failing
        // assertion cannot leave it attached.
        Logger.getLogger(LicenseManager.class).removeAllAppenders();
        assertEquals(1, refusals.size());
        assertTrue(refusals.get(0), refusals.get(0).startsWith("Unable to checkout feature RA_TASK - "));
        assertEquals(TaskInstanceStatus.FAILED, latest("Demo RA", TaskType.RISK_ANALYSIS));
        // its report task is made and, with no report server in the settings, cancelled
        assertEquals(TaskInstanceStatus.CANCELLED, latest("Demo RA_RISK_ANALYSIS_Report", TaskType.REPORT));

        // a task with instances is kept
        assertEquals(1, run("-s", settings, "-d", "Demo score"));
    }

    @Test
    public void vendorDataImportStoresItsResultWithTheInstance() throws Exception {
        LocalDate day = new LocalDate(2011, 3, 31);
        File vendor = folder.newFolder("vendor");
        // Derby's error log goes into the temporary folder rather than the working directory.
        System.setProperty("derby.stream.error.file", new File(folder.getRoot(), "derby.log").getPath());
        // VendorFiles writes the data for one date into one folder, which serves as both the
        // master and the risk model path of the task.
        VendorFiles.write(vendor, day);
        String task = file("vendor.properties", "taskName=Vendor", "taskType=IMPORT_TELTAVO_DATA", "datesToProcess=" + day,
                "riskModelNames=" + VendorFiles.MODEL, "masterDataPath=" + vendor, "riskModelDataPath=" + vendor);
        assertEquals(0, run("-s", settings, "-a", "-i", task));

        assertEquals(0, run("-s", settings, "-r", "Vendor"));
        // The import stored the model on exactly the requested day.
        assertEquals(Collections.singleton(day), dc.getFactorRiskModelDates(VendorFiles.MODEL, null, null));
        TaskInstance instance = dc.getLatest(dc.getTask(new Task("Vendor", "", TaskType.IMPORT_TELTAVO_DATA)));
        assertEquals(TaskInstanceStatus.SUCCEEDED, instance.getStatus());
        String result = dc.getTaskInstanceResult(instance).getResult();
        // The stored result begins with a tag named after the import result class.
        assertTrue(result, result.startsWith("<" + TeltavoDataImportResult.class.getName() + ">"));
    }

    @Test
    public void exportGivesBackTheParametersOfTheImport() throws Exception {
        // read from standard input; a list of two values, a Windows path and a value with commas,
        // both escaped
        String task = "taskName=Monthly\ntaskType=REPORT\ntaskDescription=Two reports\n"
                + "reports=EXECUTIVE_RISK_SUMMARY|PDF,FACTOR_ATTRIBUTION_REPORT|CSV\n"
                + "reportOutputPath=C:\\\\reports\\\\monthly\ncurrencyFormat=#\\,##0.00;-#\\,##0.00\n";
        // Standard input is swapped so that -i - reads the task text, and the finally restores it
        // even if the run fails.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(task.getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals(0, run("-s", settings, "-i", "-"));
        } finally {
            System.setIn(in);
        }
        String exported = new File(folder.getRoot(), "exported.properties").getPath();
        assertEquals(0, run("-s", settings, "-e", "Monthly", "-o", exported));

        // The original text is parsed with the same library, so escaped backslashes and commas
        // compare as loaded values, not raw text.
        PropertiesConfiguration original = new PropertiesConfiguration();
        original.load(new ByteArrayInputStream(task.getBytes(StandardCharsets.UTF_8)));
        PropertiesConfiguration export = new PropertiesConfiguration(exported);
        // The doubled backslashes in the text load as single ones.
        assertEquals("C:\\reports\\monthly", export.getString("reportOutputPath"));
        // Comparing multimaps keeps a list value such as reports as two entries rather than one
        // joined string.
        assertEquals(ConfigurationUtils.convertToMultimap(original).asMap(), ConfigurationUtils.convertToMultimap(export).asMap());

        assertEquals(0, run("-s", settings, "-d", "Monthly"));
        // After its only task is deleted, listing prints the empty-database message.
        assertEquals("No tasks found in database.", out("-s", settings, "-l").trim());
    }

    @Test
    public void runFileRunsEachNamedTaskAndKeepsTheFirstFailure() throws Exception {
        assertEquals(0, run("-s", settings, "-i", scoreTask));
        // a comment, a blank line, an unknown task, a known one (type trimmed and upper-cased), a bad
        // type, three fields
        String runFile = file("tasks.txt", "# month end", "", "Nightly,IMPORT_ATTRIBUTE_DATA", "Demo score , import_attribute_data",
                "Demo score,IMPORT", "Demo score,IMPORT_ATTRIBUTE_DATA,x");

        // Only the fourth line names an existing task with a valid type; the unknown name, the bad
        // type and the extra field each fail, so the result is 1.
        assertEquals(1, run("-s", settings, "-R", runFile));
        // the known task ran once, after the failure
        assertEquals(1, dc.getTaskInstances("Demo score", TaskType.IMPORT_ATTRIBUTE_DATA, null).size());
        assertEquals(TaskInstanceStatus.SUCCEEDED, latest("Demo score", TaskType.IMPORT_ATTRIBUTE_DATA));
    }

    @Test
    public void failuresAreReportedWithAMessageAndExitCodeOne() throws Exception {
        File empty = folder.newFolder("empty");
        // A settings path in an empty folder points at a file that does not exist.
        assertTrue(err(() -> assertEquals(1, run("-s", new File(empty, "servers.properties").getPath(), "-l")))
                .contains("Unable to locate configuration properties file"));
        assertTrue(err(() -> assertEquals(1, run("-s", settings, "-r", "Nightly")))
                .contains("Unable to find task using name 'Nightly'"));
        // Export and delete of an unknown task also fail, without their messages being checked.
        assertEquals(1, run("-s", settings, "-e", "Nightly"));
        assertEquals(1, run("-s", settings, "-d", "Nightly"));

        String typo = file("typo.properties", "taskName=Typo", "taskType=IMPORT_ATTRIBUTE_DATA", "importFileType=single", "dataNam=Score");
        assertTrue(err(() -> assertEquals(1, run("-s", settings, "-a", "-i", typo)))
                .contains("Unrecognized parameter name: 'dataNam' for task type 'IMPORT_ATTRIBUTE_DATA'."));
        // The misspelled key rejects the whole import, so no task header was stored.
        assertNull(new TaskFinder(dc).getTaskHeader("Typo", null));

        // an unknown option, a stray word, an unknown type filter, no action
        assertEquals(1, run("-s", settings, "-q"));
        assertEquals(1, run("-s", settings, "-l", "extra"));
        assertEquals(1, run("-s", settings, "-l", "-t", "BOGUS"));
        assertEquals(1, run("-s", settings));
        // -v with settings returns 0, unlike the bare -s run above it, which names no action.
        assertEquals(0, run("-s", settings, "-v"));
    }

    @Test
    public void anAttributeImportOfNeitherSingleNorMultiFileTypeFails() throws Exception {
        // The import itself succeeds, and the file type is only refused when the task runs.
        assertEquals(0, run("-s", settings, "-i", file("multiple.properties", "taskName=Multiple", "taskType=IMPORT_ATTRIBUTE_DATA", "importFileType=multiple")));
        assertEquals(1, run("-s", settings, "-r", "Multiple"));
        assertEquals(TaskInstanceStatus.FAILED, latest("Multiple", TaskType.IMPORT_ATTRIBUTE_DATA));
    }

    @Test
    public void helpIsPrintedAndTheProgramExitsWithZero() throws Exception {
        // -h ends the JVM from the runner's constructor, so the program runs in its own
        Process process = program("-h").start();
        // The output is read in full before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        assertTrue(output, output.contains("usage: TaskCommander [options]"));
        assertTrue(output, output.contains(" -R,--runfile <arg>      run each task in the file"));
    }

    @Test
    public void programEndsWhenAnErrorEscapesItsRun() throws Exception {
        // the data controller's caches are in use when the import of a task without a type fails
        File output = new File(folder.getRoot(), "output.txt");
        // Output goes to a file rather than a pipe, so waiting needs no concurrent reader.
        Process process = program("-s", settings, "-i", file("notype.properties", "taskName=NoType", "foo=bar"))
                .redirectOutput(output).start();
        try {
            // The timeout bounds the wait, and destroyForcibly in the finally ends a child that
            // hangs.
            assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        } finally {
            process.destroyForcibly();
        }
        // exitValue is read only after waitFor has returned true.
        assertEquals(1, process.exitValue());
        assertTrue(new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).contains("task must have a type"));
    }

    private ProcessBuilder program(String... args) {
        // The child uses the current JVM's java binary and class path, so it runs the same
        // classes.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), TaskCommander.class.getName()));
        command.addAll(Arrays.asList(args));
        // The working directory is the temporary folder, and stderr is merged into stdout so one
        // stream holds all output.
        return new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true);
    }

    private static int run(String... args) {
        // Calling runMain in-process lets many runs share one JVM and one database state.
        return TaskCommander.runMain(args);
    }

    private static String out(final String... args) {
        // Returns what was printed while the run exited with code 0.
        return StdOut.capture(() -> assertEquals(0, run(args)));
    }

    /**
     * The swap is undone in a finally so that an assertion failure inside code cannot leave
     * System.err redirected; the true flag makes the stream flush on each write.
     */
    private static String err(Runnable code) {
        PrintStream original = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            code.run();
        } finally {
            System.setErr(original);
        }
        return buffer.toString();
    }

    /** The lines of TaskCommander's own output, log lines left out. */
    private static List<String> lines(String output) {
        List<String> lines = new ArrayList<String>();
        // Splitting on \R handles both \n and \r\n line ends, and the tab-comma marker is what
        // listing rows carry.
        for (String line : output.split("\\R")) {
            if (line.contains("\t, ")) {
                lines.add(line);
            }
        }
        return lines;
    }

    private TaskInstanceStatus latest(String name, TaskType type) {
        // A Task with an empty description serves as the lookup key, and getLatest gives the
        // newest instance, whose status is returned.
        return dc.getLatest(dc.getTask(new Task(name, "", type))).getStatus();
    }

    private static String spaces(int n) {
        // A new char array holds n \0 characters, each of which is replaced by a space.
        return new String(new char[n]).replace('\0', ' ');
    }

    /**
     * Writes each argument as one UTF-8 line under the temporary root and returns the path for use
     * as an option value.
     */
    private String file(String name, String... lines) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file.getPath();
    }
}
