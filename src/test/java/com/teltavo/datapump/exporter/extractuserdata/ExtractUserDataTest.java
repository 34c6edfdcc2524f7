/*
 * Runs ExtractUserData's main against a database seeded through PumpDatabase, then reads back the
 * CSV and task files it writes under an out directory. Each test resets the database and saves a
 * Double attribute and a ShareBasedPortfolio through the data controller. It then writes a
 * settings file with PumpDatabase.properties and passes its path as -db. The att and port actions
 * are separate main calls that share one output directory. The last test feeds the written task
 * files to TaskCommander against a freshly reset database and compares the stored data with what
 * was exported.
 */
package com.teltavo.datapump.exporter.extractuserdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.PumpDatabase;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.CurrencyFactory;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.taskcommander.TaskCommander;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExtractUserData run from its main: the user's attributes (-a att) and portfolios (-a port) are written as CSV
 * files per date, with a task file that imports them again (with TaskCommander).
 */
public class ExtractUserDataTest {

    /**
     * The day appears as 20130628 in every exported file name and in the reference values line.
     */
    private static final LocalDate DAY = new LocalDate(2013, 6, 28);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Decodes the whole file as UTF-8. Callers either search it with contains or trim it, so the
     * line endings the exporter writes do not matter.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void userAttributesAndPortfoliosAreWrittenWithTheirImportTasks() throws Exception {
        // Each test resets first, so data saved by another test cannot reach the export.
        IDataController dc = PumpDatabase.reset();
        // Market data for both stocks is stored on DAY before the user attribute and portfolio
        // that refer to them are saved.
        PumpDatabase.marketData(dc, DAY, "STOCK0001", "STOCK0002");
        // The stored name keeps its "teltavo." prefix, but the assertions below expect the
        // exported directory, file and task to be named "Score" alone.
        Attribute<Double> score = Attribute.getDoubleInstance("teltavo.Score", "A score", DAY, UnitType.NUMBER);
        score.put(AssetFactory.getSimpleAsset("STOCK0001"), 1.5);
        score.put(AssetFactory.getSimpleAsset("STOCK0002"), 2.5);
        dc.saveAttribute(score);
        // The portfolio is named "Fund", which becomes its directory, file prefix and task name in
        // the export.
        ShareBasedPortfolio fund = new ShareBasedPortfolio("Fund", "A fund", DAY, null);
        fund.addAsset(AssetFactory.getSimpleAsset("STOCK0001"), 100.0);
        // The reference value 1000000.0 USD is expected back as "20130628,1000000.0": the date and
        // the bare number, without the currency.
        fund.setSpecificReferenceValue(new CurrencyValue(CurrencyFactory.getCurrency("USD", "US Dollar"), 1000000.0));
        dc.savePortfolio(fund);
        // The settings file is written into the temporary folder, and its path is the -db argument
        // of every main call.
        String db = PumpDatabase.properties(folder.getRoot(), "db.properties");
        File out = new File(folder.getRoot(), "out");

        // The attribute export and the portfolio export are two runs of main with the same output
        // directory; each writes its own subtree under export/.
        ExtractUserData.main(new String[] {"-a", "att", "-db", db, "-d", out.getPath()});
        ExtractUserData.main(new String[] {"-a", "port", "-db", db, "-d", out.getPath()});

        // Attribute data goes to export/attributes/<name>/<name>-<yyyyMMdd>.csv, one file per
        // date.
        File scores = new File(out, "export/attributes/Score/Score-20130628.csv");
        // Compared as sets because the order of rows is not asserted; each row is "asset id,
        // value", with a comma and a space between them.
        assertEquals(new HashSet<>(Arrays.asList("STOCK0001, 1.5", "STOCK0002, 2.5")),
                new HashSet<>(Files.readAllLines(scores.toPath())));
        // Each exported attribute gets its own task file under tasks, named "Import of
        // <name>_IMPORT_ATTRIBUTE_DATA.properties".
        String task = read(new File(out, "export/attributes/tasks/Import of Score_IMPORT_ATTRIBUTE_DATA.properties"));
        // Passing the task text as the message shows the whole file when the check fails; the task
        // must point back at the CSV that was just written.
        assertTrue(task, task.contains("filePaths=" + scores.getPath()));
        assertTrue(task, task.contains("unitType=Number"));

        File holdings = new File(out, "export/portfolios/Fund/Fund-20130628.csv");
        // The holdings file lists one asset per row with its share count, here 100.0 shares of
        // STOCK0001.
        assertEquals(Arrays.asList("STOCK0001, 100.0"), Files.readAllLines(holdings.toPath()));
        assertEquals("20130628,1000000.0", read(new File(out, "export/portfolios/Fund/Fund_referencevalues.csv")).trim());
        task = read(new File(out, "export/portfolios/tasks/Import of Fund_IMPORT_PORTFOLIO_DATA.properties"));
        assertTrue(task, task.contains("filePaths=" + holdings.getPath()));
        // The portfolio task must carry fileType=BACKTEST in addition to the holdings file path.
        assertTrue(task, task.contains("fileType=BACKTEST"));
    }

