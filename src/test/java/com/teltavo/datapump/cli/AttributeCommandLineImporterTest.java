/*
 * Runs the attribute importer's main end to end against a freshly reset database. setUp resets the
 * schema, makes STOCK0001 and STOCK0002 live on a Friday with tickers "T" plus the symbol, and
 * creates the reports folder. importFile writes a properties file with the database settings, the
 * given lines and reportPath, then calls main. Each test then reads attributes back through the
 * data controller and checks the asset log in the reports folder. The property keys appear in
 * differing case across the tests.
 */
package com.teltavo.datapump.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.PumpDatabase;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AttributeCommandLineImporter run from its main with a properties file: SINGLE and MULTI files become user
 * attributes ("teltavo." + name), rows are resolved by primary symbol or ticker, and what cannot be resolved is
 * written to the asset log report instead of being imported.
 */
public class AttributeCommandLineImporterTest {

    /**
     * 2013-06-28 is a Friday, and it matches the date in the file names such as
     * score_20130628.csv.
     */
    private static final LocalDate FRIDAY = new LocalDate(2013, 6, 28);

    /**
     * JUnit gives each test a new folder, so the data files, properties and reports of one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IDataController dc;
    private File reports;

    @Before
    public void setUp() throws Exception {
        // Resetting before each test empties the schema, so attributes saved by an earlier test
        // cannot satisfy a later assertion.
        dc = PumpDatabase.reset();
        // Both stocks are live on Friday with tickers "TSTOCK0001" and "TSTOCK0002", so file rows
        // may name either the symbol or the ticker.
        PumpDatabase.marketData(dc, FRIDAY, "STOCK0001", "STOCK0002");
        reports = folder.newFolder("reports");
    }

    /**
     * reportPath is appended after the caller's lines; for example, two lines give an array of
     * three.
     */
    private void importFile(String... lines) throws Exception {
        String[] all = new String[lines.length + 1];
        System.arraycopy(lines, 0, all, 0, lines.length);
        all[lines.length] = "reportPath=" + reports;
        // Every call rewrites the same import.properties, so a second import in one test uses only
        // its own settings.
        AttributeCommandLineImporter.main(new String[] {PumpDatabase.properties(folder.getRoot(), "import.properties", all)});
    }

    /**
     * The value is cast to Double, so this helper only suits numeric attributes; a text value
     * would throw ClassCastException.
     */
    private static double value(Attribute<?> attribute, String symbol) {
        return (Double) attribute.get(AssetFactory.getSimpleAsset(symbol));
    }

