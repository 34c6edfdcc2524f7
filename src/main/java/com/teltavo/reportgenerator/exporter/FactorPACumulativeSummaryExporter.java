/*
 * Builds a time-series summary table over the entire report period and copies its values into a
 * PAPortfolioSummaryFactor on the report data. The table holds cumulative portfolio and Teltavo
 * portfolio returns, an annualized risk-free rate and one portfolio risk column. When a benchmark
 * name is set, it also holds benchmark and Teltavo benchmark returns and a benchmark risk column.
 * init must run first because it sets hasBenchmark, which both later steps read.
 * createAnalyticTable fills the shared column list and name-to-index map, and createReportData
 * uses that map to find each value by column name.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.analytics.RiskType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.BayesianRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.PredictedRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.RealizedRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.RiskFreeRateLookup;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.AnnualizedReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.SummaryCarinoLinkerReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.PAPortfolioSummaryFactor;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class FactorPACumulativeSummaryExporter extends AbstractReportExporter<PAReportData, TimeSeriesSummaryTable> {
    /**
     * These names are both the column titles and the keys of columnNamesIndexMap, so
     * createReportData must read values with the same constants that createAnalyticTable used to
     * add them.
     */
    private static final String PORTFOLIO_RETURN = "Portfolio Contribution";
    private static final String BENCHMARK_RETURN = "Benchmark Contribution";
    private static final String TELTAVO_PORTFOLIO_RETURN = "Teltavo Portfolio Contribution";
    private static final String TELTAVO_BENCHMARK_RETURN = "Teltavo Benchmark Contribution";
    private static final String RISK_FREE_RATE = "Risk Free Rate";
    private static final String PORTFOLIO_RISK = "Portfolio Risk";
    private static final String BENCHMARK_RISK = "Benchmark Risk";

    /** Index of each column by its name. */
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();
    /**
     * Column definitions in the order they are added; a column's position here is the index stored
     * for its name, and getColumnValue reads the row value at that position.
     */
    private final List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();

    /** True if a benchmark name is set. */
    private boolean hasBenchmark;

    public FactorPACumulativeSummaryExporter(IDataController dataController, IEventManager eventManager) {
        super(dataController, eventManager);
    }

    @Override
    protected void init(ReportSettingsParameters params) {
        eventManager.logInitializing();

        // createAnalyticTable and createReportData both branch on this flag to add and then read
        // the three benchmark columns, so it must be set before either runs.
        hasBenchmark = (params.getBenchmarkName() != null);

    }

    @Override
    protected TimeSeriesSummaryTable createAnalyticTable(ReportSettingsParameters params) {
        eventManager.logCreatingAnalyticTable();

        String portfolioName = params.getPortfolioName();
        // Stays null without a benchmark; it and benchmarkReturn below are only used inside the
        // hasBenchmark block.
        String benchmarkName = hasBenchmark ? params.getBenchmarkName() : null;
        // Always ANNUALIZED, because getRiskScalingType ignores its parameters.
        RiskScalingType riskScalingType = this.getRiskScalingType(params);
        ReturnScalingType returnScalingType = ReturnScalingType.fromName(params.getReturnScaling());

        // Create the analytics
        final PAAnalyticBuilder analyticBuilder = new PAAnalyticBuilder(dataController);

        SummaryDoubleAnalytic portfolioReturn = analyticBuilder.getPortfolioReturn(portfolioName);
        SummaryDoubleAnalytic benchmarkReturn = hasBenchmark ? analyticBuilder.getBenchmarkReturn(portfolioName, benchmarkName) : null;

        //Add columns to the Table
        addColumn(PORTFOLIO_RETURN, portfolioReturn, new CumulativeReturnReducer(returnScalingType));
        addColumn(TELTAVO_PORTFOLIO_RETURN, analyticBuilder.getTeltavoPortfolioReturn(portfolioName), new CumulativeReturnReducer(
                returnScalingType));
        // Unlike the two return columns, the risk-free rate is annualized at the sampling
        // frequency rather than accumulated over the period.
        addColumn(RISK_FREE_RATE, new RiskFreeRateLookup(params.getBaseCurrencyCode()), new AnnualizedReturnReducer(Frequency.getFrequency(params
                .getSamplingFrequency()), returnScalingType));

        // Get the Predicted Risk, Realized Risk and Bayesian Risk columns for the Portfolio
        SummaryDoubleAnalytic variance = analyticBuilder.getVariance(portfolioName, params.getRiskModelName());

        // Predicted risk comes from the factor-model variance, realized risk from the portfolio
        // return series itself, and Bayesian risk blends the two using the configured half-life.
        PredictedRiskSummaryAnalytic predictedRisk = new PredictedRiskSummaryAnalytic(variance, riskScalingType);
        RealizedRiskSummaryAnalytic realizedRisk = new RealizedRiskSummaryAnalytic(portfolioReturn, riskScalingType);
        BayesianRiskSummaryAnalytic bayesianRisk = new BayesianRiskSummaryAnalytic(predictedRisk, realizedRisk, new DoubleWrapper(params.getBayesianHalfLife()));

        // Only one of the three risk analytics becomes a column; any risk type other than
        // predicted or realized falls through to Bayesian. Risk columns get no reducer.
        if (RiskType.fromName(params.getRiskType()).equals(RiskType.PREDICTED_RISK)) {
            addColumn(PORTFOLIO_RISK, predictedRisk, null);
        } else if (RiskType.fromName(params.getRiskType()).equals(RiskType.REALIZED_RISK)) {
            addColumn(PORTFOLIO_RISK, realizedRisk, null);
        } else {
            addColumn(PORTFOLIO_RISK, bayesianRisk, null);
        }

        if (hasBenchmark) {
            addColumn(BENCHMARK_RETURN, benchmarkReturn, new CumulativeReturnReducer(returnScalingType));
            addColumn(TELTAVO_BENCHMARK_RETURN, analyticBuilder.getTeltavoBenchmarkReturn(portfolioName, benchmarkName), new CumulativeReturnReducer(
                    returnScalingType));

            // The benchmark variance is the factor-model total variance of the benchmark scaled to
            // the portfolio, divided by the squared portfolio reference value; for example, a
            // variance of 400 and a reference value of 200 give 400 / 40000 = 0.01.
            SummaryDoubleAnalytic refValue = new PortfolioReferenceValue(new PortfolioLookup(portfolioName));
            SummaryDoubleAnalytic refSqr = new DoubleOperator(refValue, DoubleWrapper.TWO, "^");
            FactorRiskModelAnalytic factorModel = new FactorRiskModelLookup(params.getRiskModelName());
            AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioName, benchmarkName);
            SummaryDoubleAnalytic benchmarkVariance = new DoubleOperator(new TotalVarianceAnalytic(factorModel, scaledBenchmark), refSqr, "/");

            // Get the Predicted Risk, Realized Risk and Bayesian Risk columns for the Benchmark
            predictedRisk = new PredictedRiskSummaryAnalytic(benchmarkVariance, riskScalingType);
            // Reassigning these locals does not touch the portfolio risk column, which keeps the
            // analytic object it was given.
            realizedRisk = new RealizedRiskSummaryAnalytic(benchmarkReturn, riskScalingType);
            bayesianRisk = new BayesianRiskSummaryAnalytic(predictedRisk, realizedRisk, new DoubleWrapper(params.getBayesianHalfLife()));

            // The same risk-type choice as for the portfolio, so both risk columns always use one
            // kind of risk.
            if (RiskType.fromName(params.getRiskType()).equals(RiskType.PREDICTED_RISK)) 
                addColumn(BENCHMARK_RISK, predictedRisk, null);
            else if (RiskType.fromName(params.getRiskType()).equals(RiskType.REALIZED_RISK))
                addColumn(BENCHMARK_RISK, realizedRisk, null);
            else
                addColumn(BENCHMARK_RISK, bayesianRisk, null);

        }

        //Create the Summary Table Configuration
        TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);

        // The context fixes the currency, price attribute, exchange rate and description attribute
        // names, and the portfolioId parameter is set on it.
        TimeSeriesContext context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate",
                "market.Description");
        context.setParameter("portfolioId", portfolioName);

        // Frequency.ENTIRE treats the whole report period as one step, and createReportData reads
        // only the first row.
        ReportTsParameters tsParameters = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);

        //Create the Summary TimeSeries Table
        TimeSeriesSummaryTable table = null;
        final String errorMessage = "Error creating Factor PA Cumulative Summary table";
        try {
            // Errors the factory collects without throwing are logged and the table is still
            // returned; only a TimeSeriesException aborts, wrapped as a TableCreationException
            // with the same message prefix.
            table = TableFactory.createTimeSeriesSummaryTable(config, context, tsParameters, false);
            eventManager.logTableErrors(errorMessage, table.getExceptions());
        } catch (TimeSeriesException e) {
            throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);

        }
        return table;
    }

    private RiskScalingType getRiskScalingType(ReportParameters params) {
        return RiskScalingType.ANNUALIZED;
    }

    @Override
    protected void createReportData(PAReportData reportData, TimeSeriesSummaryTable analyticTable, ExplorerPrecomputedData precomputedData) {
        eventManager.logCreatingReportData();

        // Only the first row key is used; an empty table makes next() throw
        // NoSuchElementException.
        TimeSeriesRowKey<Object> key = (TimeSeriesRowKey) Lists.newArrayList(analyticTable.getRowKeys()).iterator().next();
        double activeReturn = 0.0;
        double teltavoActiveReturn = 0.0;

        PAPortfolioSummaryFactor paPortfolioSummaryFactor = new PAPortfolioSummaryFactor();
        // Trading effect is the active return minus the Teltavo active return. For example,
        // portfolio 0.05, benchmark 0.03, Teltavo portfolio 0.045 and Teltavo benchmark 0.03 give
        // 0.02 - 0.015 = 0.005. A null return counts as 0 here only. The setters below pass nulls
        // through unchanged.
        if (hasBenchmark) { //SPA
            //Trading Effect = Active Return - Teltavo Active Return
            Double portReturn = (Double) getColumnValue(analyticTable.getRow(key), PORTFOLIO_RETURN);
            Double benchReturn = (Double) getColumnValue(analyticTable.getRow(key), BENCHMARK_RETURN);
            activeReturn = (portReturn == null ? 0 : portReturn.doubleValue()) - (benchReturn == null ? 0 : benchReturn.doubleValue());

            portReturn = (Double) getColumnValue(analyticTable.getRow(key), TELTAVO_PORTFOLIO_RETURN);
            benchReturn = (Double) getColumnValue(analyticTable.getRow(key), TELTAVO_BENCHMARK_RETURN);
            teltavoActiveReturn = (portReturn == null ? 0 : portReturn.doubleValue()) - (benchReturn == null ? 0 : benchReturn.doubleValue());

            paPortfolioSummaryFactor.setTradingEffect(activeReturn - teltavoActiveReturn);
        } else {//PPA
            //Trading Effect = Portfolio Return - Teltavo Portfolio Return
            Double folioReturn = (Double) getColumnValue(analyticTable.getRow(key), PORTFOLIO_RETURN);
            Double teltavoFolioReturn = (Double) getColumnValue(analyticTable.getRow(key), TELTAVO_PORTFOLIO_RETURN);
            // Without a benchmark, the trading effect is the portfolio return minus the Teltavo
            // portfolio return; for example, 0.05 - 0.045 = 0.005.
            Double tradingEffect = (folioReturn == null ? 0 : folioReturn.doubleValue()) - (teltavoFolioReturn == null ? 0 : teltavoFolioReturn.doubleValue());
            paPortfolioSummaryFactor.setTradingEffect(tradingEffect);
        }

        // These values go through uncast to numbers, so a missing column or empty cell yields null
        // here, and the cast relies on every column holding a Double.
        paPortfolioSummaryFactor.setPortfolioReturn((Double) getColumnValue(analyticTable.getRow(key), PORTFOLIO_RETURN));
        paPortfolioSummaryFactor.setRiskFreeRate((Double) getColumnValue(analyticTable.getRow(key), RISK_FREE_RATE));
        paPortfolioSummaryFactor.setPortfolioRisk((Double) getColumnValue(analyticTable.getRow(key), PORTFOLIO_RISK));

        // Without a benchmark, the benchmark return and risk fields are never set on the summary.
        if (hasBenchmark) { //SPA fields
            paPortfolioSummaryFactor.setBenchmarkReturn((Double) getColumnValue(analyticTable.getRow(key), BENCHMARK_RETURN));
            paPortfolioSummaryFactor.setBenchmarkRisk((Double) getColumnValue(analyticTable.getRow(key), BENCHMARK_RISK));
        }

        reportData.setPaPortfolioSummaryFactor(paPortfolioSummaryFactor);
    }

    /**
     * The index recorded is the list size after the add minus one, so the third column added maps
     * to index 2; adding a name twice leaves the map pointing at the later column.
     */
    @SuppressWarnings("unchecked")
    protected void addColumn(String name, SummaryDoubleAnalytic analytic, CumulativeReturnReducer linkerReducer) {
        TSSummaryAnalyticColumn<Double> column = new TSSummaryAnalyticColumn<Double>(name, analytic, null,
                linkerReducer, null);
        columns.add(column);
        columnNamesIndexMap.put(name, columns.size() - 1);
    }

    /**
     * Same as the other overload, but passes both a Carino linker reducer and a linker to the
     * column.
     */
    @SuppressWarnings("unchecked")
    protected void addColumn(String name, SummaryDoubleAnalytic analytic, SummaryCarinoLinkerReducer linkerReducer, CarinoLinker linker) {
        TSSummaryAnalyticColumn<Double> column = new TSSummaryAnalyticColumn<Double>(name, analytic, null,
                linkerReducer, linker);
        columns.add(column);
        columnNamesIndexMap.put(name, columns.size() - 1);
    }

    /**
     * Returns null when the name was never added as a column, such as the benchmark columns when
     * no benchmark is set, as well as when the row's cell is null.
     */
    private Object getColumnValue(Table.Row<TimeSeriesRowKey<Object>> row, final String columnName) {
        Object value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        if (columnIndex != null) {
            value = row.getValue(columnIndex.intValue());
        }
        return value;
    }
    
}
