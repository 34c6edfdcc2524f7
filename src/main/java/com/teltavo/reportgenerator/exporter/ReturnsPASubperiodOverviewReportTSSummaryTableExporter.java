/*
 * Builds a time-series summary table of portfolio return, benchmark return and trading effect, and
 * merges those values into period entries already held in the report data. createAnalyticTable
 * registers single-period and cumulative columns under name strings, and createReportData reads
 * them back by the same names. Rows are matched to entries by position after the row keys are
 * sorted by period start date, and each position is checked against both the entry's period date
 * and the table period. With no existing entries, the loop does nothing and only an empty result
 * is stored.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.PortfolioType;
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
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.ItfSinglePeriodReducer;
import com.teltavo.ati.table.timeseries.reducer.SummaryCarinoLinkerReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.PASubperiodResultsReturn;
import com.teltavo.model.report.PASubperiodResultsReturnPeriodData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Data exporter for report "Returns PA Subperiod Overview report", using the "TS Summary" table.
 */
public class ReturnsPASubperiodOverviewReportTSSummaryTableExporter extends AbstractReturnsPAExporter<SummaryAnalytic<Double>, TSSummaryAnalyticColumn<Double>,
TimeSeriesSummaryTable, ItfSinglePeriodReducer<Double, Double>, Double>
{
    /**
     * These names are both the column names in the table and the keys used to read values in
     * createReportData.
     */
    private static final String PORTFOLIO_RETURN = "Portfolio Return";
    private static final String PORTFOLIO_RETURN_CUM = "Portfolio Return(cum)";
    
    private static final String BENCHMARK_RETURN = "Benchmark Return";
    private static final String BENCHMARK_RETURN_CUM = "Benchmark Return(cum)";
    
    private static final String TRADING_EFFECT = "Trading Effect";
    private static final String TRADING_EFFECT_CUM = "Trading Effect(cum)";
    
    /**
     * Constructor
     */
    public ReturnsPASubperiodOverviewReportTSSummaryTableExporter(IDataController dataController, IEventManager eventManager)
    {
        super(dataController, eventManager);
    }

    @Override
    protected TimeSeriesSummaryTable createAnalyticTable(ReportSettingsParameters params)
    {
        eventManager.logCreatingAnalyticTable();
        
        String portfolioId = params.getPortfolioName();
        String benchmarkId = params.getBenchmarkName();
        
        // Context for the table
        TimeSeriesContext context = new TimeSeriesContext(dataController,
                                                          params.getBaseCurrencyCode(),
                                                          params.getPriceAttributeName(),
                                                          "Exchange Rate",
                                                          "market.Description");
        
        // Portfolio
        context.setParameter("portfolioId", portfolioId);
        
        // Analytics
        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dataController);
        
        // All three analytics are built by the same builder from the portfolio and benchmark
        // identifiers.
        SummaryDoubleAnalytic tradingEffect = builder.getTradingEffect(portfolioId, benchmarkId);
        SummaryDoubleAnalytic portfolioReturn = builder.getPortfolioRealizedReturn(portfolioId);
        SummaryDoubleAnalytic benchmarkReturn = builder.getBenchmarkPeriodReturn(portfolioId, benchmarkId);
        
        // Portfolio Return column
        addColumn(PORTFOLIO_RETURN, portfolioReturn, null, new CumulativeReturnReducer(), null);
        
        // Benchmark Return column
        addColumn(BENCHMARK_RETURN, benchmarkReturn, null, new CumulativeReturnReducer(), null);
                
        // Cumulative Portfolio Return
        addColumn(PORTFOLIO_RETURN_CUM, portfolioReturn, new CumulativeReturnAccumulator(), new CumulativeReturnReducer(), null);
        
        // Cumulative Benchmark Return
        addColumn(BENCHMARK_RETURN_CUM, benchmarkReturn, new CumulativeReturnAccumulator(), new CumulativeReturnReducer(), null);
        
        // Carino reducer, only when reporting and sampling frequencies differ
        CarinoLinker linker = new CarinoLinker(portfolioReturn, benchmarkReturn, PortfolioType.ACTIVE); 
        // When the reporting and sampling frequencies are equal, no reducer is created for the
        // single-period trading effect.
        SummaryCarinoLinkerReducer reducer = params.getReportingFrequency().equals(params.getSamplingFrequency()) ? null : new SummaryCarinoLinkerReducer(linker);
        
        // Without a reducer, the linker is dropped too, so the single-period trading effect column
        // gets neither.
        if (reducer == null)
        {
            linker = null;
        }
        
        addColumn(TRADING_EFFECT, tradingEffect, null, reducer, linker);
        
        // The cumulative trading effect always gets its own linker and its own Carino reducer,
        // whatever the frequencies. Both are built from freshly made return analytics rather than
        // the ones used above.
        CarinoLinker tradingEffectLinker = new CarinoLinker(builder.getPortfolioRealizedReturn(portfolioId), builder.getBenchmarkPeriodReturn(portfolioId, benchmarkId), PortfolioType.ACTIVE);
                                
        // Cumulative Trading Effect
        addColumn(TRADING_EFFECT_CUM, tradingEffect, new SumAccumulator(), new SummaryCarinoLinkerReducer(tradingEffectLinker), tradingEffectLinker);

        // The configuration receives every column added above, copied into a wildcard-typed list.
        List<TSSummaryAnalyticColumn<?>> cols = new ArrayList<TSSummaryAnalyticColumn<?>>(getColumns());
        
        TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(cols);
        
        ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(params.getReportingFrequency(), params);
        
        TimeSeriesSummaryTable table = null;
        
        String errorMessage = "Error creating Returns PA Subperiod Overview - TS Summary table";
        try
        {
            // Errors collected during creation are only logged. A TimeSeriesException aborts the
            // export as a TableCreationException.
            table = TableFactory.createTimeSeriesSummaryTable(config, context, tsp, false);
            
            eventManager.logTableErrors(errorMessage, table.getExceptions());
        }
        catch (TimeSeriesException e)
        {
            throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
        }
        
        return table;
    }

    @Override
    protected void createReportData(PAReportData reportData, TimeSeriesSummaryTable analyticTable, ExplorerPrecomputedData precomputedData)
    {
        eventManager.logCreatingReportData();
        
        // Any existing result is reused so its period entries can be enriched; a new one is
        // created only when none exists.
        PASubperiodResultsReturn paSubperiodResultsReturn = reportData.getPaSubperiodResultsReturn();
        
        if (reportData.getPaSubperiodResultsReturn() == null)
        {
            paSubperiodResultsReturn = new PASubperiodResultsReturn();
        }
        
        // A missing list is replaced by an empty one, so the loop below runs zero times instead of
        // failing.
        if (paSubperiodResultsReturn.getData() == null)
        {
            List<PASubperiodResultsReturnPeriodData> dataList = Lists.newArrayList();
            paSubperiodResultsReturn.setData(dataList);
        }
        
        // The keys are sorted by period start date so that index i lines up with the i-th period
        // from the iterator and the i-th existing entry.
        List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(analyticTable.getRowKeys());        
        Collections.sort(keys, FactorPASubperiodOverviewReportTSSummaryTableExporter.PERIOD_START_DATE_COMPARATOR);

        Iterator<SinglePeriod> periodIter = analyticTable.getTimeSeriesPeriodData().getPeriods().iterator();

        List<PASubperiodResultsReturnPeriodData> returnPeriodDataList = paSubperiodResultsReturn.getData();
        
        // The loop is driven by the number of existing entries. The table must therefore have at
        // least as many row keys and periods as there are entries, or keys.get or periodIter.next
        // fails.
        for (int i = 0; i < returnPeriodDataList.size(); i++)
        {
            PASubperiodResultsReturnPeriodData dataEntry = returnPeriodDataList.get(i);
            
            TimeSeriesRowKey<Object> key = keys.get(i);
            Table.Row<TimeSeriesRowKey<Object>> row = analyticTable.getRow(key);

            SinglePeriod period = periodIter.next();
            
            // Both the entry's stored date and the sorted key must match the i-th period. For
            // example, if entry 0 holds the last trading day of the first period and key 0 belongs
            // to that period, the check passes; any shift aborts the export.
            if (!period.getLastTradingDayOfPeriod().equals(dataEntry.getPeriodDate()) || !period.equals(key.getKeyPeriod()))
            {
                throw new IllegalStateException("The PAReportData has not the expected periods.");
            }
            
            dataEntry.setTradingEffect(getColumnValue(TRADING_EFFECT, row));
            dataEntry.setCumTradingEffect(getColumnValue(TRADING_EFFECT_CUM, row));
            dataEntry.setPortfolioReturn(getColumnValue(PORTFOLIO_RETURN, row));
            dataEntry.setBenchmarkReturn(getColumnValue(BENCHMARK_RETURN, row));
            dataEntry.setCumPortfolioReturn(getColumnValue(PORTFOLIO_RETURN_CUM, row));
            // The cumulative benchmark return is stored through setCumBenchmarkEffect.
            dataEntry.setCumBenchmarkEffect(getColumnValue(BENCHMARK_RETURN_CUM, row));
            
            paSubperiodResultsReturn.getData().set(paSubperiodResultsReturn.getData().indexOf(dataEntry), dataEntry);
        }

        // Setting the result back attaches a newly created one when reportData had none.
        reportData.setPaSubperiodResultsReturn(paSubperiodResultsReturn);
    }

    @Override
    protected TSSummaryAnalyticColumn buildNewColumn(String name, SummaryAnalytic<Double> analytic, TSAccumulator<Double> accumulator, ItfSinglePeriodReducer<Double, Double> reducer, TSLinker<LocalDate, String, Double> linker)
    {
        // Adapts the generic column factory of the base class to a summary column of Double
        // values.
        return new TSSummaryAnalyticColumn<Double>(name, analytic, accumulator, reducer, linker);
    }
}
