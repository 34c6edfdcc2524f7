/*
 * Builds a time-series returns performance-attribution table and copies its portfolio-level totals
 * into one report entry per period. createAnalyticTable adds interaction, selection, combined
 * selection-plus-interaction, per-classification-level allocation and total allocation effect
 * columns, each in a single-period and a cumulative variant. createReportData reads those columns
 * back by the same name strings from the root row of each period. The classifLevels field is
 * written by createAnalyticTable and read by createReportData, so table creation must run before
 * report data creation.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.performanceattribution.AllocationEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.InteractionEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ItfEffect;
import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.analytics.performanceattribution.SelectionEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.TotalEffectAnalytic;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TimeSeriesReturnsPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.SumAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.PASubperiodResultsReturn;
import com.teltavo.model.report.PASubperiodResultsReturnPeriodData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Data exporter for report "Returns PA Subperiod Overview report", using the "TS Returns PA" table. 
 */
public class ReturnsPASubperiodOverviewReportTSReturnsTableExporter extends AbstractReturnsPAExporter<ReturnBasedPAAnalytic, TSReturnsPAColumn, TimeSeriesReturnsPATable, TSRiskFactorTablePeriodReducer, Double>
{
    /**
     * Column names double as lookup keys: createAnalyticTable registers columns under these
     * strings and createReportData reads values back with the same strings, so renaming one use
     * alone breaks the lookup.
     */
    private static final String INTERACTION_EFFECT = "Interaction Effect";
    private static final String SELECTION_EFFECT = "Selection Effect";
    private static final String ALLOCATION_EFFECT = "Allocation Effect";
    private static final String TOTAL_ALLOCATION_EFFECT = "Total Allocation Effect";
    
    /**
     * The "(cum)" names are the cumulative variants, built over the same analytic but with a
     * SumAccumulator and the cumulative reducer and linker.
     */
    private static final String INTERACTION_EFFECT_CUM = "Interaction Effect(cum)";
    private static final String SELECTION_EFFECT_CUM = "Selection Effect(cum)";
    private static final String ALLOCATION_EFFECT_CUM = "Allocation Effect(cum)";
    private static final String TOTAL_ALLOCATION_EFFECT_CUM = "Total Allocation Effect(cum)";
    /**
     * The combined columns are read instead of the separate selection and interaction columns when
     * the interaction effect is not reported on its own.
     */
    private static final String SELECTION_PLUS_INTERACTION_EFFECT = "Selection plus Interaction Effect";
    private static final String SELECTION_PLUS_INTERACTION_EFFECT_CUM = "Selection plus Interaction Effect(cum)";
    
    /**
     * Filled by splitting the pipe-separated level string in createAnalyticTable; createReportData
     * uses it both to build column names and to pick the numbered setters.
     */
    private String[] classifLevels;
        
    /**
     * Captured in init and read in createReportData to choose between separate interaction and
     * selection values or one combined selection value.
     */
    private boolean includeInteractionEffect;
    
    /**
     * Constructor
     */
    public ReturnsPASubperiodOverviewReportTSReturnsTableExporter(IDataController dataController, IEventManager eventManager)
    {
        super(dataController, eventManager);
    }
    
    @Override
    protected void init(ReportSettingsParameters params)
    {
        // The parent is initialised first, and then the interaction flag is taken from the same
        // parameters.
        super.init(params);
        includeInteractionEffect = params.isIncludeInteractionEffect();
    }

    @Override
    protected TimeSeriesReturnsPATable createAnalyticTable(ReportSettingsParameters params)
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
        // This one holdings object is shared by every effect analytic and by the portfolio return,
        // so all columns describe the same portfolio.
        PortfolioHoldings pf = new PortfolioHoldings(portfolioId);
                
