/*
 * Checks the analytics-table layer in three ways. First, it runs each ati example program's main
 * through reflection and looks for a hand-worked fragment in what it prints. Second, it builds
 * asset, summary and risk-factor tables for a two-asset portfolio on the sample data controller
 * and compares cells with figures worked by hand. Third, it builds a weekly time-series summary
 * table from the data.txt flat file. Each table comes from TableFactory, given a configuration
 * listing its columns and a context naming the data controller, base currency and the price,
 * exchange-rate and description attributes. Apart from the EPS constant, the tests keep no fields.
 */
package com.teltavo.example.ati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.asset.AssetMctrAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeLookup;
import com.teltavo.ati.analytics.riskfactor.RiskDecompositionAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.holdings.SpecificHoldings;
import com.teltavo.ati.table.AssetAnalyticColumn;
import com.teltavo.ati.table.AssetTable;
import com.teltavo.ati.table.AssetTableConfiguration;
import com.teltavo.ati.table.RiskFactorColumn;
import com.teltavo.ati.table.RiskFactorTable;
import com.teltavo.ati.table.RiskFactorTableConfiguration;
import com.teltavo.ati.table.SummaryAnalyticColumn;
import com.teltavo.ati.table.SummaryTable;
import com.teltavo.ati.table.SummaryTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.SingleFileDataLoader;
import com.teltavo.datacontroller.SingleFlatFileImportParameters;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.testutil.StdOut;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The analytics-table jobs: the in-memory and flat-file example programs, and tables built on the
 * sample data for a small portfolio.
 */
public class AtiJobsTest {

    /**
     * Tolerance for values that follow exactly from the inputs: weights, sums and the compounded
     * return. Figures rounded to seven digits by hand are checked at 1e-6 instead.
     */
    private static final double EPS = 1e-9;

    /** Each example's main prints a line worked out by hand from its data. */
    @Test
    public void examplesRunAndPrint() throws Exception {
        // Maps a class name, relative to com.teltavo.example.ati, to a fragment its output must
        // contain anywhere, so an example may print more around it. A timeseries. prefix reaches
        // the subpackage. ImmutableMap keeps insertion order, so the examples run in the order
        // listed.
        Map<String, String> expected = ImmutableMap.<String, String>builder()
                .put("CatalogMatrix", "AssetMctrAnalytic|asset-mctr|ASSET_DOUBLE")
                .put("CatalogExample", "Analytic asset-mctr:")
                .put("AssetTableExample", "AID|Desc|Ticker|Price|H2S|pf3-MCTR")
                .put("AnalyticsUtilsAssetTableExample", "|hardToSell|MCTR|MCAR|")
                .put("RealisticAssetTableExample", "Done: ")
                .put("AssetTreeTableExample", "Treetable ? true")
                // scheme weights 0.1.., saved factor returns twice as large
                .put("RiskFactorTableExample", "factor1||0.10|0.20|")
                // pf1: 1100 + 1300 + 700 + 600 shares at 1.0 USD
                .put("RiskDecompositionTableExample", "value=3700.0")
                .put("FocusRiskDecompositionTableExample", "value=3700.0")
                .put("UserRiskDecompositionTableExample", "value=3700.0")
                // pf3: 100 + 1300 + 1400 + 2000 at 1.0 USD
                .put("SummaryTableExample", "|4800.0|")
                // pf7: 100 x 1 + 200 x 3, A4 has no price; pf8 holds A6 priced in DEM
                .put("SummaryTableMissingPriceAndExchRateExample", "|700.0|null")
                // 1100^2 + 1300^2 + 700^2 + 600^2
                .put("PortfolioHoldingsExample", "Weighted Net Value: 3750000.0")
                .put("AssetSelectionExample", "Asset[A3] = 320.0")
                .put("ClassificationAssetCountExample", "Total Asset Count = 5.0")
                // 100 DIA x 0.4 + 10 S&P5 x 50
                .put("CompositeAssetExample", "A5 = 540.0")
                .put("SimpleSetOperationsExample", "Asset in COMPLEMENT: Cash")
                // largeCap scaled to pf3's 4800; A4 2000 - 2400
                .put("VariableParameterExample", " A4:-400.0")
                // USD against EUR: 1.0 + 1.0 - 2 x 0
                .put("RiskModelRebasingExample", "Covariance[\"USD\", \"USD\"] = 2.0")
                // data.csv: 1,000,000 USD, risk 5% = sqrt(4%^2 + 3%^2)
                .put("timeseries.TimeSeriesSummaryTableExample", "2004-10-29|1000000.0|0.05|0.03|0.04")
                .put("timeseries.TimeSeriesRiskFactorTableExample", "2004-11-01:Specific|0.03|0.36|")
                // data.txt: A4's 20,000 shares at 125 have no price on 2011-05-20
                .put("timeseries.TimeSeriesSummaryTableMissingDataExample", "2011-05-20|7500000.0|")
                .build();
        for (Map.Entry<String, String> e : expected.entrySet()) {
            // A misspelt key makes Class.forName throw ClassNotFoundException, and a class without
            // a public main(String[]) makes getMethod throw NoSuchMethodException; either ends the
            // test through its throws clause. The local is final so the anonymous Runnable can use
            // it.
            final Method main = Class.forName("com.teltavo.example.ati." + e.getKey()).getMethod("main", String[].class);
            String out = StdOut.capture(new Runnable() {
                public void run() {
                    try {
                        // The cast to Object passes the empty array as the one argument. Without
                        // it, invoke would take the array as its varargs list of zero arguments
                        // and fail with a wrong argument count.
                        main.invoke(null, (Object) new String[0]);
                    } catch (Exception ex) {
                        // Runnable.run cannot throw checked exceptions, so a reflection failure,
                        // including the InvocationTargetException that wraps whatever main threw,
                        // is rethrown unchecked and fails the test.
                        throw new RuntimeException(ex);
                    }
                }
            });
            // On failure the message shows the example's name and its whole output, so the missing
            // fragment can be compared by eye.
            assertTrue(e.getKey() + " printed:\n" + out, out.contains(e.getValue()));
        }
    }

