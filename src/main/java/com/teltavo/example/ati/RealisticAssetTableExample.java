package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.asset.AssetActiveHoldingsAnalytic;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetImpliedAlphasAnalytic;
import com.teltavo.ati.analytics.asset.AssetMctrAnalytic;
import com.teltavo.ati.analytics.asset.AssetPredictedBetasAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleValuesAnalytic;
import com.teltavo.ati.analytics.asset.AttributeLookupAsBaseCurrencyAssetDouble;
import com.teltavo.ati.analytics.asset.CurrencyValueAttributeLookup;
import com.teltavo.ati.analytics.asset.StringAttributeLookup;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.AssetAnalyticColumn;
import com.teltavo.ati.table.AssetTable;
import com.teltavo.ati.table.AssetTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.universe.AssetUnionAnalytic;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Demonstrates how AssetAnalytic objects can be combined into an AssetTable.
 * Steps include definitions of:
 * [1] table Asset universe
 * Union of the portfolio and benchmark Assets.
 * [2] table column set.
 * Columns are defined as a list with a String title and a AssetAnalytic operator
 * with special attention given to the corresponding analytic context parameters.
 * [3] table configuration
 * Collects the above elements. Table configuration remains data neutral.
 * [4] table build
 * Connects the above elements to raw data in order to render tabular results.
 * <table>
 * <tr><td><b>Notation     </b></td><td><b>Explanation                                        </b></td></tr>
 * <tr><td>==============  </td><td>========================================================== </td></tr>
 * <tr><td>n               </td><td>reference value used in a weight or scaling operation      </td></tr>
 * <tr><td>z               </td><td>result value from a summary operation                      </td></tr>
 * <tr><td>x(n,[%|#|$])    </td><td>an item of type n defined with an attribute base           </td></tr>
 * <tr><td>f(x)            </td><td>an analytical operation that can be evaluated              </td></tr>
 * <tr><td>Ax()            </td><td>reference to an AssetAnalytic                              </td></tr>
 * <tr><td>f(Ax(),$\'x\')  </td><td>an analytical operation that can only be evaluated         </td></tr>
 * <tr><td>                </td><td>after a terminal Ax() is resolved.                         </td></tr>
 * </table>
 */
public class RealisticAssetTableExample {


    public static void main(String[] args) {

        // The elapsed time covers controller lookup, table build and printing.
        long start = System.currentTimeMillis();

        IDataController controller = SampleDataController.getInstance();
        /*
         *  build an asset analytic table.
         * ---------------------------------------------------------------------
         */

        AssetTable table = buildAssetTable(controller, SampleDataController.DATE, "USD", "nonTrivialPrices",
                "exchangeRates", "desc", "sharesBM", "pf3", "TestModel", "ticker", "ticker", "ticker", "ticker");

        // The first two header cells are printed here; the summary header row continues on the
        // same line.
        System.out.print("AID|Desc");
        AbstractExample.printSummaryRow(table.getHeaderRow());

        // There is one row per asset in the table universe.
        for (Asset a : table.getRowKeys()) {
            AbstractExample.printAssetRow(table.getRow(a));
        }
        System.out.println("Done: " + (System.currentTimeMillis() - start));
    }

    /**
     * Build asset table in three stages.
     * [1] define columns
     * [2] configure table
     * [3] render table
     *
     * @param controller external support with various data controllers
     * @param date target for processing
     * @param baseCurrency carrying currency
     * @param prices source price attribute group
     * @param xRates exchange rate attribute group index
     * @param assetDesc assset description attribute source
     * @param benchmark Composite Asset representing Benchmark
     * @param portfolio Composite Accounty representing Portfolio
     * @param riskModel name of source Risk Model
     * @param tickers source of primary ticker naming scheme (default)
     * @param cusips source of primary Cusip naming scheme (default)
     * @param sedols source of primary Sedol naming scheme (default)
     * @param isins source of primary Isin naming scheme (default)
     * @return 2D table row x col format representation of input
     */
    public static AssetTable buildAssetTable(IDataController controller, LocalDate date, String baseCurrency, String prices,
            String xRates, String assetDesc, String benchmark, String portfolio, String riskModel, String tickers,
            String cusips, String sedols, String isins) {

        AnalyticsContext context = new AnalyticsContext(controller, date, baseCurrency, prices, xRates, assetDesc);
        // These keys are the names the "${...}" placeholders below refer to. Renaming a key means
        // renaming every placeholder that uses it.
        context.setParameter("benchmark", benchmark);
        context.setParameter("portfolio", portfolio);
        context.setParameter("riskmodel", riskModel);
        // prices goes into the constructor and is also registered as a parameter, because the
        // "${prices}" placeholders read the parameter.
        context.setParameter("prices", prices);
        context.setParameter("tickers", tickers);
        context.setParameter("cusips", cusips);
        context.setParameter("sedols", sedols);
        context.setParameter("isins", isins);

        /*
         * Convert parameters to analytic operations requiring portfolio / benchmark logic.
         */
        AssetDoubleAnalytic bm = new AttributeLookupAsBaseCurrencyAssetDouble("${benchmark}");
        PortfolioHoldings pf = new PortfolioHoldings("${portfolio}");
        SummaryDoubleAnalytic pfRefValue = new PortfolioReferenceValue(new PortfolioLookup("${portfolio}"));

        // The benchmark has no portfolio reference value, so its own total value serves as its
        // reference.
        SummaryDoubleAnalytic bmRefValue = new TotalValueAnalytic(bm);

        // The benchmark is rescaled by pfRefValue / bmRefValue before the active holdings are
        // formed. For example, 2,000,000 / 500,000 gives a factor of 4.
        AssetDoubleAnalytic activeHold = new AssetActiveHoldingsAnalytic(pf, new AssetScaleAnalytic(bm, new DoubleOperator(
                pfRefValue, bmRefValue, "/"), true));

        FactorRiskModelLookup frm = new FactorRiskModelLookup("${riskmodel}");

        /*
         * Build up our table column by column using labeled columns.
         */
        AssetAnalytic<?> universe = new AssetUnionAnalytic(pf, bm); // portfolio / benchmark Assets.

        /*
         * Build the columns.
         */
        List<AssetAnalyticColumn<?>> columns = Lists.newArrayList();
        /*
         * Analytics are converted to AssetAnalyticColumns with an explicit title as below ...
         */
        columns.add(new AssetAnalyticColumn("Ticker", new StringAttributeLookup("${tickers}")));
        columns.add(new AssetAnalyticColumn("ISIN", new StringAttributeLookup("${isins}")));
        columns.add(new AssetAnalyticColumn("Sedol", new StringAttributeLookup("${sedols}")));
        columns.add(new AssetAnalyticColumn("Cusip", new StringAttributeLookup("${cusips}")));
        // Price is shown as a currency value. The pf(#) and bm(#) columns read the same group
        // converted to base-currency doubles.
        columns.add(new AssetAnalyticColumn("price", new CurrencyValueAttributeLookup("${prices}")));

        /*
         * using the analytic context you can compute column values using other columns!
         */
        columns.add(new AssetAnalyticColumn("pf(#)", new AssetScaleValuesAnalytic(pf,
                new AttributeLookupAsBaseCurrencyAssetDouble("${prices}"))));
        columns.add(new AssetAnalyticColumn("pf($)", pf));
        AssetDoubleAnalytic pfPct = new AssetScaleAnalytic(pf, pfRefValue);
        columns.add(new AssetAnalyticColumn("pf(%)", pfPct));
        AssetDoubleAnalytic mctr = new AssetMctrAnalytic(frm, pf);
        columns.add(new AssetAnalyticColumn("MCTR", mctr));
        /*
         * We can also add standard column operator as logical chains ...
         */
        SummaryDoubleAnalytic pfRisk = new DoubleOperator(
                new DoubleOperator(new TotalVarianceAnalytic(frm, pf), new DoubleWrapper(0.5), "^"),
                pfRefValue, "/");

        // This combines MCTR scaled by pfRisk with the portfolio weight.
        columns.add(new AssetAnalyticColumn("risk(%)", new AssetScaleValuesAnalytic(new AssetScaleAnalytic(mctr,
                pfRisk), pfPct, true)));

        columns.add(new AssetAnalyticColumn("bm(#)", new AssetScaleValuesAnalytic(bm,
                new AttributeLookupAsBaseCurrencyAssetDouble("${prices}"))));
        columns.add(new AssetAnalyticColumn("bm($)", bm));
        // Benchmark percentages divide by the benchmark total, not by the portfolio reference
        // value.
        AssetDoubleAnalytic bmPct = new AssetScaleAnalytic(bm, bmRefValue);
        columns.add(new AssetAnalyticColumn("bm(%)", bmPct));

        columns.add(new AssetAnalyticColumn("aHold($)", activeHold));
        AssetDoubleAnalytic apfPct = new AssetScaleAnalytic(activeHold, pfRefValue);
        columns.add(new AssetAnalyticColumn("aHold(%)", apfPct));
        // MCAR is not a column itself; it feeds only aRisk(%).
        AssetDoubleAnalytic mcar = new AssetMctrAnalytic(frm, activeHold);

        // This is built like pfRisk but from active holdings, and it is still divided by the
        // portfolio reference value.
        SummaryDoubleAnalytic apfRisk = new DoubleOperator(new DoubleOperator(new TotalVarianceAnalytic(frm, activeHold),
                new DoubleWrapper(0.5), "^"), pfRefValue, "/");

        columns.add(new AssetAnalyticColumn("aRisk(%)", new AssetScaleValuesAnalytic(new AssetScaleAnalytic(
                mcar, apfRisk), apfPct, true)));

        // implied alphas relative to the benchmark ...
        columns.add(new AssetAnalyticColumn("iAlpha", new AssetImpliedAlphasAnalytic(frm, bm, new DoubleWrapper(new Double(1.2)), pfRefValue)));

        // predicted betas relative to the benchmark ...
        columns.add(new AssetAnalyticColumn("pBeta", new AssetPredictedBetasAnalytic(frm, bm)));

       /*
        * ------------------- create table using columns ---------------------------
        */
        AssetTableConfiguration config = new AssetTableConfiguration(universe, columns);

        /*
         * ------------------ build table ----------------------------
         */
        AssetTable table = TableFactory.createAssetTable(config, context);

        return table;

    }
}
