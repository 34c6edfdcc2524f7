/*
 * Builds a time-series summary table of per-period portfolio, benchmark, active, market-timing,
 * factor and specific return analytics, then turns each row into one period entry of the factor
 * subperiod results on the report data. init resets the benchmark flag and the column-name index
 * map. createAnalyticTable registers every column through addColumn, which records each column's
 * position in that map. createReportData sorts the rows by period start and reads the values back
 * by name through getColumnValue. The map is filled only while columns are built, so on one
 * instance init, createAnalyticTable and createReportData must run in that order.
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
import com.teltavo.ati.table.timeseries.accumulator.CumulativeReturnAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.SumAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.ItfSinglePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.PASubperiodResultsFactor;
import com.teltavo.model.report.PASubperiodResultsFactorPeriodData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Exporter that reads the subperiod time series analytics and populates the {@link PAReportData} bean with the appropriate data.
 *
 */
public class FactorPASubperiodOverviewReportTSSummaryTableExporter extends AbstractReportExporter<PAReportData, TimeSeriesSummaryTable>
{
    /**
     * Orders row keys by the start of their period, earliest first, and ignores the key object.
     * Two rows with the same start compare as equal, and Collections.sort keeps them in their
     * current order.
     */
    public static final Comparator<TimeSeriesRowKey<Object>> PERIOD_START_DATE_COMPARATOR = new Comparator<TimeSeriesRowKey<Object>>()
    {
        @Override
        public int compare(TimeSeriesRowKey<Object> k1, TimeSeriesRowKey<Object> k2)
        {
            return k1.getKeyPeriod().getStartOfPeriod().compareTo(k2.getKeyPeriod().getStartOfPeriod());
        }
    };

    private final static String TRADING_EFFECT_CONTRIB = "Trading Effect Contrib";
    private final static String PORTFOLIO_RETURN = "Portfolio Return";
    private final static String CUM_PORTFOLIO_RETURN = "Cum Portfolio Return";
    private final static String CUM_TELTAVO_PORTFOLIO_RETURN = "Cum Teltavo Portfolio Return";
    private final static String BENCHMARK_RETURN = "Benchmark Return";
    private final static String CUM_BENCHMARK_RETURN = "Cum Benchmark Return";
    private final static String CUM_TELTAVO_BENCHMARK_RETURN = "Cum Teltavo Benchmark Return";
    private final static String ACTIVE_RETURN = "Active Return";
    private final static String CUM_ACTIVE_RETURN = "Cum Active Return";
    private final static String MARKET_TIMING = "Market Timing";
    private final static String CUM_MARKET_TIMING = "Cum Market Timing";
    private final static String FACTOR_CONTRIBUTION = "Factor Contribution";
    private final static String CUM_FACTOR_CONTRIBUTION = "Cum Factor Contribution";
    private final static String SPECIFIC_RETURN_CONTRIBUTION = "Specific Return Contribution";
    private final static String CUM_SPECIFIC_RETURN_CONTRIBUTION = "Cum Specific Return Contribution";
    private final static String SPECIFIC_RETURN = "Specific Return";
    private final static String CUM_SPECIFIC_RETURN = "Cum Specific Return";

    /**
     * Maps each column name to its index in the column list given to the table configuration. Only
     * addColumn writes it and getColumnValue reads it. A column that was never added has no entry
     * here, so reading it yields null.
     */
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();
    /**
     * Set in init from whether a benchmark name is given. It decides whether the benchmark,
     * active-return and market-timing columns exist and which formula gives the cumulative trading
     * effect.
     */
    private boolean hasBenchmark;


    public FactorPASubperiodOverviewReportTSSummaryTableExporter(IDataController dataController, IEventManager eventManager)
    {
        super(dataController, eventManager);

    }


    @Override
    protected void init(ReportSettingsParameters params)
    {
       eventManager.logInitializing();
       hasBenchmark = params.getBenchmarkName() != null;
       // Without this reset, an instance reused for another run would keep indexes from the
       // earlier column layout, and getColumnValue could read the wrong column or one that no
       // longer exists.
       columnNamesIndexMap.clear();
    }

    @Override
    protected TimeSeriesSummaryTable createAnalyticTable(ReportSettingsParameters params)
    {
        eventManager.logCreatingAnalyticTable();

        String portfolioId = params.getPortfolioName();
        String benchmarkId = params.getBenchmarkName();
        String riskModelId = params.getRiskModelName();

        TimeSeriesContext context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(),
            params.getPriceAttributeName(), "Exchange Rate", "market.Description");

        // The portfolio id is also set on the context as a parameter, in addition to being passed
        // to each analytic builder call.
        context.setParameter("portfolioId", portfolioId);