    /**
     * Checks how "/" and "." in names map to file names, and that exporting the same portfolio
     * twice leaves one set of files.
     */
    @Test
    public void namesWithASlashOrADotAreExportedAndASecondExportReplacesTheFirst() throws Exception {
        IDataController dc = PumpDatabase.reset();
        PumpDatabase.marketData(dc, DAY, "STOCK0001");
        // One name has a slash and the other a second dot; both are stored with the same value,
        // 12.0.
        for (String name : new String[] {"teltavo.P/E", "teltavo.Score.Adj"}) {
            Attribute<Double> attribute = Attribute.getDoubleInstance(name, "A ratio", DAY, UnitType.NUMBER);
            attribute.put(AssetFactory.getSimpleAsset("STOCK0001"), 12.0);
            dc.saveAttribute(attribute);
        }
        // A slash in a portfolio name appears both in directory paths and in task file names,
        // which are checked differently below.
        ShareBasedPortfolio fund = new ShareBasedPortfolio("Long/Short", "A fund", DAY, null);
        fund.addAsset(AssetFactory.getSimpleAsset("STOCK0001"), 100.0);
        fund.setSpecificReferenceValue(new CurrencyValue(CurrencyFactory.getCurrency("USD", "US Dollar"), 1000000.0));
        dc.savePortfolio(fund);
        String db = PumpDatabase.properties(folder.getRoot(), "db.properties");
        File out = new File(folder.getRoot(), "out");

        ExtractUserData.main(new String[] {"-a", "att", "-db", db, "-d", out.getPath()});
        // The second port run writes over the files of the first. The equality check on the
        // reference values file would fail if the row were appended twice.
        for (int run = 0; run < 2; run++) {
            ExtractUserData.main(new String[] {"-a", "port", "-db", db, "-d", out.getPath()});
        }

        // In the task file name the slash of "P/E" becomes an underscore: "Import of P_E".
        assertTrue(new File(out, "export/attributes/tasks/Import of P_E_IMPORT_ATTRIBUTE_DATA.properties").exists());
        String task = read(new File(out, "export/attributes/tasks/Import of Score.Adj_IMPORT_ATTRIBUTE_DATA.properties"));
        // Only the "teltavo." prefix is removed: "teltavo.Score.Adj" keeps its second dot, both in
        // the file name and as dataName=Score.Adj.
        assertTrue(task, task.contains("dataName=Score.Adj"));
        assertTrue(new File(out, "export/portfolios/tasks/Import of Long_Short_IMPORT_PORTFOLIO_DATA.properties").exists());
        // The portfolio directory keeps the slash, which makes nested directories Long/Short,
        // while the file name inside uses Long_Short.
        assertEquals("20130628,1000000.0", read(new File(out, "export/portfolios/Long/Short/Long_Short_referencevalues.csv")).trim());
    }

