/*
 * Runs the report data generator's main with command-line flags into a temporary folder and checks
 * the CSV files it writes. StdOut.capture collects what main prints, and each lambda rethrows
 * main's checked IOException as a RuntimeException. The tests check the count of reports, one file
 * per table of the reporting schema, the ids and portfolio names in parameters.csv, the monthly
 * reports, and how the RA and PA day counts set the row counts.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.reportgenerator.testutil.service.datagen.tables.ReportingDatabaseSchemaFactory;
import com.teltavo.testutil.StdOut;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TeltavoReportDataGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainWritesOneCsvPerReportTableWithReportIdsFromTheStartId() throws Exception {
        // A subfolder of the temporary root, so the file listing below sees only what main wrote.
        final File out = new File(tmp.getRoot(), "reports");
        String printed = StdOut.capture(() -> {
            try {
                // 2 portfolios, 3 assets, 4 benchmarks, and report ids starting at 7.
                TeltavoReportDataGenerator.main(new String[] {"-out", out.getPath(), "-numPort", "2", "-numAsset", "3",
                        "-numBenchmark", "4", "-reportDataId", "7"});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

        // per portfolio and day: 4 RA reports (MH, MH-S, SH, SH-S) + 3 factor PA + 3 returns PA; 2 portfolios
        assertTrue(printed, printed.startsWith("20 reports generated."));
        // Counting the schema's tables and comparing that count with the folder listing shows that
        // main writes no extra file.
        int tables = 0;
        for (DatabaseTableDescription table : ReportingDatabaseSchemaFactory.getReportingDatabaseSchema().getTables()) {
            assertTrue(table.getName(), new File(out, table.getName() + ".csv").isFile());
            tables++;
        }
        assertEquals(tables, out.list().length);

        // one parameters row per report: ids 7..26, the first ten for "Portfolio 0", the next ten for "Portfolio 1"
        List<String> rows = Files.readAllLines(new File(out, "parameters.csv").toPath());
        // 20 lines for 20 reports, so the file has no header line.
        assertEquals(20, rows.size());
        for (int i = 0; i < 20; i++) {
            String[] cells = rows.get(i).split(",");
            // Cell 0 is the report id, 7 + i, so row 19 holds 26; cell 2 is the portfolio name,
            // and i / 10 gives 0 for rows 0 to 9 and 1 for rows 10 to 19.
            assertEquals(Integer.toString(7 + i), cells[0]);
            assertEquals("Portfolio " + (i / 10), cells[2]);
        }
    }

    @Test
    public void parametersRowRecordsTheReportFrequency() throws Exception {
        // No -numPort here; 10 rows is half the two-portfolio count, which fits a single
        // portfolio.
        final File out = tmp.getRoot();
        StdOut.capture(() -> {
            try {
                TeltavoReportDataGenerator.main(new String[] {"-out", out.getPath(), "-numAsset", "3", "-numBenchmark", "4"});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

        // the 60-day factor PA and returns PA reports are monthly, the other eight daily
        List<String> rows = Files.readAllLines(new File(out, "parameters.csv").toPath());
        assertEquals(10, rows.size());
        // The commas on both sides make Monthly match only as a whole cell.
        assertEquals(2, rows.stream().filter(row -> row.contains(",Monthly,")).count());
    }

    @Test
    public void raAndPaDayCountsSetTheDaysOfTheirReports() throws Exception {
        final File out = tmp.getRoot();
        StdOut.capture(() -> {
            try {
                TeltavoReportDataGenerator.main(new String[] {"-out", out.getPath(), "-numAsset", "3", "-numBenchmark", "4",
                        "-numRaDay", "3", "-numPaDay", "90"});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

        // 4 RA reports of 3 days; the returns PA reports share 90 days (9, 21 and 60)
        assertEquals(12, Files.readAllLines(new File(out, "ra_timeseries.csv").toPath()).size());
        // One line per report day and no header: 4 × 3 = 12 in the RA file, while the returns PA
        // file splits its 90 lines as 9 + 21 + 60 rather than giving 90 to each report.
        assertEquals(90, Files.readAllLines(new File(out, "pa_subperiod_results_return.csv").toPath()).size());
    }
}
