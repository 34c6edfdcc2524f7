/*
 * Builds a factor-based performance-attribution asset table for one portfolio against a benchmark,
 * with the whole date range reduced to a single period, and prints it. A data controller feeds a
 * context that carries the portfolio id. From the reference value and daily returns, portfolio and
 * benchmark returns are derived, and these drive three Carino linkers. Contribution, weight,
 * hit-rate and return analytics become columns, each with a reducer that collapses its daily
 * values. The columns and the risk model go into one configuration, and the table is built from
 * that configuration, the context and the report parameters.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.DefaultCommonFactorsScheme;
import com.teltavo.ati.analytics.performanceattribution.FactorPAAssetStringDoubleWrapper;
import com.teltavo.ati.analytics.performanceattribution.FactorPADoubleOperator;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioWeightAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAScaleAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSFactorBasedPAAssetTable;
import com.teltavo.ati.table.timeseries.TSFactorBasedPADecomConfiguration;
import com.teltavo.ati.table.timeseries.TSFactorPAColumn;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.EntityWeightReducer;
import com.teltavo.ati.table.timeseries.reducer.HitRateReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.LocalDate;

public class TSFactorBasedPAAssetTableExampleDB extends AbstractExample {
    /**
     * Each analytic is only a definition, so the order of construction matters only where one
     * analytic is passed into another. The column list must be complete before the configuration
     * at the end, because the configuration receives it.
     */
    public static void main(String[] args) throws IOException, TimeSeriesException {
        /**
         * First open a Data Controller. The data controller is the entity that provides data from the database to the
         * ATI.
         */
        IDataController controller = getDataController();
        // The local getDataController returns null when the factory rejects the configuration, so
        // this stops the run before a context is built around a missing controller.
        if (controller == null) {
            throw new IllegalStateException("Data controller could not be created");
        }

        /**
         * The Context defines the environment that the analytics will be computed in.
         */
        TimeSeriesContext context = new TimeSeriesContext(controller,
                "USD",  "market.Price", "Exchange Rate", "market.Description");
        String portfolioId = "Portfolio Example";
        String benchmarkId = "market.Sample Benchmark";
        context.setParameter("portfolioId", portfolioId);
        /**
         * create portfolioHolding and referenceValue
         */
        PortfolioHoldings portfolioHoldings = new PortfolioHoldings(portfolioId);
        // The portfolio reference value divides both return series and scales every contribution
        // and weight analytic below, so all of them share one denominator.
        SummaryDoubleAnalytic refValue = new PortfolioReferenceValue(new PortfolioLookup("Portfolio Example"));

        /**
         * create folioBaseCurrencyReturnRate
         */

        PortfolioHoldings pf = new PortfolioHoldings("Portfolio Example");
        // One daily base-currency return analytic is shared by portfolio return, benchmark return
        // and the per-asset return column.
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        SummaryDoubleAnalytic folioBaseCurrencyReturn = new WeightedTotalValueAnalytic(pf, dailyReturn);
        // The weighted total is divided by the reference value to give a portfolio return, e.g.
        // 2,000 over a reference value of 100,000 gives 0.02.
        SummaryDoubleAnalytic folioReturn = new DoubleOperator(folioBaseCurrencyReturn, refValue, "/");
        /**
         * create scaledBechmark and bhReturn
         */
        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId,
                benchmarkId);
        // The benchmark is first scaled to the portfolio, and its weighted return is divided by
        // the same portfolio reference value, so the two returns are on the same base.
        SummaryDoubleAnalytic bhBaseCurrencykReturn = new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn);
        SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(bhBaseCurrencykReturn, refValue, "/");
        /**
         * Create portfolio contribution, benchmark contribution and active return contribution
         */
        PAFactorScaleAnalytic portfolioContribution = new PAFactorScaleAnalytic(
                new FactorPAPortfolioContributionAnalytic(portfolioHoldings), refValue);
        PAFactorScaleAnalytic benchmarkContribution = new PAFactorScaleAnalytic(
                new FactorPAPortfolioContributionAnalytic(scaledBenchmark), refValue);
        // Active contribution is the factor-by-factor difference of the two scaled contributions,
        // e.g. 0.03 for the portfolio and 0.01 for the benchmark gives 0.02.
        PAFactorAnalytic activeContribution = new FactorPADoubleOperator(portfolioContribution, benchmarkContribution,
                "-");
        /**
         * Create portfolio weight, benchmark weight and active weight
         */
        PAFactorAnalytic portfolioWeight = new FactorPAScaleAnalytic(
                new FactorPAPortfolioWeightAnalytic(portfolioHoldings), refValue);
        PAFactorAnalytic benchmarkWeight = new FactorPAScaleAnalytic(
                new FactorPAPortfolioWeightAnalytic(scaledBenchmark), refValue);
        // Active weight is built the same way, as portfolio weight minus benchmark weight.
        PAFactorAnalytic activeWeight = new FactorPADoubleOperator(portfolioWeight, benchmarkWeight, "-");
        /**
         * Wrap the daily asset return as a factor analytic
         */
        PAFactorAnalytic assetReturn = new FactorPAAssetStringDoubleWrapper(dailyReturn);

        /**
         * Create the risk model fetcher. Specify the risk model to fetch information from.
         */
        FactorRiskModelAnalytic frm = new FactorRiskModelLookup("US2TeltavoMH");
        // The common-factor scheme is derived from the same risk-model lookup that is later handed
        // to the configuration.
        ClassificationSchemeAnalytic scheme = new DefaultCommonFactorsScheme(frm);
        // The market-timing flag and market portfolio are passed only to the configuration, and
        // the market portfolio here is the same id as the benchmark.
        boolean computeMarketTiming = true ;
            String marketPortfolio = "market.Sample Benchmark";
        // ENTIRE makes the whole start-to-end range one reporting period, which is why every
        // column below is given a reducer or linker to combine the daily values.
        ReportTsParameters tsp = new ReportTsParameters(Frequency.ENTIRE);
        tsp.setTradingDayElementId("US2TeltavoMH");
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        tsp.setStartDate(new LocalDate("2009-06-01"));
        tsp.setEndDate(new LocalDate("2009-06-05"));

        /**
         * Finally, create a table with the following parameters.
         */
        List<TSFactorPAColumn> columns = Lists.newArrayList();


        // The three linkers take the same portfolio and benchmark returns and differ only in
        // portfolio type. Each contribution column gets the linker of its own type, both inside
        // its reducer and as its linker argument.
        CarinoLinker pfLinker = new CarinoLinker(folioReturn, benchmarkReturn, 	
                PortfolioType.MANAGED);
        CarinoLinker bhLinker = new CarinoLinker(folioReturn, benchmarkReturn, 
                PortfolioType.BENCHMARK);
        CarinoLinker activeLinker = new CarinoLinker(folioReturn, benchmarkReturn, 
                PortfolioType.ACTIVE);
        
        columns.add(new TSFactorPAColumn("Portfolio Contribution",portfolioContribution, null, 
                new CarinoLinkerReducer(pfLinker),pfLinker));       
        
        columns.add(new TSFactorPAColumn("Benchmark Contribution",benchmarkContribution, null, 
                new CarinoLinkerReducer(bhLinker),bhLinker));
        
        columns.add(new TSFactorPAColumn("Active Contribution",activeContribution, null,  
                new CarinoLinkerReducer(activeLinker),activeLinker));       
        
        // The three weight columns average the daily weights through an entity-weight reducer,
        // each built the same way with 0.0 passed to the average reducer.
        columns.add(new TSFactorPAColumn("Average portfolio weight", portfolioWeight, null,
                new EntityWeightReducer(new AverageValueReducer(Double.valueOf(0.0))))); 

        columns.add(new TSFactorPAColumn("Average benchmark weight", benchmarkWeight, null,
                new EntityWeightReducer(new AverageValueReducer(Double.valueOf(0.0)))));
        
        columns.add(new TSFactorPAColumn("Average active weight", activeWeight, null,
                new EntityWeightReducer(new AverageValueReducer(Double.valueOf(0.0)))));
         
        // Hit rate is computed from the active contribution, not from a return series.
        columns.add(new TSFactorPAColumn("Hit Rate", activeContribution, null,
                new TSRiskFactorTablePeriodReducer(new HitRateReducer()))); 

        // The per-asset daily return is reduced to a cumulative return over the period.
        columns.add(new TSFactorPAColumn("Return", assetReturn, null,
                new TSRiskFactorTablePeriodReducer(new CumulativeReturnReducer())));    

        TSFactorBasedPADecomConfiguration config = new TSFactorBasedPADecomConfiguration(frm, columns, portfolioId, benchmarkId,
                scheme ,computeMarketTiming, marketPortfolio);

        // The table is created from the configuration, the context and the parameters, and it is
        // printed with the printing routine of the sibling returns example.
        TSFactorBasedPAAssetTable table = TableFactory.createTimeSeriesFactorPAAssetTable(config, context, tsp, true);
        TSReturnsPAAssetTableExampleDB.printTable(table);
    }
    
    /**
     * Builds a properties configuration holding connection URL, driver, user and password, and
     * asks the factory for a controller. On ValidationException it prints the stack trace and
     * returns null, which main checks.
     */
    private static IDataController getDataController() {
        Configuration config = new PropertiesConfiguration();
        config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
        config.addProperty("dbDriver", "org.postgresql.Driver");
        config.addProperty("dbUser", "teltavo");
        config.addProperty("dbPass", "<db-password>");
        IDataController dataController;
        try {
            dataController = DataControllerFactory.getInstance(config);
            return dataController;
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
