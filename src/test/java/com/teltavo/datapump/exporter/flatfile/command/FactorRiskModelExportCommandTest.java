package com.teltavo.datapump.exporter.flatfile.command;

import static org.junit.Assert.assertTrue;

import com.teltavo.command.CommandContext;
import com.teltavo.datapump.PumpDatabase;
import com.teltavo.datapump.VendorFiles;
import com.teltavo.testutil.TestDatabase;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FactorRiskModelExportCommand, built as the risk model machine run builds it, writes the files of the risk model
 * the vendor data import stored: covariances and specific risks in percent units, exposures, factor returns.
 */
public class FactorRiskModelExportCommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<String> lines(File dir, String suffix) throws Exception {
        return Files.readAllLines(new File(dir, VendorFiles.MODEL + ".20130628." + suffix).toPath());
    }

    @Test
    public void theStoredModelIsWrittenToItsFiveFiles() throws Exception {
        PumpDatabase.reset();
        PumpDatabase.importVendorDay(folder.newFolder("vendor"), new LocalDate(2013, 6, 28));
        File out = folder.newFolder("export");
        Multimap<String, String> map = LinkedListMultimap.create();
        map.put("flatfilePath", out.getPath());
        map.put("customRiskModelName", VendorFiles.MODEL);
        map.put("startDate", "2013-06-28");
        map.put("endDate", "2013-06-28");
        FactorRiskModelExportCommand command = new FactorRiskModelExportCommand("FactorRiskModelExportCommand", "export",
                FlatFileExportParameters.getInstance(map), TestDatabase.dataSourceProperties(), null);

        assertTrue(command.execute(new CommandContext<Void>()));

        // covariances times 100 squared: Tech with Banks 0.01, with Size 0.002, with itself 0.04
        assertTrue(lines(out, "cov").contains("Tech|100|20|400"));
        assertTrue(lines(out, "exp").contains("STOCK0001|0.5||1"));
        // the factor return was 1 percent, the cumulative return 1.01
        assertTrue(lines(out, "ret").contains("Tech|0.01|1.01"));
        // specific risk 0.2 and total risk 0.3 in percent, predicted beta 1.1, in the estimation universe
        assertTrue(lines(out, "rsk").contains("STOCK0001|20|1.1||*|||30"));
        assertTrue(lines(out, "isc").contains("#Columns: TeltavoID|TeltavoID|Covariance"));
    }
}