    /**
     * Exactly one file ending in "assetlog.csv" must exist, so each test reads this log after its
     * first import only.
     */
    private String assetLog() throws Exception {
        File[] logs = reports.listFiles((dir, name) -> name.endsWith("assetlog.csv"));
        assertEquals(1, logs.length);
        return new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void singleAndMultiFilesAreImportedAndTheUnresolvedAssetIsReported() throws Exception {
        String single = PumpDatabase.file(folder.getRoot(), "score_20130628.csv", "TSTOCK0001,1.5\nSTOCK0002,2.5\nNOPE,3.5\n");
        importFile("ImportType=single", "FilePath=" + single, "Name=Score", "Description=A score", "UnitType=Number");

        Attribute<?> score = dc.getAttribute("teltavo.Score", FRIDAY);
        // NOPE resolves to no asset, so only two of the three rows become values.
        assertEquals(2, score.size());
        assertEquals(1.5, value(score, "STOCK0001"), 0.0);
        assertEquals(2.5, value(score, "STOCK0002"), 0.0);
        String log = assetLog();
        assertTrue(log, log.contains("\"Score\",\"2013-06-28\",\"score_20130628.csv\",\"3\",\"NOPE\",\"\",\"Rejected\""));

        // A MULTI file starts with ATTRIBUTE, NAME and UNIT header rows and a blank line, and then
        // has one row per asset.
        String multi = PumpDatabase.file(folder.getRoot(), "multi_20130628.csv",
                ",ATTRIBUTE,ATTRIBUTE\nNAME,Beta,Sector\nUNIT,Number,Text\n\nTSTOCK0001,1.1,Tech\nSTOCK0002,0.9,Banks\n");
        importFile("importtype=MULTI", "filepath=" + multi);

        assertEquals(1.1, value(dc.getAttribute("teltavo.Beta", FRIDAY), "STOCK0001"), 0.0);
        // The text value "Banks" is read back as "BANKS".
        assertEquals("BANKS", dc.getAttribute("teltavo.Sector", FRIDAY).get(AssetFactory.getSimpleAsset("STOCK0002")));
    }

    @Test
    public void anUnresolvedAssetOfAMultiFileIsReportedWithItsLineInTheFile() throws Exception {
        // the header rows and the blank line count: NOPE is on line 7
        String multi = PumpDatabase.file(folder.getRoot(), "multi_20130628.csv",
                ",ATTRIBUTE\nNAME,Beta\nUNIT,Number\n\nTSTOCK0001,1.1\nSTOCK0002,0.9\nNOPE,1.2\n");
        importFile("importType=MULTI", "filePath=" + multi);

        String log = assetLog();
        assertTrue(log, log.contains("\"Beta\",\"2013-06-28\",\"multi_20130628.csv\",\"7\",\"NOPE\",\"\",\"Rejected\""));
    }

    @Test
    public void delimiterHeaderRowsAndTheDateKeyAreHonoured() throws Exception {
        // pipe-separated; the DATE row gives the date, the DESC column is skipped, a Percent column is divided by 100
        String multi = PumpDatabase.file(folder.getRoot(), "multi.csv", "|DESC|ATTRIBUTE|ATTRIBUTE\nNAME|Name|Yield|Size\n"
                + "UNIT|Text|Percent|Number\nDATE||20130628|20130628\n\nSTOCK0001|First|5|7\n");
        // With divideValuesBy100 set, a Percent column is divided by 100, while the Number column
        // "Size" keeps its value of 7.
        importFile("importType=MULTI", "filePath=" + multi, "columnDelimiter=|", "divideValuesBy100=true");

        Attribute<?> yield = dc.getAttribute("teltavo.Yield", FRIDAY);
        // 5 / 100 gives 0.05; the small tolerance allows for floating-point division.
        assertEquals(0.05, value(yield, "STOCK0001"), 1e-12);
        assertTrue(yield.getTags().contains(Tag.DISPLAY_AS_PERCENT));
        assertEquals(7.0, value(dc.getAttribute("teltavo.Size", FRIDAY), "STOCK0001"), 0.0);
        // The DESC column "Name" does not become an attribute.
        assertFalse(dc.getAttributeNames().contains("teltavo.Name"));

        // no date in the file name: the date key gives it; the row of four fields is skipped
        String single = PumpDatabase.file(folder.getRoot(), "scores.csv", "STOCK0001,4\nSTOCK0002,5,USD,extra\n");
        importFile("importType=SINGLE", "filePath=" + single, "name=Rank", "unitType=Number", "date=2013-06-28");

        Attribute<?> rank = dc.getAttribute("teltavo.Rank", FRIDAY);
        // Only the two-field row is stored; STOCK0002's four-field row is skipped, so the size is
        // 1.
        assertEquals(1, rank.size());
        assertEquals(4.0, value(rank, "STOCK0001"), 0.0);
    }

    @Test
    public void aTickerKnownOnlyBeforeTheFileDateIsFoundWithinTheExtendedAvailabilityDays() throws Exception {
        // STOCK0001 is live on Monday too, but its ticker is known on Friday only, three days before
        LocalDate monday = new LocalDate(2013, 7, 1);
        // Only a Monday price is saved, which makes STOCK0001 live on Monday but leaves it with no
        // ticker on that day.
        Attribute<Double> price = Attribute.getDoubleInstance("market.Price", "Price", monday, UnitType.NUMBER);
        price.put(AssetFactory.getSimpleAsset("STOCK0001"), 10.0);
        dc.saveAttribute(price);
        String file = PumpDatabase.file(folder.getRoot(), "late_20130701.csv", "TSTOCK0001,1\n");

        // Without the extended availability setting, the ticker finds no asset on Monday, so
        // nothing is saved and the row is logged as rejected.
        importFile("importType=SINGLE", "filePath=" + file, "name=Late", "unitType=Number");
        assertNull(dc.getAttribute("teltavo.Late", monday));
        assertTrue(assetLog().contains("\"TSTOCK0001\",\"\",\"Rejected\""));

        // Going three days back from Monday 2013-07-01 reaches Friday 2013-06-28, where the ticker
        // "TSTOCK0001" is known.
        importFile("importType=SINGLE", "filePath=" + file, "name=Late", "unitType=Number",
                "NumberOfAssetIdentifierExtendedAvailabilityDays=3");
        assertEquals(1.0, value(dc.getAttribute("teltavo.Late", monday), "STOCK0001"), 0.0);
    }

    @Test
    public void anUnreadableValueBeforeARepeatOfTheAssetDoesNotStopAnAggregatingImport() throws Exception {
        // STOCK0001 appears twice; its first value "n/a" cannot be read as a number.
        String multi = PumpDatabase.file(folder.getRoot(), "multi_20130628.csv",
                ",ATTRIBUTE\nNAME,Beta\nUNIT,Number\n\nSTOCK0001,n/a\nSTOCK0001,1.2\n");
        importFile("importType=MULTI", "filePath=" + multi, "aggregateDuplicateAssets=true");

        // The unreadable first row does not stop the import, and the stored value is the 1.2 from
        // the repeated row.
        assertEquals(1.2, value(dc.getAttribute("teltavo.Beta", FRIDAY), "STOCK0001"), 0.0);
    }
}