    /**
     * Round trip: data exported from one database and imported into a second database that has the
     * same vendor data must match what was saved.
     */
    @Test
    public void exportedTasksImportIntoASecondDatabaseWithTaskCommander() throws Exception {
        IDataController dc = PumpDatabase.reset();
        // Vendor data is imported so that both databases hold the same assets; the second import
        // uses a folder of its own.
        PumpDatabase.importVendorDay(folder.newFolder("vendor1"), DAY);
        Attribute<Double> score = Attribute.getDoubleInstance("teltavo.Score", "A score", DAY, UnitType.NUMBER);
        score.put(AssetFactory.getSimpleAsset("STOCK0001"), 1.5);
        // A negative score and, below, a short position of -40 shares check that signs survive the
        // export and the import.
        score.put(AssetFactory.getSimpleAsset("STOCK0002"), -2.5);
        dc.saveAttribute(score);
        ShareBasedPortfolio fund = new ShareBasedPortfolio("Fund", "A fund", DAY, null);
        fund.addAsset(AssetFactory.getSimpleAsset("STOCK0001"), 100.0);
        fund.addAsset(AssetFactory.getSimpleAsset("STOCK0002"), -40.0);
        fund.setSpecificReferenceValue(new CurrencyValue(CurrencyFactory.getCurrency("USD", "US Dollar"), 1000000.0));
        dc.savePortfolio(fund);
        // Copies of the scores and the portfolio are taken before dc is replaced by the reset, so
        // the later comparisons see the first database's data.
        HashMap<?, ?> scores = new HashMap<>(dc.getAttribute("teltavo.Score", DAY));
        AbstractPortfolio first = dc.getPortfolio("Fund", DAY);
        String db = PumpDatabase.properties(folder.getRoot(), "db.properties");
        File out = new File(folder.getRoot(), "out");
        ExtractUserData.main(new String[] {"-a", "att", "-db", db, "-d", out.getPath()});
        ExtractUserData.main(new String[] {"-a", "port", "-db", db, "-d", out.getPath()});

        // the second database: the same vendor data, none of the user's data; the settings file serves TaskCommander too
        dc = PumpDatabase.reset();
        // The second database receives the same day of vendor data, but no user attribute or
        // portfolio.
        PumpDatabase.importVendorDay(folder.newFolder("vendor2"), DAY);
        File tasks = new File(out, "export");
        // Each task file is loaded with -i, then run by its name with -r. The test expects exit
        // code 0 from every TaskCommander call.
        assertEquals(0, TaskCommander.runMain(new String[] {"-s", db, "-a", "-i",
                new File(tasks, "attributes/tasks/Import of Score_IMPORT_ATTRIBUTE_DATA.properties").getPath()}));
        assertEquals(0, TaskCommander.runMain(new String[] {"-s", db, "-a", "-i",
                new File(tasks, "portfolios/tasks/Import of Fund_IMPORT_PORTFOLIO_DATA.properties").getPath()}));
        // The run names are the task file names without the "_IMPORT_..." suffix.
        assertEquals(0, TaskCommander.runMain(new String[] {"-s", db, "-r", "Import of Score"}));
        assertEquals(0, TaskCommander.runMain(new String[] {"-s", db, "-r", "Import of Fund"}));

        // The imported scores must equal the exported ones entry by entry, including the -2.5
        // score.
        assertEquals(scores, new HashMap<>(dc.getAttribute("teltavo.Score", DAY)));
        AbstractPortfolio second = dc.getPortfolio("Fund", DAY);
        // Both holdings maps are copied into HashMaps, so only their entries are compared.
        assertEquals(new HashMap<>(first.getHoldings()), new HashMap<>(second.getHoldings()));
        // The reference value of 1000000.0 USD must survive the round trip unchanged.
        assertEquals(first.getSpecificReferenceValue(), second.getSpecificReferenceValue());
    }
}
