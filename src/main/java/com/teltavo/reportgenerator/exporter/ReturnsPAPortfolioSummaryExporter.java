/*
 * Builds one time-series summary table for a returns performance-attribution report and copies its
 * values into a PAPortfolioSummaryReturns. init stores the prefixed portfolio name, the benchmark
 * name and the report dates. createAnalyticTable registers each column through addColumn with its
 * reducer and linker, then buildAnalyticTable turns the collected columns into the table.
 * createReportData walks the table's rows in period-start order and setDataEntry fills the
 * summary, also asking the data controller for begin and end asset counts. Because setDataEntry
 * reads the fields set by init, init must run before createReportData.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.summary.SummaryAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.ItfSinglePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.PAPortfolioSummaryReturns;
import com.teltavo.model.report.PAReportData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Fixes the base exporter's type arguments to Double-valued summary analytics,
 * TSSummaryAnalyticColumn columns and a TimeSeriesSummaryTable, so the Double columns and Double
 * reducers built here match what the table yields.
 */
public class ReturnsPAPortfolioSummaryExporter
        extends AbstractReturnsPAExporter<SummaryAnalytic<Double>, TSSummaryAnalyticColumn<Double>, TimeSeriesSummaryTable, ItfSinglePeriodReducer<Double, Double>, Double> {

    /**
     * Each label is used twice: as the column name passed to addColumn and as the lookup key
     * passed to getColumnValue or getColumnValueInteger. The shared constant text is the only link
     * between a column and the summary field it fills.
     */
    private static final String TRADING_EFFECT = "Trading Effect";
    private static final String PORTFOLIO_RETURN = "Portfolio Return";
    private static final String PORTFOLIO_RISK = "Portfolio Risk";
    private static final String BENCHMARK_RETURN = "Benchmark Return";
    private static final String BENCHMARK_RISK = "Benchmark Risk";
    private static final String ACTIVE_RETURN = "Active Return";
    private static final String ACTIVE_RISK = "Active Risk";
    private static final String ACTIVE_IR = "Active IR";
    private static final String ACTIVE_T_STAT = "Active T-Stat";
    private static final String OVERWEIGHT_RETURN = "Overweight(Ctrb) Return";
    private static final String OVERWEIGHT_RISK = "Overweight(Ctrb) Risk";
    private static final String OVERWEIGHT_IR = "Overweight(Ctrb) IR";
    private static final String OVERWEIGHT_T_STAT = "Overweight(Ctrb) T-Stat";
    private static final String UNDERWEIGHT_RETURN = "Underweight(Ctrb) Return";
    private static final String UNDERWEIGHT_RISK = "Underweight(Ctrb) Risk";
    private static final String UNDERWEIGHT_IR = "Underweight(Ctrb) IR";
    private static final String UNDERWEIGHT_T_STAT = "Underweight(Ctrb) T-Stat";
    private static final String OUTPERFORMERS_ASSET_COUNT = "Outperformers - Total # of Assets";
    private static final String UNDERPERFORMERS_ASSET_COUNT = "Underperformers - Total # of Assets";
    private static final String POSITIVE_RELATIVE_CONTRIB_ASSET_COUNT = "Positive Relative Contributors - Total # of Assets";
    private static final String NEGATIVE_RELATIVE_CONTRIB_ASSET_COUNT = "Negative Relative Contributors - Total # of Assets";
    private static final String OUTPERFORMERS_AVG_WGT = "Outperformers - Average Portfolio Weight";
    private static final String UNDERPERFORMERS_AVG_WGT = "Underperformers - Average Portfolio Weight";
    private static final String POSITIVE_RELATIVE_CONTRIB_AVG_WGT = "Positive Relative Contributors - Average Portfolio Weight";
    private static final String NEGATIVE_RELATIVE_CONTRIB_AVG_WGT = "Negative Relative Contributors - Average Portfolio Weight";

    /**
     * Prepended by addPrefixIfNeeded to every name that does not already start with "market.".
     */
    private static final String TELTAVO_PREFIX = "teltavo.";
    /**
     * Set in init and used only for the asset lookups in setDataEntry. Unlike this field, the
     * analytics in createAnalyticTable receive the portfolio name unprefixed.
     */
    private String portfolioNameWithPrefix;
    /**
     * Held unprefixed so it can be compared with "Cash" in setDataEntry before any prefix is
     * added.
     */
    private String benchmarkName;
    /**
     * Set by init for the asset-count lookups. createAnalyticTable reads its own local dates from
     * params and does not use these fields.
     */
    private LocalDate startDate;
    private LocalDate endDate;

    public ReturnsPAPortfolioSummaryExporter(IDataController dataController, IEventManager eventManager) {
        super(dataController, eventManager);
    }

    @Override
    protected void init(ReportSettingsParameters params) {
        super.init(params);

        // The benchmark name is kept as given here; it gets the prefix only at its asset lookups.
        this.portfolioNameWithPrefix = addPrefixIfNeeded(params.getPortfolioName());
        this.benchmarkName = params.getBenchmarkName();
        this.startDate = params.getStartDate();
        this.endDate = params.getEndDate();
    }

    /**
     * Leaves null and "market."-prefixed names unchanged; any other name gets TELTAVO_PREFIX, e.g.
     * "Growth" becomes "teltavo.Growth".
     */
    protected String addPrefixIfNeeded(String baseString) {
        String prefixedString = baseString;
        if (baseString != null && !baseString.startsWith("market.")) {
            prefixedString = TELTAVO_PREFIX + baseString;
        }
        return prefixedString;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected TimeSeriesSummaryTable createAnalyticTable(ReportSettingsParameters params) {
        eventManager.logCreatingAnalyticTable();

        // The IDs are taken straight from params without TELTAVO_PREFIX; the analytic builder and
        // the context parameter both receive them in this raw form.
        String portfolioID = params.getPortfolioName();
        String benchmarkID = params.getBenchmarkName();
        LocalDate startDate = params.getStartDate();
        LocalDate endDate = params.getEndDate();
        ReturnScalingType returnScalingType = ReturnScalingType.fromName(params.getReturnScaling());

        // Checked before any column is added, so a missing benchmark throws
        // IllegalArgumentException with this message and leaves no partly built column set.
        Preconditions.checkArgument(benchmarkID != null, "There should be a benchmark specified for a Returns PA");

        // A new builder is made on each call; every analytic below comes from it and shares the
        // same data controller.
        PAAnalyticBuilder analyticBuilder = new PAAnalyticBuilder(dataController);

        SummaryDoubleAnalytic portfolioReturn = analyticBuilder.getPortfolioReturn(portfolioID);
        SummaryDoubleAnalytic benchmarkReturn = analyticBuilder.getBenchmarkReturn(portfolioID, benchmarkID);

        // Both return columns reduce their per-period values through a fresh
        // CumulativeReturnReducer using the scaling parsed from params. They pass no accumulator
        // and no linker.
        this.addColumn(PORTFOLIO_RETURN, portfolioReturn, null, new CumulativeReturnReducer(returnScalingType), null);
        // Risk columns use the two-argument addColumn, so no reducer or linker is supplied here.
        this.addColumn(PORTFOLIO_RISK, analyticBuilder.getPortfolioRealizedRisk(portfolioID));

        this.addColumn(BENCHMARK_RETURN, benchmarkReturn, null, new CumulativeReturnReducer(returnScalingType), null);
        this.addColumn(BENCHMARK_RISK, analyticBuilder.getBenchmarkRealizedRisk(portfolioID, benchmarkID));

        // Active return and the active trading effect within it are linked with their own linker;
        // the contribution columns below all share the separate contribution linker.
        CarinoLinker activeReturnLinker = analyticBuilder.getActiveReturnLinker(portfolioID, benchmarkID);
        // The column's reducer and its linker are built on the same activeReturnLinker instance,
        // and the trading-effect column below reuses that same instance.
        this.addColumn(ACTIVE_RETURN, analyticBuilder.getActiveReturn(portfolioID, benchmarkID), null,
                getSummaryCarinoLinkerReducer(params, activeReturnLinker, false), activeReturnLinker);
        this.addColumn(TRADING_EFFECT, analyticBuilder.getTradingEffect(portfolioID, benchmarkID), null,
                getSummaryCarinoLinkerReducer(params, activeReturnLinker, false), activeReturnLinker);

        // Every contribution-based column from here on shares this one linker instance.
        CarinoLinker linker = analyticBuilder.getContributionLinker(portfolioID, benchmarkID);
        this.addColumn(ACTIVE_RISK, analyticBuilder.getActiveRealizedRisk(portfolioID, benchmarkID));
        // For the IR and T-stat columns the reducer goes into the analytic itself rather than to
        // the column, so the column gets only the linker. The T-stat analytics also receive the
        // start and end dates.
        this.addColumn(ACTIVE_IR, analyticBuilder.getActiveIR(portfolioID, benchmarkID, getSummaryCarinoLinkerReducer(params, linker, false)), null, null, linker);
        this.addColumn(ACTIVE_T_STAT, analyticBuilder.getActiveTStat(portfolioID, benchmarkID, getSummaryCarinoLinkerReducer(params, linker, false), startDate, endDate), null, null, linker);

        // Overweight and underweight return columns follow the active-return pattern: the reducer
        // goes to the column and the column gets the shared contribution linker.
        this.addColumn(OVERWEIGHT_RETURN, analyticBuilder.getOverweightContribReturn(portfolioID, benchmarkID), null, getSummaryCarinoLinkerReducer(params, linker, false), linker);
        this.addColumn(OVERWEIGHT_RISK, analyticBuilder.getOverweightContribRisk(portfolioID, benchmarkID));
        this.addColumn(OVERWEIGHT_IR, analyticBuilder.getOverweightContribIR(portfolioID, benchmarkID, getSummaryCarinoLinkerReducer(params, linker, false)), null, null, linker);
        this.addColumn(OVERWEIGHT_T_STAT, analyticBuilder.getOverweightContribTStat(portfolioID, benchmarkID, getSummaryCarinoLinkerReducer(params, linker, false), startDate, endDate), null, null, linker);

        this.addColumn(UNDERWEIGHT_RETURN, analyticBuilder.getUnderweightContribReturn(portfolioID, benchmarkID), null, getSummaryCarinoLinkerReducer(params, linker, false), linker);
        this.addColumn(UNDERWEIGHT_RISK, analyticBuilder.getUnderweightContribRisk(portfolioID, benchmarkID));
        this.addColumn(UNDERWEIGHT_IR, analyticBuilder.getUnderweightContribIR(portfolioID, benchmarkID, getSummaryCarinoLinkerReducer(params, linker, false)), null, null, linker);
        this.addColumn(UNDERWEIGHT_T_STAT, analyticBuilder.getUnderweightContribTStat(portfolioID, benchmarkID, getSummaryCarinoLinkerReducer(params, linker, false), startDate, endDate), null, null, linker);

        // Each count and weight column gets its own AverageValueReducer and no linker.
        this.addColumn(OUTPERFORMERS_ASSET_COUNT, analyticBuilder.getOutPerformersAssetCount(portfolioID, benchmarkID), null, new AverageValueReducer(), null);
        this.addColumn(OUTPERFORMERS_AVG_WGT, analyticBuilder.getOutPerformersWeight(portfolioID, benchmarkID), null, new AverageValueReducer(), null);
        this.addColumn(UNDERPERFORMERS_ASSET_COUNT, analyticBuilder.getUnderPerformersAssetCount(portfolioID, benchmarkID), null, new AverageValueReducer(), null);
        this.addColumn(UNDERPERFORMERS_AVG_WGT, analyticBuilder.getUnderPerformersWeight(portfolioID, benchmarkID), null, new AverageValueReducer(), null);
        this.addColumn(POSITIVE_RELATIVE_CONTRIB_ASSET_COUNT, analyticBuilder.getPositiveRelativeContributorsAssetCount(portfolioID, benchmarkID), null, new AverageValueReducer(), null);
        this.addColumn(POSITIVE_RELATIVE_CONTRIB_AVG_WGT, analyticBuilder.getPositiveRelativeContributorsWeight(portfolioID, benchmarkID), null, new AverageValueReducer(), null);
        this.addColumn(NEGATIVE_RELATIVE_CONTRIB_ASSET_COUNT, analyticBuilder.getNegativeRelativeContributorsAssetCount(portfolioID, benchmarkID), null, new AverageValueReducer(), null);
        this.addColumn(NEGATIVE_RELATIVE_CONTRIB_AVG_WGT, analyticBuilder.getNegativeRelativeContributorsWeight(portfolioID, benchmarkID), null, new AverageValueReducer(), null);

        // Builds the table from every column registered by the addColumn calls above.
        return buildAnalyticTable(params);
    }

    protected TimeSeriesSummaryTable buildAnalyticTable(ReportSettingsParameters params) {

        // Besides the base currency and price attribute from params, the context is given the
        // fixed names "Exchange Rate" and "market.Description".
        TimeSeriesContext context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate",
                "market.Description");
        // Set unprefixed, matching the portfolio ID given to the analytics.
        context.setParameter("portfolioId", params.getPortfolioName());

        // Copied into a new list typed with a wildcard, as the table configuration takes
        // TSSummaryAnalyticColumn<?> elements.
        List<TSSummaryAnalyticColumn<?>> cols = new ArrayList<TSSummaryAnalyticColumn<?>>(getColumns());

        TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(cols);
        // Requests Frequency.ENTIRE; the other time-series settings are derived from params by
        // TSParametersUtils.
        ReportTsParameters tsParameters = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);
        TimeSeriesSummaryTable table = null;
        String errorMessage = "Error creating PA Portfolio Summary table";
        try {
            // Per-column problems gathered on the returned table are only logged, and the table is
            // still returned. A thrown TimeSeriesException becomes a TableCreationException that
            // appends the cause's message and keeps the cause.
            table = TableFactory.createTimeSeriesSummaryTable(config, context, tsParameters, false);
            eventManager.logTableErrors(errorMessage, table.getExceptions());
        } catch (TimeSeriesException e) {
            throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
        }
        return table;
    }

    @Override
    protected void createReportData(PAReportData reportData, TimeSeriesSummaryTable analyticTable, ExplorerPrecomputedData precomputedData) {
        eventManager.logCreatingReportData();
        PAPortfolioSummaryReturns summary = new PAPortfolioSummaryReturns();
        // The row keys are copied into a mutable list so they can be sorted by period start date.
        List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(analyticTable.getRowKeys());
        Collections.sort(keys, TimeSeriesSummaryTable.PERIOD_START_DATE_COMPARATOR);
        // Every row writes into the same summary object, so with several rows the latest period's
        // values replace earlier ones. With no rows the summary stays unfilled but is still
        // attached to reportData.
        for (TimeSeriesRowKey<Object> key : keys) {
            Table.Row<TimeSeriesRowKey<Object>> row = analyticTable.getRow(key);
            setDataEntry(summary, row);
        }
        reportData.setPaPortfolioSummaryReturns(summary);

    }

    /**
     * Copies each labelled column value of one row into the summary, then adds asset counts looked
     * up through the data controller. These lookups run again for every row processed.
     */
    private void setDataEntry(PAPortfolioSummaryReturns summary, Table.Row<TimeSeriesRowKey<Object>> row) {

        summary.setTradingEffect(getColumnValue(TRADING_EFFECT, row));

        summary.setPortfolioReturn(getColumnValue(PORTFOLIO_RETURN, row));
        summary.setPortfolioRisk(getColumnValue(PORTFOLIO_RISK, row));

        summary.setBenchmarkReturn(getColumnValue(BENCHMARK_RETURN, row));
        summary.setBenchmarkRisk(getColumnValue(BENCHMARK_RISK, row));

        summary.setActiveReturn(getColumnValue(ACTIVE_RETURN, row));
        summary.setActiveRisk(getColumnValue(ACTIVE_RISK, row));
        summary.setActiveInformationRatio(getColumnValue(ACTIVE_IR, row));
        summary.setActiveTStat(getColumnValue(ACTIVE_T_STAT, row));

        summary.setOverwtContribReturn(getColumnValue(OVERWEIGHT_RETURN, row));
        summary.setOverwtContribRisk(getColumnValue(OVERWEIGHT_RISK, row));
        summary.setOverwtContribIR(getColumnValue(OVERWEIGHT_IR, row));
        summary.setOverwtContribTStat(getColumnValue(OVERWEIGHT_T_STAT, row));

        summary.setUnderwtContribReturn(getColumnValue(UNDERWEIGHT_RETURN, row));
        summary.setUnderwtContribRisk(getColumnValue(UNDERWEIGHT_RISK, row));
        summary.setUnderwtContribIR(getColumnValue(UNDERWEIGHT_IR, row));
        summary.setUnderwtContribTStat(getColumnValue(UNDERWEIGHT_T_STAT, row));

        // Asset counts are read with getColumnValueInteger, while every other field, including the
        // average weights, is read with getColumnValue.
        summary.setOutperformNumAssets(getColumnValueInteger(OUTPERFORMERS_ASSET_COUNT, row));
        summary.setUnderperformNumAssets(getColumnValueInteger(UNDERPERFORMERS_ASSET_COUNT, row));
        summary.setPosRelContribNumAssets(getColumnValueInteger(POSITIVE_RELATIVE_CONTRIB_ASSET_COUNT, row));
        summary.setNegRelContribNumAssets(getColumnValueInteger(NEGATIVE_RELATIVE_CONTRIB_ASSET_COUNT, row));

        summary.setOutperformAvgPorWeight(getColumnValue(OUTPERFORMERS_AVG_WGT, row));
        summary.setUnderperformAvgPorWeight(getColumnValue(UNDERPERFORMERS_AVG_WGT, row));
        summary.setPosRelContribAvgPorWeight(getColumnValue(POSITIVE_RELATIVE_CONTRIB_AVG_WGT, row));
        summary.setNegRelContribAvgPorWeight(getColumnValue(NEGATIVE_RELATIVE_CONTRIB_AVG_WGT, row));

        // Start and end of each lookup are the same date, so the count is the number of assets
        // returned for that single day under the prefixed portfolio name.
        summary.setPortfolioBeginNumAssets(dataController.getAttributeAssets(portfolioNameWithPrefix, startDate, startDate).size());
        summary.setPortfolioEndNumAssets(dataController.getAttributeAssets(portfolioNameWithPrefix, endDate, endDate).size());

        // The comparison ignores case, so "Cash" or "CASH" counts as one asset at both dates with
        // no lookup. Any other name is prefixed first: for example "SP500" is looked up as
        // "teltavo.SP500", while "market.SP500" is used unchanged.
        if ("Cash".equalsIgnoreCase(benchmarkName)) {
            summary.setBenchmarkBeginNumAssets(1);
            summary.setBenchmarkEndNumAssets(1);
        } else {
            summary.setBenchmarkBeginNumAssets(dataController.getAttributeAssets(addPrefixIfNeeded(benchmarkName), startDate, startDate).size());
            summary.setBenchmarkEndNumAssets(dataController.getAttributeAssets(addPrefixIfNeeded(benchmarkName), endDate, endDate).size());
        }
    }

    @Override
    protected TSSummaryAnalyticColumn<Double> buildNewColumn(String name, SummaryAnalytic<Double> analytic, TSAccumulator<Double> accumulator,
            ItfSinglePeriodReducer<Double, Double> reducer, TSLinker<LocalDate, String, Double> linker) {
        // Builds the column from the arguments exactly as given, so a null accumulator, reducer or
        // linker reaches the TSSummaryAnalyticColumn unchanged.
        return new TSSummaryAnalyticColumn<Double>(name, analytic, accumulator, reducer, linker);
    }
}