        // Analytics
        // Daily Returns 
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        // The benchmark scaled to the portfolio is the comparison side for every effect analytic
        // and for the benchmark return.
        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId);
        
        // Add analytics and linkers
        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dataController);
        SummaryDoubleAnalytic refValue = builder.getPortfolioReferenceValue(portfolioId);
        
        // Build analytics
        SummaryDoubleAnalytic folioReturn = new DoubleOperator(new WeightedTotalValueAnalytic(pf, dailyReturn), refValue, "/");
        // Both returns divide a weighted total by the same portfolio reference value, so the two
        // returns share one denominator.
        SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn), refValue, "/");
        
        // singlePeriod Reducer
        CarinoLinker linker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE);
        // The single-period reducer may come back null, which is handled just below.
        CarinoLinkerReducer reducer = getCarinoLinkerReducer(params, linker, true);
        
        // cumulative Reducer
        CarinoLinker cumLinker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE);
        // The cumulative columns get their own linker instance rather than sharing the
        // single-period one.
        CarinoLinkerReducer cumReducer = getCarinoLinkerReducer(params, cumLinker, true);
                
        // With no single-period reducer, the single-period linker is dropped as well, so those
        // columns get neither; cumReducer and cumLinker are left as they are.
        if (reducer == null)
        {
            linker = null;
        }
        
        InteractionEffectAnalytic interactionEffect = new InteractionEffectAnalytic(pf, scaledBenchmark);
        SelectionEffectAnalytic selectionEffect = new SelectionEffectAnalytic(pf, scaledBenchmark);
        
        // Add Interaction effect column
        addColumn(INTERACTION_EFFECT, interactionEffect, null, reducer, linker);
        // The cumulative column reuses the same analytic, and the SumAccumulator adds its values
        // across periods.
        addColumn(INTERACTION_EFFECT_CUM, interactionEffect, new SumAccumulator(), cumReducer, cumLinker);

        // Add Selection effect column
        addColumn(SELECTION_EFFECT, selectionEffect, null, reducer, linker);
        addColumn(SELECTION_EFFECT_CUM, selectionEffect, new SumAccumulator(), cumReducer, cumLinker);
        
        // Add Selection + Interaction column
        List<ItfEffect> siEffectsToSum = Lists.newArrayList();  
        siEffectsToSum.add(selectionEffect);
        siEffectsToSum.add(interactionEffect); 
        
        // This analytic sums the selection and interaction effects; it feeds the combined columns
        // read when interaction is not shown separately.
        TotalEffectAnalytic selectionPlusInteractionEffect = new TotalEffectAnalytic(pf, scaledBenchmark, siEffectsToSum);
        addColumn(SELECTION_PLUS_INTERACTION_EFFECT, selectionPlusInteractionEffect, null, reducer, linker);
        addColumn(SELECTION_PLUS_INTERACTION_EFFECT_CUM, selectionPlusInteractionEffect, new SumAccumulator(), cumReducer, cumLinker);    

        // effectsToSum starts with selection and interaction, and the loop appends one allocation
        // effect per level. With levels "Sector|Country", the total therefore sums four effects.
        List<ItfEffect> effectsToSum = Lists.newArrayList();  
        effectsToSum.add(selectionEffect);
        effectsToSum.add(interactionEffect);  
        
        AllocationEffectAnalytic classifLevelAEffect = null;
        
        // add the Allocation & Total Allocation effects
        classifLevels = params.getClassificationLevels().split("\\|");
        
        // The split uses an escaped pipe because split takes a regex. For example,
        // "Sector|Country" yields the columns "Allocation Effect-Sector", "Allocation
        // Effect(cum)-Sector", "Allocation Effect-Country" and "Allocation Effect(cum)-Country".
        for (String classifLevel : classifLevels)
        {
            // A new allocation analytic is built for each level, so each level contributes its own
            // columns and its own term in the total.
            classifLevelAEffect = new AllocationEffectAnalytic(pf, scaledBenchmark, classifLevel);
            
            // Single period analytic
            addColumn(ALLOCATION_EFFECT + "-" + classifLevel, classifLevelAEffect, null, reducer, linker);
            
            // Cumulative analytic
            addColumn(ALLOCATION_EFFECT_CUM + "-" + classifLevel, classifLevelAEffect, new SumAccumulator(), cumReducer, cumLinker);
            
            effectsToSum.add(classifLevelAEffect);
        }  
        
        // Total
        TotalEffectAnalytic totalAllocationEffect = new TotalEffectAnalytic(pf, scaledBenchmark, effectsToSum);
        
        // Add Allocation Effects
        addColumn(TOTAL_ALLOCATION_EFFECT, totalAllocationEffect, null, reducer, linker);
        // Both total columns must be added before getColumns is read below; a column added after
        // the configuration is built is not part of the table.
        addColumn(TOTAL_ALLOCATION_EFFECT_CUM, totalAllocationEffect, new SumAccumulator(), cumReducer, cumLinker);

        // create Table configuration
        ClassificationAnalytic clsf = getSelectClassifLvlAnalaytic();
        
        // A null currency-effect flag is treated as false, which avoids unboxing a null Boolean.
        boolean withMultiCurrency = params.isReportCurrencyEffect() == null ? false : params.isReportCurrencyEffect();
        
        // getColumns returns every column registered by the addColumn calls above.
        PATableConfiguration config = new PATableConfiguration(clsf, withMultiCurrency, getColumns());
        
        // create report TS parameters
        ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(params.getReportingFrequency(), params);
        
        TimeSeriesReturnsPATable table = null;
        
        String errorMessage = "Error creating Returns PA Subperiod Overview - TS Returns table";
        
        try
        {
            // Errors the factory collects without throwing are only logged. A TimeSeriesException
            // aborts table creation and is rethrown as a TableCreationException that carries the
            // message.
            table = TableFactory.createTimeSeriesReturnsPATable(config, context, tsp, false);
            
            eventManager.logTableErrors(errorMessage, table.getExceptions());
        }
        catch (TimeSeriesException e)
        {
            throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
        }
        
        return table;
    }

    @Override
    protected void createReportData(PAReportData reportData, TimeSeriesReturnsPATable analyticTable, ExplorerPrecomputedData precomputedData)
    {        
        eventManager.logCreatingReportData();
        
        // A fresh result object is built here and set on reportData at the end, replacing whatever
        // was there before.
        PASubperiodResultsReturn paSubperiodResultsReturn = new PASubperiodResultsReturn();
        
        List<PASubperiodResultsReturnPeriodData> values = Lists.newArrayList();
        
        paSubperiodResultsReturn.setData(values);
        
        // One data entry is created per table period, in the table's own period order.
        for (SinglePeriod period : analyticTable.getTimeSeriesPeriodData().getPeriods())
        {
            // Only the root node of the attribution scheme is read, so each entry holds
            // portfolio-level totals rather than per-classification values.
            TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, analyticTable.getAttributionScheme().getRoot());
            Table.Row<TimeSeriesRowKey<ClassificationNode>> row = analyticTable.getRow(rowKey);
            
            PASubperiodResultsReturnPeriodData data = new PASubperiodResultsReturnPeriodData();
            // The period date is the period's last trading day; the summary exporter later matches
            // its periods against this value.
            data.setPeriodDate(rowKey.getKeyPeriod().getLastTradingDayOfPeriod());
            
            if (includeInteractionEffect)
            {
                data.setInteractionEffect(getColumnValue(INTERACTION_EFFECT, row));
                data.setCumInteractionEffect(getColumnValue(INTERACTION_EFFECT_CUM, row));
        
                data.setSelectionEffect(getColumnValue(SELECTION_EFFECT, row));
                data.setCumSelectionEffect(getColumnValue(SELECTION_EFFECT_CUM, row));
            }
            else
            {
                // Without the interaction effect, the combined value goes into the selection
                // fields and the interaction fields are left unset.
                data.setSelectionEffect(getColumnValue(SELECTION_PLUS_INTERACTION_EFFECT, row));
                data.setCumSelectionEffect(getColumnValue(SELECTION_PLUS_INTERACTION_EFFECT_CUM, row));
            }
            
            data.setTotalEffect(getColumnValue(TOTAL_ALLOCATION_EFFECT, row));
            data.setCumTotalEffect(getColumnValue(TOTAL_ALLOCATION_EFFECT_CUM, row));
            
            Class<PASubperiodResultsReturnPeriodData> clazz = PASubperiodResultsReturnPeriodData.class;
            
            try 
            {
                // Reflection maps the level at index 0 to setClassificationNode1Name,
                // setAllocationEffect1 and setCumAllocationEffect1, and so on. For example, three
                // levels fill setters 1 to 3. A level count beyond the existing setters makes
                // getMethod throw NoSuchMethodException.
                for (int idx = 0; idx < classifLevels.length; ++idx)
                {                                
                    int nodeIndex = idx + 1;
                    Method method = clazz.getMethod("setClassificationNode" + nodeIndex + "Name", String.class);
                    method.invoke(data, classifLevels[idx]);  

                    method = clazz.getMethod("setAllocationEffect" + nodeIndex, Double.class);
                    Double alloc = getColumnValue(ALLOCATION_EFFECT + "-" + classifLevels[idx], row);
                    method.invoke(data, alloc);  
                    
                    method = clazz.getMethod("setCumAllocationEffect" + nodeIndex, Double.class);
                    alloc = getColumnValue(ALLOCATION_EFFECT_CUM + "-" + classifLevels[idx], row);
                    method.invoke(data, alloc);  
                }
            }
            catch (Exception e) 
            {
                // Any reflection failure is wrapped unchecked, which aborts the whole report data
                // creation.
                throw new RuntimeException(e);
            }
            
            values.add(data);
        }
        
        reportData.setPaSubperiodResultsReturn(paSubperiodResultsReturn);
    }

    @Override
    protected TSReturnsPAColumn buildNewColumn(String name, ReturnBasedPAAnalytic analytic, TSAccumulator<Double> accumulator,
                                               TSRiskFactorTablePeriodReducer reducer, TSLinker<LocalDate, String, Double> linker)
    {
        // Adapts the generic column factory of the base class to this table's column type.
        return new TSReturnsPAColumn(name, analytic, accumulator, reducer, linker);
    }
}
