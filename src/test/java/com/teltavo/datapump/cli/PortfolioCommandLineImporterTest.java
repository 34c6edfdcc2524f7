/*
 * Runs the portfolio importer's main end to end against a freshly reset database. setUp makes
 * STOCK0001 and STOCK0002 live on a Friday with tickers "T" plus the symbol. importFile adds
 * reportPath, a USD base currency and skipCurrencyResolution=true to every properties file before
 * calling main. The tests then read portfolios, reference values, return time series and the
 * summary log back through the data controller and the reports folder.
 */
package com.teltavo.datapump.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.PumpDatabase;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.ReferenceValueType;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PortfolioCommandLineImporter run from its main with a properties file: BACKTEST (asset, shares), FACTSET (one
 * column of weights per date) and AEGIS (portfolio, date, asset, weight rows) files become portfolios, with the
 * reference values and the portfolio-level returns files of the settings.
 */
public class PortfolioCommandLineImporterTest {

    /**
     * The Friday 2013-06-28 and the following Monday 2013-07-01 are the two dates used by the
     * FACTSET columns.
     */
    private static final LocalDate FRIDAY = new LocalDate(2013, 6, 28);
    private static final LocalDate MONDAY = new LocalDate(2013, 7, 1);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IDataController dc;
    private File reports;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh schema and Friday market data, so earlier portfolios
        // cannot leak into later assertions.
        dc = PumpDatabase.reset();
        PumpDatabase.marketData(dc, FRIDAY, "STOCK0001", "STOCK0002");
        reports = folder.newFolder("reports");
    }

    private void importFile(String... lines) throws Exception {
        // The three fixed settings are appended after the caller's lines, so the array is three
        // longer than the input.
        String[] all = new String[lines.length + 3];
        System.arraycopy(lines, 0, all, 0, lines.length);
        all[lines.length] = "reportPath=" + reports;
        all[lines.length + 1] = "baseCurrencyCode=USD";
        all[lines.length + 2] = "skipCurrencyResolution=true";
        PortfolioCommandLineImporter.main(new String[] {PumpDatabase.properties(folder.getRoot(), "p.properties", all)});
    }

    /**
     * Holdings are read as Doubles keyed by the simple asset of the symbol.
     */
    private static double holding(AbstractPortfolio portfolio, String symbol) {
        return (Double) portfolio.getHoldings().get(AssetFactory.getSimpleAsset(symbol));
    }

    @Test
    public void sharePortfolioIsImportedWithReferenceValuesAndReturns() throws Exception {
        // NOPE names no known asset, while the ticker "TSTOCK0001" and the symbol "STOCK0002" both
        // resolve.
        String holdings = PumpDatabase.file(folder.getRoot(), "fund_20130628.csv", "TSTOCK0001,100\nSTOCK0002,200\nNOPE,5\n");
        // A reference value file row is a date in compact form and a value.
        String references = PumpDatabase.file(folder.getRoot(), "references.csv", "20130628,1000000\n");
        // Two dated returns are given; the Friday return is 0.01.
        String returns = PumpDatabase.file(folder.getRoot(), "returns.csv", "20130627,-0.02\n20130628,0.01\n");
        importFile("fileType=BACKTEST", "filePath=" + holdings, "dataName=Fund", "dataDescription=A fund", "unitType=Shares",
                "referenceValueFilePath=" + references, "referenceValueCurrencyCode=USD", "referenceValueType=LONG_VALUE",
                "portfolioReturnsFilePath=" + returns);

        AbstractPortfolio fund = dc.getPortfolio("Fund", FRIDAY);
        assertTrue(fund instanceof ShareBasedPortfolio);
        // Only the two resolved rows become holdings.
        assertEquals(2, fund.getAssetCount());
        assertEquals(100.0, holding(fund, "STOCK0001"), 0.0);
        assertEquals(200.0, holding(fund, "STOCK0002"), 0.0);
        assertEquals(1000000.0, fund.getSpecificReferenceValue().getValue(), 0.0);
        assertEquals("USD", fund.getSpecificReferenceValue().getCurrency().getID());
        assertEquals(ReferenceValueType.LONG_VALUE, fund.getReferenceValueType());

        // The portfolio returns are stored as a "returns" time series under "teltavo.Fund"; the
        // two rows give a size of 2.
        AttributeTimeSeriesMetadata<?> fundReturns = dc.getAttributeTimeSeriesMetadata("returns", "teltavo.Fund");
        assertEquals(2, fundReturns.size());
        assertEquals(0.01, (Double) fundReturns.getValue(FRIDAY), 0.0);

        // The first file ending in "summarylog.csv" is read; unlike the asset log in the attribute
        // test, their number is not checked.
        File[] summaries = reports.listFiles((dir, name) -> name.endsWith("summarylog.csv"));
        String summary = new String(Files.readAllBytes(summaries[0].toPath()), StandardCharsets.UTF_8);
        // two assets loaded, NOPE rejected
        assertTrue(summary, summary.contains("\"Fund\",\"2013-06-28\",\"" + holdings + "\",\"2\",\"1\""));
    }

    @Test
    public void weightPortfoliosComeFromFactsetAndAegisFiles() throws Exception {
        // The Monday market data lets the second date column resolve the tickers and symbols on
        // Monday.
        PumpDatabase.marketData(dc, MONDAY, "STOCK0001", "STOCK0002");
        // A FACTSET header names the symbol column and then one column per date in MM/dd/yyyy
        // form.
        String factset = PumpDatabase.file(folder.getRoot(), "factset.csv",
                "Symbol,06/28/2013,07/01/2013\nTSTOCK0001,60,50\nSTOCK0002,40,50\n");
        importFile("fileType=FACTSET", "filePath=" + factset, "dataName=Fs", "unitType=Number", "divideValuesBy100=true");

        // percent weights divided by 100
        assertEquals(0.6, holding(dc.getPortfolio("Fs", FRIDAY), "STOCK0001"), 1e-12);
        // The Monday weight of 50 divided by 100 gives 0.5.
        assertEquals(0.5, holding(dc.getPortfolio("Fs", MONDAY), "STOCK0002"), 1e-12);

        // Each AEGIS row is portfolio, compact date, asset and weight; the rows name two
        // portfolios, Aeg1 and Aeg2.
        String aegis = PumpDatabase.file(folder.getRoot(), "aegis.csv",
                "Aeg1,20130628,TSTOCK0001,0.7\nAeg1,20130628,STOCK0002,0.3\nAeg2,20130628,STOCK0001,1.0\n");
        importFile("fileType=AEGIS", "filePath=" + aegis, "unitType=Number");

        AbstractPortfolio first = dc.getPortfolio("Aeg1", FRIDAY);
        // AEGIS weights produce a weight-based portfolio, unlike the BACKTEST shares above.
        assertTrue(first instanceof WeightBasedPortfolio);
        assertEquals(0.3, holding(first, "STOCK0002"), 0.0);
        assertEquals(1.0, holding(dc.getPortfolio("Aeg2", FRIDAY), "STOCK0001"), 0.0);
    }

    @Test
    public void factsetWeightsComeFromTheirOwnColumnAndAHundredPercentIsNotPaddedWithCash() throws Exception {
        PumpDatabase.marketData(dc, MONDAY, "STOCK0001", "STOCK0002");
        // "Total" is no date; the Monday weights still come from the Monday column
        String factset = PumpDatabase.file(folder.getRoot(), "factset.csv",
                "Symbol,06/28/2013,Total,07/01/2013\nTSTOCK0001,60,100,50\nSTOCK0002,40,100,50\n");
        // The cash code names STOCK0002, an asset the file also holds, so any cash top-up would
        // change its holding; without divideValuesBy100 the weights stay 60 and 40.
        importFile("fileType=FACTSET", "filePath=" + factset, "dataName=Fs", "unitType=Number", "cashBalanceCurrencyCode=STOCK0002");

        // 60 plus 40 is 100, so STOCK0002 keeps exactly 40 and gains no cash.
        assertEquals(60.0, holding(dc.getPortfolio("Fs", FRIDAY), "STOCK0001"), 0.0);
        assertEquals(40.0, holding(dc.getPortfolio("Fs", FRIDAY), "STOCK0002"), 0.0);
        // The Monday weight is 50, from the 07/01/2013 column, not 100 from the Total column
        // beside it.
        assertEquals(50.0, holding(dc.getPortfolio("Fs", MONDAY), "STOCK0001"), 0.0);
    }

    @Test
    public void anAegisPortfolioAfterARowWithoutItsWeightIsStillImported() throws Exception {
        // The Aeg2 row has only three fields, so it has no weight.
        String aegis = PumpDatabase.file(folder.getRoot(), "aegis.csv",
                "Aeg1,20130628,TSTOCK0001,0.7\nAeg2,20130628,STOCK0002\nAeg3,20130628,STOCK0001,1.0\n");
        importFile("fileType=AEGIS", "filePath=" + aegis, "unitType=Number");

        // Aeg3, which follows the incomplete row, is still saved with its weight of 1.0.
        assertEquals(1.0, holding(dc.getPortfolio("Aeg3", FRIDAY), "STOCK0001"), 0.0);
    }
}
