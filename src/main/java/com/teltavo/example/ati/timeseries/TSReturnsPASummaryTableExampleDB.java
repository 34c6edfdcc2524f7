/*
 * Builds and prints two returns summary tables for one portfolio against a benchmark, reading data
 * through a database-backed data controller. main composes summary analytics from the portfolio
 * holdings, a benchmark scaled to the portfolio and daily base-currency returns, wraps them in
 * named columns, and hands the column list to the table factory along with a shared context and
 * time series parameters. The first table reports daily values, some of them cumulated with an
 * accumulator. The parameter object is then switched to a single reporting period over the whole
 * range, and a second table reduces and links the daily values into whole-period figures. After
 * each table is printed, printException lists the errors that table collected.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.summary.AssetCountAnalytic;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.InformationRatioAnalytic;
import com.teltavo.ati.analytics.summary.ItfRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.NullValueAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.RealizedRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TradingEffectAnalytic;
import com.teltavo.ati.analytics.summary.TstatAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesEvaluationException;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.accumulator.CumulativeReturnAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.SummaryCarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.ValueSeriesReducer;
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

/**
 * This is the time series example using Teltavo Toolkit API, db version, which you can use for creating returns summary table
 *
 */
public class TSReturnsPASummaryTableExampleDB extends AbstractExample {

    public static void main(String[] args) throws IOException, TimeSeriesException {

        // getDataController either returns a controller or throws IllegalStateException, so
        // nothing below runs without a data source.
        IDataController controller = getDataController();
        
        // Creates a time series context on the currency USD, with asset price label market.Price
        TimeSeriesContext context = new TimeSeriesContext(controller, "USD", "market.Price", "Exchange Rate", "market.Description");
        
        String portfolioID = "Portfolio Example";
        // The portfolio id is set on the context as parameter "portfolioId" and is also passed to
        // each analytic below; both must use the same string.
        context.setParameter("portfolioId", portfolioID);
        String benchmarkID = "market.Sample Benchmark";
        PortfolioHoldings pf = new PortfolioHoldings(portfolioID);

        // The benchmark comes from AnalyticsUtils as a holdings analytic scaled to the portfolio,
        // so benchmark returns and counts are built from it the same way they are built from pf.
        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);

        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();

        // ref is the shared denominator: the portfolio return, benchmark return and both trading
        // effects below are each divided by this portfolio reference value, so they all sit on the
        // same base.
        SummaryDoubleAnalytic ref = new PortfolioReferenceValue(new PortfolioLookup(portfolioID));

        SummaryDoubleAnalytic folioAssetCount = new AssetCountAnalytic(pf);

        SummaryDoubleAnalytic benchmarkAssetCount = new AssetCountAnalytic(scaledBenchmark);

        // Takes the weighted total of daily base-currency returns over the holdings and divides it
        // by ref. For example, a weighted total of 2,000 against a reference of 100,000 gives
        // 0.02.
        SummaryDoubleAnalytic folioReturn = new DoubleOperator(new WeightedTotalValueAnalytic(pf, dailyReturn), ref, "/");

        SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn), ref, "/");

        // Portfolio return minus benchmark return; with 0.02 and 0.015 this is 0.005.
        SummaryDoubleAnalytic activeReturn = new DoubleOperator(folioReturn, benchmarkReturn, "-");

        // The trading effect is wrapped in NullValueAnalytic with DoubleWrapper.ZERO and then
        // divided by ref, the same base as folioReturn.
        SummaryDoubleAnalytic folioTradingEffect = new DoubleOperator(new NullValueAnalytic(new TradingEffectAnalytic(portfolioID), DoubleWrapper.ZERO), ref, "/");

        SummaryDoubleAnalytic benchmarkTradingEffect = new DoubleOperator(new NullValueAnalytic(new TradingEffectAnalytic(benchmarkID), DoubleWrapper.ZERO), ref, "/");

        SummaryDoubleAnalytic activeTradingEffect = new DoubleOperator(folioTradingEffect, benchmarkTradingEffect, "-");
        // Active return plus active trading effect. Continuing the example, 0.005 + (0.001 −
        // 0.0004) = 0.0056. It feeds only the trading effect linker of the second table.
        SummaryDoubleAnalytic teltavoActiveReturn = new DoubleOperator(activeReturn, activeTradingEffect, "+");
        
        // Create time series parameters 
        ReportTsParameters tsp = new ReportTsParameters(Frequency.DAILY);
        // The trading day element id and type select the trading-day calendar the daily series
        // follows; the id is passed as given.
        tsp.setTradingDayElementId("US2TeltavoMH");
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        // Both tables use this one date range; before the second table, only the reporting
        // frequency on this same object is changed.
        tsp.setStartDate(new LocalDate("2009-05-31"));
        tsp.setEndDate(new LocalDate("2009-06-03"));

        // Creates the summary table columns to add on
        List<TSSummaryAnalyticColumn<?>> summaryColumns = Lists.newArrayList();

        TSSummaryAnalyticColumn<Double> pfReturn = new TSSummaryAnalyticColumn<Double>("Portfolio Return(Daily)", folioReturn);

        TSSummaryAnalyticColumn<Double> pfAssetCount = new TSSummaryAnalyticColumn<Double>("Portfolio Asset Count", folioAssetCount);

        TSSummaryAnalyticColumn<Double> bhAssetCount = new TSSummaryAnalyticColumn<Double>("Benchmark Asset Count", benchmarkAssetCount);

        TSSummaryAnalyticColumn<Double> bmReturn = new TSSummaryAnalyticColumn<Double>("Benchmark Return(Daily)", benchmarkReturn);

        // Computes the same difference as activeReturn, through a fresh DoubleOperator on the same
        // two analytics.
        TSSummaryAnalyticColumn<Double> activeReturnCol = new TSSummaryAnalyticColumn<Double>("Active Return(Daily)", new DoubleOperator(folioReturn, benchmarkReturn, "-"));

        TSSummaryAnalyticColumn<Double> tradingEffectCol = new TSSummaryAnalyticColumn<Double>("Portfolio Trading Effect(Daily)", folioTradingEffect);

        // Creates a portfolio cumulative return column
        TSSummaryAnalyticColumn<Double> pfCumulativeReturn = new TSSummaryAnalyticColumn<Double>("Portfolio Return(cum)", folioReturn, new CumulativeReturnAccumulator());
        
        // Creates a benchmark cumulative return column
        TSSummaryAnalyticColumn<Double> bmCumulativeReturn = new TSSummaryAnalyticColumn<Double>("Benchmark Return(cum)", benchmarkReturn, new CumulativeReturnAccumulator());
        
        // add the columns to the summary columns of the table
        summaryColumns.add(pfReturn);
        // The order of this list is the column order given to the table configuration; the two
        // asset counts are added last.
        summaryColumns.add(bmReturn);
        summaryColumns.add(activeReturnCol);
        summaryColumns.add(tradingEffectCol);
        summaryColumns.add(pfCumulativeReturn);
        summaryColumns.add(bmCumulativeReturn);

        summaryColumns.add(pfAssetCount);
        summaryColumns.add(bhAssetCount);

        //  Gets the configuration for time series summary table
        TSSummaryTableConfiguration summaryConfig = new TSSummaryTableConfiguration(summaryColumns);
        
        // Create time series summary table
        TimeSeriesSummaryTable summaryTable = TableFactory.createTimeSeriesSummaryTable(summaryConfig, context, tsp, false);
        
        // output the summary table
        TimeSeriesSummaryTableExample.printSummaryTable(summaryTable);
        
        // Print the exceptions when creating the summary table
        printException(summaryTable);
        
        // Everything below reuses context and tsp. Because tsp is mutated next, the first table
        // must be built and printed before this point.
        System.out.println("*********************Cummulation over entire period ************************************************");
        // Re-creates another summary table with time series that has a reporting frequency of ENTIRE
        tsp.setReportingFrequency(Frequency.ENTIRE);

        // This one linker, built on the portfolio and benchmark returns as an active pair, is
        // shared by the active return, overweight and underweight contribution, IR and t-stat
        // columns. Its reducer also feeds both information ratio analytics.
        CarinoLinker linker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE);
        SummaryCarinoLinkerReducer reducer = new SummaryCarinoLinkerReducer(linker);   
        SummaryDoubleAnalytic overWeightContribution = AnalyticsUtils.getOverWeightContribution(portfolioID, benchmarkID);
        // The overweight contribution series is used three ways: reduced and linked as a
        // cumulative value, turned into annualized realized risk, and combined with both of these
        // into an information ratio, from which the t-stat is derived.
        ItfRiskSummaryAnalytic overWeigthRisk = new RealizedRiskSummaryAnalytic(overWeightContribution, RiskScalingType.ANNUALIZED);
        InformationRatioAnalytic overWeightIr = new InformationRatioAnalytic(overWeightContribution, reducer, overWeigthRisk);
        SummaryDoubleAnalytic overWeightTstat = new TstatAnalytic(overWeightIr);
        
        // Here the third constructor argument, the accumulator, is null and the fourth is a
        // reducer. The reducer collapses the daily series into the one value per reporting period
        // that the ENTIRE frequency requires.
        TSSummaryAnalyticColumn<Double> pfCumReturn = new TSSummaryAnalyticColumn<Double>("Portfolio Return(cum)", folioReturn, null, new CumulativeReturnReducer());
        TSSummaryAnalyticColumn<Double> bhCumReturn = new TSSummaryAnalyticColumn<Double>("Benchmark Return(cum)", benchmarkReturn, null, new CumulativeReturnReducer());


        // Passes both the reducer and the linker built from folioReturn and benchmarkReturn, whose
        // difference is activeReturn.
        TSSummaryAnalyticColumn<Double> activeReturnCum = new TSSummaryAnalyticColumn<Double>("Active Return(cum)", activeReturn, null, reducer, linker);
        // The active trading effect is linked with its own linker, built on activeReturn and the
        // sum of active return and active trading effect. It does not reuse the linker above.
        CarinoLinker tradingEffectLinker = new CarinoLinker(activeReturn, teltavoActiveReturn, PortfolioType.ACTIVE);
        TSSummaryAnalyticColumn<Double> tradingEffectCum = new TSSummaryAnalyticColumn<Double>("Trading Effect(cum)", activeTradingEffect, null, new SummaryCarinoLinkerReducer(tradingEffectLinker), tradingEffectLinker);
        // The weight and count columns for positive and negative contributors and for out- and
        // underperformers use AverageValueReducer, so each shows the mean daily value over the
        // range rather than a total.
        TSSummaryAnalyticColumn<Double> positiveContributionWeightCol  = new TSSummaryAnalyticColumn<Double>("PositiveRelativeContributionWeight",AnalyticsUtils.getPositiveRelativeContributorsWeight(portfolioID, benchmarkID),   null, new AverageValueReducer());
        TSSummaryAnalyticColumn<Double> negitiveContributionWeightCol  = new TSSummaryAnalyticColumn<Double>("NegativeRelativeContributionWeight",AnalyticsUtils.getNegativeRelativeContributorsWeight(portfolioID, benchmarkID),   null, new AverageValueReducer());
        TSSummaryAnalyticColumn<Double> positveContributionCountCol  = new TSSummaryAnalyticColumn<Double>("PositiveRelativeContributionAssetCount",AnalyticsUtils.getPositiveRelativeContributorsAssetCount(portfolioID, benchmarkID), null, new AverageValueReducer());
        TSSummaryAnalyticColumn<Double> negContributionCountCol  = new TSSummaryAnalyticColumn<Double>("NegativeRelativeContributionAssetCount",AnalyticsUtils.getNegativeRelativeContributorsAssetCount(portfolioID, benchmarkID), null, new AverageValueReducer());

        TSSummaryAnalyticColumn<Double> outperformWeightCol  = new TSSummaryAnalyticColumn<Double>("outPerfomersWeight",AnalyticsUtils.getOutPerfomersWeight(portfolioID, benchmarkID), null, new AverageValueReducer());
        TSSummaryAnalyticColumn<Double> underperformWeightCol  = new TSSummaryAnalyticColumn<Double>("underPerfomersWeight",AnalyticsUtils.getUnderPerfomersWeight(portfolioID, benchmarkID), null, new AverageValueReducer());
        TSSummaryAnalyticColumn<Double> outperformAssetCountCol  = new TSSummaryAnalyticColumn<Double>("outperformAssetCount",AnalyticsUtils.getOutPerfomersAssetCount(portfolioID, benchmarkID), null, new AverageValueReducer());
        TSSummaryAnalyticColumn<Double> underperformAssetCountCol  = new TSSummaryAnalyticColumn<Double>("underperformAssetCount",AnalyticsUtils.getUnderPerfomersAssetCount(portfolioID, benchmarkID), null, new AverageValueReducer());
        TSSummaryAnalyticColumn<Double> overWeightCumContributionCol  = new TSSummaryAnalyticColumn<Double>("overWeightContribution",overWeightContribution, null, reducer, linker);
        // This column gives only the linker and no reducer, because the IR analytic already takes
        // the reducer and the risk analytic itself.
        TSSummaryAnalyticColumn<Double> overWeightIRCol = new TSSummaryAnalyticColumn<Double>("overWeightIR", overWeightIr, null, null, linker);
        TSSummaryAnalyticColumn<Double> overWeightTstatCol = new TSSummaryAnalyticColumn<Double>("overWeightTstat", overWeightTstat, null, null, linker);
        
        TSSummaryAnalyticColumn<Double> underWeightCumContributionCol  = new TSSummaryAnalyticColumn<Double>("underWeightContribution",AnalyticsUtils.getUnderWeightContribution(portfolioID, benchmarkID), null, reducer, linker);
        // Uses the same asset count analytics as the first table, reduced with FIRST and LAST to
        // report the count on the first and last date of the range.
        TSSummaryAnalyticColumn<Double> portfolioNamesAtStart = new TSSummaryAnalyticColumn<Double>("portfolioNamesAtStart", folioAssetCount,null, new ValueSeriesReducer(ValueSeriesReducer.Operator.FIRST));
        TSSummaryAnalyticColumn<Double> portfolioNamesAtEnd = new TSSummaryAnalyticColumn<Double>("portfolioNamesAtEnd", folioAssetCount, null,new ValueSeriesReducer(ValueSeriesReducer.Operator.LAST));
        TSSummaryAnalyticColumn<Double> benchmarkNamesAtStart = new TSSummaryAnalyticColumn<Double>("benchmarkNamesAtStart", benchmarkAssetCount,null, new ValueSeriesReducer(ValueSeriesReducer.Operator.FIRST));
        TSSummaryAnalyticColumn<Double> benchmarkNamesAtEnd = new TSSummaryAnalyticColumn<Double>("benchmarkNamesAtEnd", benchmarkAssetCount, null,new ValueSeriesReducer(ValueSeriesReducer.Operator.LAST));

        // Annualized realized risk of the daily active return, passed to the information ratio as
        // its risk argument together with the shared reducer.
        RealizedRiskSummaryAnalytic realizedRisk = new RealizedRiskSummaryAnalytic(activeReturn, RiskScalingType.ANNUALIZED);
        InformationRatioAnalytic ir = new InformationRatioAnalytic(activeReturn, reducer, realizedRisk); 
        // A new list is created rather than the first one being cleared, so the list behind the
        // first configuration is left unchanged.
        summaryColumns = Lists.newArrayList();
        summaryColumns.add(pfCumReturn);
        summaryColumns.add(bhCumReturn);
        summaryColumns.add(activeReturnCum);
        summaryColumns.add(tradingEffectCum);
        // These two columns use the two-argument constructor with no accumulator, reducer or
        // linker, the same form as the daily columns of the first table.
        summaryColumns.add(new TSSummaryAnalyticColumn("active Pf Realized Risk", realizedRisk));
        summaryColumns.add(new TSSummaryAnalyticColumn("active pf ir", ir));

        summaryColumns.add(positiveContributionWeightCol);
        summaryColumns.add(negitiveContributionWeightCol);
        summaryColumns.add(positveContributionCountCol);
        summaryColumns.add(negContributionCountCol);
        summaryColumns.add(outperformWeightCol);
        summaryColumns.add(underperformWeightCol);
        summaryColumns.add(outperformAssetCountCol);
        summaryColumns.add(underperformAssetCountCol);
        summaryColumns.add(overWeightCumContributionCol);
        summaryColumns.add(overWeightIRCol);
        summaryColumns.add(overWeightTstatCol);
        summaryColumns.add(underWeightCumContributionCol);
        summaryColumns.add(portfolioNamesAtStart );
        summaryColumns.add(portfolioNamesAtEnd );
        summaryColumns.add(benchmarkNamesAtStart );
        summaryColumns.add(benchmarkNamesAtEnd );
        
        summaryConfig = new TSSummaryTableConfiguration(summaryColumns);
        // Built with the same context and with tsp now set to ENTIRE; the false flag matches the
        // first call.
        summaryTable = TableFactory.createTimeSeriesSummaryTable(summaryConfig, context, tsp, false);
        
        // output the summary table
        TimeSeriesSummaryTableExample.printSummaryTable(summaryTable);
        
        // Print the exceptions when creating the summary table
        printException(summaryTable);
    }


    /**
     * Called after each table is printed. Each collected exception is printed, and for an
     * evaluation exception the analytic of the failing column is printed as well. This ties the
     * error to a specific column when many columns share analytics.
     */
    private static void printException(TimeSeriesSummaryTable summaryTable) {
        for (RuntimeException exc : summaryTable.getExceptions()) {
            System.out.println(exc);
            if (exc instanceof TimeSeriesEvaluationException) {
                System.out.println(((TimeSeriesEvaluationException) exc).getEvalEx().getColumn().getAnalytic());
            }
        }
    }

    /**
     * Get the data controller
     * @return IDataController the data controller
     */
    private static IDataController getDataController() {
        // The connection settings are built in memory as four properties rather than read from a
        // file; the factory looks them up by these key names.
        Configuration dbConfig = new PropertiesConfiguration();
        dbConfig.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
        dbConfig.addProperty("dbDriver", "org.postgresql.Driver");
        dbConfig.addProperty("dbUser", "teltavo");
        dbConfig.addProperty("dbPass", "<db-password>");
        // On ValidationException the stack trace is printed and an IllegalStateException is thrown.
        try {
            return DataControllerFactory.getInstance(dbConfig);
        } catch (ValidationException e) {
            e.printStackTrace();
            throw new IllegalStateException("Invalid data controller configuration", e);
        }
    }

}
