/*
 * Runs MultiAttributeImporterProfiler against the test database with a generated input file and
 * stdout captured. The test seeds market data, then puts the database settings into the static
 * config of AbstractAttributeImporterProfiler. It overrides getFilePath to return the generated
 * file. After the run it checks the fifty printed durations, the fifty recorded task instances,
 * the stored value, and that non-daemon threads return to their starting count.
 */
package com.teltavo.datapump.importer.flatfile.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.PumpDatabase;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.task.TaskType;
import com.teltavo.testutil.StdOut;
import com.teltavo.testutil.TestDatabase;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.MapConfiguration;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MultiAttributeImporterProfiler, with the settings its main loads from db.allmodels.properties and its input file
 * at a temporary path: fifty MULTI imports, each recorded as a task instance, with their timings printed.
 */
public class MultiAttributeImporterProfilerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMultiImportRunsFiftyTimesAndIsRecorded() throws Exception {
        LocalDate day = new LocalDate(2005, 11, 3);
        IDataController dc = PumpDatabase.reset();
        PumpDatabase.marketData(dc, day, "STOCK0001", "STOCK0002");
        // These four keys replace what main would load from db.allmodels.properties. The field
        // they go into is static, so it must be set before run.
        Map<String, Object> settings = new HashMap<>();
        settings.put("dbUrl", TestDatabase.URL);
        settings.put("dbUser", TestDatabase.USER);
        settings.put("dbPass", TestDatabase.PASS);
        settings.put("dbDriver", TestDatabase.DRIVER);
        AbstractAttributeImporterProfiler.config = new MapConfiguration(settings);
        // A MULTI file with header rows ATTRIBUTE, NAME Beta and UNIT Number, then a blank line
        // and data rows. NOPE is an id with no market data, while STOCK0001 has some.
        String input = PumpDatabase.file(folder.getRoot(), "multiAttributeGeneratedFile.csv",
                ",ATTRIBUTE\nNAME,Beta\nUNIT,Number\n\nSTOCK0001,1.1\nNOPE,0.9\n");
        MultiAttributeImporterProfiler profiler = new MultiAttributeImporterProfiler() {
            @Override
            protected String getFilePath() {
                return input;
            }
        };

        // Baseline count, taken before the profiler starts any thread.
        long threads = nonDaemonThreads();

        String printed = StdOut.capture(profiler::run);

        // n occurrences of "Duration: " inside the text split it into n+1 pieces, so 50 timings
        // give 51 pieces.
        assertEquals(50, printed.split("Duration: ").length - 1);
        assertEquals(50, dc.getTaskInstances("profiling_task", TaskType.IMPORT_ATTRIBUTE_DATA, null).size());
        // The column named Beta is stored as teltavo.Beta, with 1.1 for STOCK0001.
        assertEquals(1.1, (Double) dc.getAttribute("teltavo.Beta", day).get(AssetFactory.getSimpleAsset("STOCK0001")), 0.0);
        // the fifty results writers keep no thread once their saves are done, so the program can end
        for (int i = 0; i < 50 && nonDaemonThreads() > threads; i++) {
            // Polls for at most 50 × 100 ms = 5 seconds while extra non-daemon threads remain.
            Thread.sleep(100);
        }
        assertTrue(nonDaemonThreads() <= threads);
    }

    private static long nonDaemonThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !t.isDaemon()).count();
    }
}