        // linkers and reducers
        ReturnScalingType returnScalingType = ReturnScalingType.CUMULATIVE;
        // Cumulative scaling; this reducer is used only for the period benchmark return column.
        ItfSinglePeriodReducer<?, ?> returnReducer = new CumulativeReturnReducer(returnScalingType);

        // columns
        PAAnalyticBuilder analyticBuilder = new PAAnalyticBuilder(dataController);
        List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();

        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dataController);

        // The same analytic feeds both the period and the cumulative portfolio columns. The only
        // difference is the CumulativeReturnAccumulator on the second.
        SummaryDoubleAnalytic folioReturn = builder.getPeriodReturn(portfolioId);
        addColumn(columns, PORTFOLIO_RETURN, folioReturn, null, null, null);
        addColumn(columns, CUM_PORTFOLIO_RETURN, folioReturn, new CumulativeReturnAccumulator(), null, null);
        addColumn(columns, CUM_TELTAVO_PORTFOLIO_RETURN, analyticBuilder.getTeltavoPortfolioReturn(portfolioId),
            new CumulativeReturnAccumulator(), null, null);

        // Built whether or not a benchmark is set, so benchmarkId may be null in this call.
        SummaryDoubleAnalytic tradingEffect = builder.getTradingEffect(portfolioId, benchmarkId);
        addColumn(columns, TRADING_EFFECT_CONTRIB, tradingEffect, null, null, null);

        SummaryDoubleAnalytic benchmarkReturn = null;
        // Created before the benchmark check but used only inside it, for the active-return
        // reducer and the cumulative active linker.
        CarinoLinker activeReturnLinker = analyticBuilder.getActiveReturnLinker(portfolioId, benchmarkId);
        if (hasBenchmark)
        {
            benchmarkReturn = builder.getBenchmarkPeriodReturn(portfolioId, benchmarkId);
            SummaryDoubleAnalytic activeReturn = builder.getActivePeriodReturn(portfolioId, benchmarkId);
            addColumn(columns, BENCHMARK_RETURN, benchmarkReturn, null, returnReducer, null);
            addColumn(columns, CUM_BENCHMARK_RETURN, benchmarkReturn, new CumulativeReturnAccumulator(), null, null);
            addColumn(columns, CUM_TELTAVO_BENCHMARK_RETURN,
                analyticBuilder.getTeltavoBenchmarkReturn(portfolioId, benchmarkId), new CumulativeReturnAccumulator(), null, null);

            // The period active return gets only the Carino reducer. The cumulative column below
            // also gets a SumAccumulator and the linker itself, so period values are summed after
            // linking.
            addColumn(columns, ACTIVE_RETURN, activeReturn, null,
                getSummaryCarinoLinkerReducer(params, activeReturnLinker, true), null);
            addColumn(columns, CUM_ACTIVE_RETURN, activeReturn, new SumAccumulator(),
                getSummaryCarinoLinkerReducer(params, activeReturnLinker, true), activeReturnLinker);
        }

        SummaryDoubleAnalytic specificContribution = null;
        SummaryDoubleAnalytic factorContribution = null;
        SummaryDoubleAnalytic specificReturn = null;
        CarinoLinker contributionLinker = analyticBuilder.getContributionLinker(portfolioId, benchmarkId);

        // A null setting counts as false, so market timing is only computed when it is explicitly
        // enabled.
        boolean computeMarketTiming = params.isComputeMarketTiming() == null ? false : params.isComputeMarketTiming().booleanValue();
        // Market timing needs a benchmark too. If it is requested without one, the plain factor
        // and specific contributions below are used and no market-timing columns exist.
        if (computeMarketTiming && hasBenchmark)
        {
                SummaryDoubleAnalytic marketTiming = builder.getFactorMarketTiming(portfolioId, benchmarkId, riskModelId,
                    params.getMarketPortfolioName());
  
                addColumn(columns, MARKET_TIMING, marketTiming, null,
                    getSummaryCarinoLinkerReducer(params, contributionLinker, true), contributionLinker);
     
                addColumn(columns, CUM_MARKET_TIMING, marketTiming, new SumAccumulator(),
                    getSummaryCarinoLinkerReducer(params, contributionLinker, true), contributionLinker);

            // Get Factor and Specific contributions with Market Timing
            factorContribution = builder.getFactorContributionWithMarketTiming(portfolioId, benchmarkId, riskModelId,
                params.getMarketPortfolioName());
            specificContribution = builder.getSpecificContributionWithMarketTiming(portfolioId, benchmarkId, riskModelId,
                params.getMarketPortfolioName());
            specificReturn = builder.getSpecificReturnWithMarketTiming(portfolioId, benchmarkId, riskModelId, params.getMarketPortfolioName());
        }
        else
        {
            factorContribution = builder.getFactorContribution(portfolioId, benchmarkId, riskModelId);
            specificContribution = builder.getSpecificContribution(portfolioId, benchmarkId, riskModelId);
            // Without market timing there is no separate specific-return analytic. The
            // SPECIFIC_RETURN columns then carry the same analytic as the specific contribution
            // columns.
            specificReturn = specificContribution;
        }

        // These six columns are added in every case, each with the contribution linker; the
        // cumulative ones differ only by a SumAccumulator.
        addColumn(columns, FACTOR_CONTRIBUTION, factorContribution, null,
            getSummaryCarinoLinkerReducer(params, contributionLinker, true), contributionLinker);
        addColumn(columns, CUM_FACTOR_CONTRIBUTION, factorContribution, new SumAccumulator(),
            getSummaryCarinoLinkerReducer(params, contributionLinker, true), contributionLinker);
        addColumn(columns, SPECIFIC_RETURN_CONTRIBUTION, specificContribution, null,
            getSummaryCarinoLinkerReducer(params, contributionLinker, true), contributionLinker);
        addColumn(columns, CUM_SPECIFIC_RETURN_CONTRIBUTION, specificContribution, new SumAccumulator(),
            getSummaryCarinoLinkerReducer(params, contributionLinker, true), contributionLinker);
        addColumn(columns, SPECIFIC_RETURN, specificReturn, null, getSummaryCarinoLinkerReducer(params, contributionLinker, true),
              contributionLinker);
        addColumn(columns, CUM_SPECIFIC_RETURN, specificReturn, new SumAccumulator(), getSummaryCarinoLinkerReducer(params, contributionLinker, true),
              contributionLinker);

        TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);
        // The reporting frequency from the settings defines the periods that become table rows.
        ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(params.getReportingFrequency(), params);

        TimeSeriesSummaryTable table = null;
        String errorMessage = "Error creating Factor PA Superiod Overview - TS Summary table";
        try
        {
            // Per-cell errors are gathered on the table and only logged. Only a
            // TimeSeriesException stops the export, and it is rethrown as a TableCreationException
            // carrying the same message.
            table = TableFactory.createTimeSeriesSummaryTable(config, context, tsp, false);
            eventManager.logTableErrors(errorMessage, table.getExceptions());
        }
        catch (TimeSeriesException e)
        {
            throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
        }

        return table;
    }

    private void addColumn(List<TSSummaryAnalyticColumn<?>> columnList, String name, SummaryAnalytic<Double> analytic,
                           TSAccumulator<Double> accumulator, ItfSinglePeriodReducer linkerReducer,
                           CarinoLinker linker)
    {
        // The column is built from all five arguments as given. Null accumulator, reducer or
        // linker arguments are passed on unchanged.
        TSSummaryAnalyticColumn<Double> column = new TSSummaryAnalyticColumn<Double>(name, analytic, accumulator, linkerReducer, linker);
        columnList.add(column);
        // After the add, the new column's index is size - 1, so the first column gets 0, the
        // second 1, and so on. A repeated name would overwrite the earlier entry with the later
        // index.
        columnNamesIndexMap.put(column.getName(), columnList.size() - 1);
    }

    @Override
    protected void createReportData(PAReportData reportData, TimeSeriesSummaryTable table,
                                    ExplorerPrecomputedData precomputedData)
    {
        eventManager.logCreatingReportData();
        
        // The row keys are copied into a list so they can be sorted. This gives period entries in
        // chronological order.
        List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(table.getRowKeys());
        Collections.sort(keys, PERIOD_START_DATE_COMPARATOR);

        // Build Factor Performance Attribution data
        PASubperiodResultsFactor paSubperiodResultsFactor = new PASubperiodResultsFactor();

        // Makes sure the data list exists before the loop appends entries to it.
        if (paSubperiodResultsFactor.getData() == null)
        {
            List<PASubperiodResultsFactorPeriodData> dataList = Lists.newArrayList();
            paSubperiodResultsFactor.setData(dataList);
        }

        for (TimeSeriesRowKey<Object> key : keys)
        {
            PASubperiodResultsFactorPeriodData dataEntry = new PASubperiodResultsFactorPeriodData();
            // The key is split into its object and period here, and setEntryValues rebuilds an
            // equal key to look up the row.
            setEntryValues(dataEntry, table, key.getKeyObject(), key.getKeyPeriod());

            // Add it to the paSubperiodResultsFactor Data
            paSubperiodResultsFactor.getData().add(dataEntry);
        }

        // Assign PA Performance Attribution Data
        reportData.setPaSubperiodResultsFactor(paSubperiodResultsFactor);

    }

    private void setEntryValues(PASubperiodResultsFactorPeriodData entry, TimeSeriesSummaryTable table, Object object,
                                SinglePeriod period)
    {
        // The lookup depends on this new key being equal to the key the table stored for the row.
        TimeSeriesRowKey<Object> rowKey = new TimeSeriesRowKey<Object>(period, object);
        Table.Row<TimeSeriesRowKey<Object>> row = table.getRow(rowKey);

        // The entry is dated with the period's previous trading day, not with the period start
        // used for sorting.
        entry.setPeriodDate(period.getPreviousTradingDay());

        // The per-period trading effect is copied as stored. Only the cumulative figure below is
        // derived.
        entry.setTradingEffectContrib((Double) getColumnValue(row, TRADING_EFFECT_CONTRIB));

        // Cumulative trading effect is the realised cumulative active return minus the model-based
        // one. For example, portfolio 0.05 and benchmark 0.03 give 0.02, while Teltavo portfolio
        // 0.045 and benchmark 0.032 give 0.013, so the result is 0.007. Any null value counts as
        // 0.0.
        if (hasBenchmark)
        {

            // Cum Active Return minus the cumulative model-based Active Return
            Double portReturn = (Double) getColumnValue(row, CUM_PORTFOLIO_RETURN);
            Double benchReturn = (Double) getColumnValue(row, CUM_BENCHMARK_RETURN);
            double activeReturn = (portReturn == null ? 0.0 : portReturn.doubleValue())
                                  - (benchReturn == null ? 0.0 : benchReturn.doubleValue());
            // The two locals are reused for the model-based cumulative returns, after the realised
            // active return has already been computed from them.
            portReturn = (Double) getColumnValue(row, CUM_TELTAVO_PORTFOLIO_RETURN);
            benchReturn = (Double) getColumnValue(row, CUM_TELTAVO_BENCHMARK_RETURN);
            double teltavoActiveReturn = (portReturn == null ? 0.0 : portReturn.doubleValue())
                                        - (benchReturn == null ? 0.0 : benchReturn.doubleValue());
            entry.setCumTradingEffectContrib(activeReturn - teltavoActiveReturn);
        }
        else
        {
            // Without a benchmark there are no benchmark columns. The result is the realised
            // cumulative portfolio return minus the model-based one, for example 0.05 - 0.045 =
            // 0.005.
            Double portReturn = (Double) getColumnValue(row, CUM_PORTFOLIO_RETURN);
            // The null check happens on the Double, and the result is boxed back into the same
            // variable. The subtraction below therefore never unboxes a null.
            portReturn = portReturn == null ? 0.0 : portReturn.doubleValue();
            Double teltavoPortReturn = (Double) getColumnValue(row, CUM_TELTAVO_PORTFOLIO_RETURN);
            teltavoPortReturn = teltavoPortReturn == null ? 0.0 : teltavoPortReturn.doubleValue();
            entry.setCumTradingEffectContrib(portReturn - teltavoPortReturn);
        }

        // Columns that were not built, such as the benchmark, active or market-timing columns,
        // have no index. Their setters therefore receive null.
        entry.setTotalReturn((Double) getColumnValue(row, PORTFOLIO_RETURN));
        entry.setCumTotalReturn((Double) getColumnValue(row, CUM_PORTFOLIO_RETURN));
        entry.setBenchmarkReturn((Double) getColumnValue(row, BENCHMARK_RETURN));
        entry.setCumBenchmarkReturn((Double) getColumnValue(row, CUM_BENCHMARK_RETURN));
        entry.setActiveReturn((Double) getColumnValue(row, ACTIVE_RETURN));
        entry.setCumActiveReturn((Double) getColumnValue(row, CUM_ACTIVE_RETURN));
        entry.setMarketTiming((Double) getColumnValue(row, MARKET_TIMING));
        entry.setCumMarketTiming((Double) getColumnValue(row, CUM_MARKET_TIMING));
        entry.setFactorContrib((Double) getColumnValue(row, FACTOR_CONTRIBUTION));
        entry.setCumFactorContrib((Double) getColumnValue(row, CUM_FACTOR_CONTRIBUTION));
        entry.setSpecificReturnContrib((Double) getColumnValue(row, SPECIFIC_RETURN_CONTRIBUTION));
        entry.setCumSpecificReturnContrib((Double) getColumnValue(row, CUM_SPECIFIC_RETURN_CONTRIBUTION));
        entry.setSpecificReturn((Double) getColumnValue(row, SPECIFIC_RETURN));
        entry.setCumSpecificReturn((Double) getColumnValue(row, CUM_SPECIFIC_RETURN));

    }

    /**
     * Reads a value by column name. It returns null when the name was never registered through
     * addColumn; otherwise it returns the row's value at the recorded index.
     */
    private Object getColumnValue(Table.Row<TimeSeriesRowKey<Object>> row, String columnName)
    {
        Object value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        if (columnIndex != null)
        {
            value = row.getValue(columnIndex);
        }
        return value;
    }
}