    /**
     * 200 A1 and 100 A4 at 1.0 USD on TestModel. By hand: weights 2/3 and 1/3; factor exposures
     * b = (2/3, 1/3, 2/3, 1/15), factor variance b'Fb = 0.0284747, specific variance
     * (2/3 x 0.42)^2 + (1/3 x 0.13)^2 = 0.0802778, total 0.1087524, risk 0.3297764;
     * MCTR_A1 = (x_A1'Fb + w1 s1^2) / risk = 0.4307788, MCTR_A4 = 0.1277714.
     */
    @Test
    public void smallPortfolioOnSampleData() {
        IDataController dc = SampleDataController.getInstance();
        // Values are read from the attributes named price, exchangeRates and desc, on
        // SampleDataController.DATE, with USD as the base currency.
        AnalyticsContext context = new AnalyticsContext(dc, SampleDataController.DATE, "USD", "price", "exchangeRates", "desc");
        SpecificHoldings pf = new SpecificHoldings(ImmutableMap.of("A1", 200.0, "A4", 100.0));
        FactorRiskModelLookup frm = new FactorRiskModelLookup("TestModel");
        // The same value and variance analytics feed the weight column, the risk column and the
        // variance scaling below.
        TotalValueAnalytic value = new TotalValueAnalytic(pf);
        TotalVarianceAnalytic variance = new TotalVarianceAnalytic(frm, pf);

        List<AssetAnalyticColumn<?>> assetColumns = Lists.newArrayList();
        // Weight is each asset's value scaled by the total value: 200/300 and 100/300.
        assetColumns.add(new AssetAnalyticColumn<Double>("weight", new AssetScaleAnalytic(pf, value)));
        assetColumns.add(new AssetAnalyticColumn<Double>("mctr", new AssetMctrAnalytic(frm, pf)));
        AssetTable assets = TableFactory.createAssetTable(new AssetTableConfiguration(pf, assetColumns), context);
        // Column indexes follow the order the columns were added: 0 is weight, 1 is mctr.
        assertEquals(2.0 / 3, (Double) assets.getRow(dc.getAsset("A1")).getValue(0), EPS);
        assertEquals(1.0 / 3, (Double) assets.getRow(dc.getAsset("A4")).getValue(0), EPS);
        assertEquals(0.4307788, (Double) assets.getRow(dc.getAsset("A1")).getValue(1), 1e-6);
        assertEquals(0.1277714, (Double) assets.getRow(dc.getAsset("A4")).getValue(1), 1e-6);

        List<SummaryAnalyticColumn> summaryColumns = Lists.newArrayList();
        summaryColumns.add(new SummaryAnalyticColumn("value", value));
        // Risk is sqrt(variance) / value. For the asserted 0.3297764 with a value of 300, the
        // variance analytic must yield about (0.3297764·300)² ≈ 9787.7, the variance in value
        // terms and not weight terms.
        summaryColumns.add(new SummaryAnalyticColumn("risk", new DoubleOperator(
                new DoubleOperator(variance, new DoubleWrapper(0.5), "^"), value, "/")));
        SummaryTable summary = TableFactory.createSummaryTable(new SummaryTableConfiguration(summaryColumns), context);
        assertEquals(300.0, (Double) summary.getRow().getValue(0), EPS);
        assertEquals(0.3297764, (Double) summary.getRow().getValue(1), 1e-6);

        // The Specific row carries 0.0802778 / 0.1087524 of the variance.
        List<RiskFactorColumn> riskColumns = Lists.newArrayList();
        // Each node of the decomposition is divided by the total variance, so the cells are
        // fractions of variance over the nodes of TestModelClassificationScheme.
        riskColumns.add(new RiskFactorColumn("%variance", new RiskFactorScaleAnalytic(new RiskDecompositionAnalytic(pf, false), variance)));
        RiskFactorTable risk = TableFactory.createRiskFactorTable(new RiskFactorTableConfiguration(frm, riskColumns,
                new ClassificationSchemeLookup("TestModelClassificationScheme")), context);
        // The Specific node is looked up by name under the scheme's root; the expected value is
        // 0.0802778 / 0.1087524 = 0.7381699.
        assertEquals(0.7381699, (Double) risk.getRow(ClassificationUtils.getClassificationNodeByName("Specific",
                risk.getRiskDecompositionScheme().getRoot())).getValue(0), 1e-6);
        // No table may have recorded an exception. The counts are summed and compared with a delta
        // of 0.
        assertEquals(0.0, risk.getExceptions().size() + assets.getExceptions().size() + summary.getExceptions().size(), 0);
    }

    /**
     * A daily return of 1% compounded over each week of data.txt's trading days, sampled daily:
     * 1.01^5 - 1 for each of the weeks from 2011-05-16 and 2011-05-23.
     */
    @Test
    public void timeSeriesReturnFromFlatFile() throws Exception {
        // Loads src/test/resources/data.txt with USD as base currency and AXNA as the risk model
        // id.
        SingleFlatFileImportParameters ffip = new SingleFlatFileImportParameters();
        ffip.setBaseCurrency("USD");
        ffip.setBasepath("src/test/resources/");
        ffip.setSingleFileName("data.txt");
        ffip.setRiskModelId("AXNA");
        TimeSeriesContext context = new TimeSeriesContext(new SingleFileDataLoader(ffip).getDataController(), "USD",
                "market.Price", "Exchange Rate", "Description");
        List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
        // The column's analytic is the constant 0.01, a 1% return on every sampled day.
        // CumulativeReturnReducer compounds a row's samples, giving 1.01^5 − 1 ≈ 0.0510101 for
        // five days.
        columns.add(new TSSummaryAnalyticColumn<Double>("return", new DoubleWrapper(0.01), null, new CumulativeReturnReducer()));
        // One row per week, with values sampled daily inside each week.
        ReportTsParameters tsp = new ReportTsParameters(Frequency.WEEKLY);
        tsp.setSamplingFrequency(Frequency.DAILY);
        tsp.setStartDate(new LocalDate("2011-05-13"));
        tsp.setEndDate(new LocalDate("2011-05-29"));
        tsp.setTradingDayElementId("AXNA");
        // Trading days come from the AXNA factor risk model, so only its trading days count as
        // samples.
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        TimeSeriesSummaryTable table = TableFactory.createTimeSeriesSummaryTable(new TSSummaryTableConfiguration(columns), context, tsp, true);

        // The window from 2011-05-13 to 2011-05-29 must give exactly two weekly rows.
        assertEquals(2, table.getRowCount());
        for (TimeSeriesRowKey<Object> key : table.getRowKeys()) {
            // Every row must have compounded exactly five days. A week with one trading day fewer
            // would give 1.01^4 − 1 ≈ 0.0406 and fail.
            assertEquals(Math.pow(1.01, 5) - 1, (Double) table.getRow(key).getValue(0), EPS);
        }
    }
}
