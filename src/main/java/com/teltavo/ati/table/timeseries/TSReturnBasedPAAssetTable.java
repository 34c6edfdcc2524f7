/*
 * Evaluates return-based performance attribution per asset over a sequence of report sub-periods
 * and exposes the results as a tree table keyed by period and asset. evaluateAll builds a result
 * dictionary and one evaluator per column. Then, for each sub-period, it collects the trading
 * dates, records portfolio and benchmark holdings over that range, feeds every date to every
 * column evaluator, reduces each column over the period and turns the per-asset results into rows.
 * Rows, per-period assets and the whole-period holding sets stay empty until evaluateAll has run.
 * Evaluation failures are collected in the inherited exceptions list rather than thrown.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.performanceattribution.AttributionSchemeAnalytic;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.ReturnsPAHolder;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * This table evaluates return based attribution per asset. Given a Time
 * Series context and a base portfolio name and a benchmark portfolio name, this
 * table runs return based attribution on these two portfolios.
 */
public class TSReturnBasedPAAssetTable extends AbstractTable<TimeSeriesRowKey<Asset>, TSReturnsPAColumn> {

    private static final Logger LOG = Logger.getLogger(TSReturnBasedPAAssetTable.class);
    
    private final PATableConfiguration config;

    /**
     * Row values keyed by period and asset; a linked map, so getRowKeys returns rows in the order
     * setAssetMapping inserted them, period by period.
     */
    private final Map<TimeSeriesRowKey<Asset>, Map<TSReturnsPAColumn, Double>> colValues = Maps.newLinkedHashMap();

    private final TimeSeriesContext context;

    private final String portfolioId;

    private final String benchmarkId;

    private final TimeSeriesTableHelper tableHelper;

    /**
     * Assets per period, filled by setAssetMapping from the asset names that appear in the column
     * results, not from the holdings lookup.
     */
    private final Map<SinglePeriod, Set<Asset>> assetsByPeriod = Maps.newHashMap();
    
    /**
     * Union, across all evaluated periods, of the portfolio assets held between the first and last
     * date of each period.
     */
    private final Set<Asset> portfolioAssetInWholePeriod = Sets.newHashSet();
    
    /**
     * Same as the portfolio set but for the benchmark; stays empty when no benchmark id is
     * configured.
     */
    private final Set<Asset> benchmarkAssetInWholePeriod = Sets.newHashSet();

    public TSReturnBasedPAAssetTable(PATableConfiguration config, TimeSeriesContext context,
            ReportTsParameters tsReportParams, PriceChecker priceChecker) throws TimeSeriesException {
        super(config.getColumns());
        this.config = config;
        tableHelper = new TimeSeriesTableHelper(context, tsReportParams, priceChecker);
        Preconditions.checkNotNull(context, "Context cannot be null");
        this.context = context;
        this.portfolioId = config.getPortfolioId();
        this.benchmarkId = config.getBenchmarkId();
    }

    @Override
    public Table.Row<TimeSeriesRowKey<Asset>> getRow(TimeSeriesRowKey<Asset> key) {
        // This local list shadows the field of the same name, which is reached through this.
        List<Object> colValues = Lists.newArrayList();
        Map<TSReturnsPAColumn, Double> columnValues = this.colValues.get(key);
        for (TSReturnsPAColumn col : getColumns()) {
            // A column gets null when the key is unknown or that column has no value for the
            // asset, so the row has one entry per column, in column order.
            Double val = null;
            if (columnValues != null) {
                val = columnValues.get(col);
            }
            colValues.add(val);
        }

        Asset node = key.getKeyObject();
        // The asset symbol serves as the row label.
        return new DefaultRow<TimeSeriesRowKey<Asset>>(key, node.getSymbol(), colValues);
    }

    @Override
    public Set<TimeSeriesRowKey<Asset>> getRowKeys() {
        return this.colValues.keySet();
    }
    
    @Override
    public boolean isTreeTable() {
        return true;
    }

    /**
     * Builds a fresh mutable union over all periods on each call; empty before evaluation.
     */
    public Set<Asset> getAssetsInEntirePeriod() {
        Set<Asset> assets = Sets.newHashSet();
        for (Set<Asset> periodAsset : assetsByPeriod.values()) {
            assets.addAll(periodAsset);
        }
        return assets;
    }
    
    public Set<Asset> getAssets(SinglePeriod pd) {
        // A known period gets a read-only view of the live set; an unknown period gets a new empty
        // mutable set.
        return assetsByPeriod.containsKey(pd) ? Collections.unmodifiableSet(assetsByPeriod.get(pd)) : new HashSet<Asset>();
    }

    // ------- TABLE GENERATION SPECIFIC  ----------

    public TimeSeriesPeriodData getTimeSeriesPeriodData() {
        return tableHelper.getReportPeriods();
    }

    /**
     * The context argument is never read; each date gets its own context from updatePeriodContext.
     */
    @Override
    protected void evaluateAll(EvaluationContext dummyEc) {
        
        // If we have empty periods, we don't have any date range to evaluate the
        // table
        if (this.tableHelper.getNoOfReportSubPeriods() == 0) {
            // With zero sub-periods nothing is evaluated and the table keeps no rows.
            return;
        }
        
        LOG.info("start evaluating table");

        ResultDictionary resultDictionary = buildResultDictionary();
        List<TSReturnPAColumnEvaluator> columnEvaluators = buildColumnEvaluators();
        // Position handed to the helper for each period; the value it returns for one period is
        // passed into the call for the next.
        int dayIndex = 0;

        // the map has the following nesting form
        // period -> column -> asset name -> value
        Map<SinglePeriod, Map<TSReturnsPAColumn, Map<String, Double>>> periodValues = Maps.newHashMap();


        // Linkers are set up once, before any period, and report their problems into the same
        // exceptions list.
        tableHelper.initializeLinkers(resultDictionary, getColumns(), exceptions);
        
        for (SinglePeriod period : this.tableHelper.getReportSubPeriods()) {
            // Get all the dates allocated in this period
            // Calculate the start and end trading day for this period set
            List<LocalDate> datesInCurrentPeriod = Lists.newArrayList();
            // Fills datesInCurrentPeriod with the period's dates; its first and last entries bound
            // the holdings lookup below.
            dayIndex = tableHelper.getSamplingPeriodPrevTradingDays(dayIndex, period, datesInCurrentPeriod);
            
            // Take the asset in the period only 
            takeAssetsInPeriod(datesInCurrentPeriod);

            evaluateSubPeriod(period, datesInCurrentPeriod, periodValues, columnEvaluators, resultDictionary);
            
        }
        
        LOG.info("done evaluating table");
        
    }

    private void evaluateSubPeriod(SinglePeriod period, List<LocalDate> datesInCurrentPeriod,
            Map<SinglePeriod, Map<TSReturnsPAColumn, Map<String, Double>>> periodValues,
            List<TSReturnPAColumnEvaluator> columnEvaluators, ResultDictionary resultDictionary) {
        
        Map<TSReturnsPAColumn, Map<String, Double>> columnValues = Maps.newHashMap();
        // Registered before the columns run, so the final reduce below also sees this period's map
        // inside periodValues.
        periodValues.put(period,columnValues);
        
        for(TSReturnPAColumnEvaluator col : columnEvaluators) {
            // The same evaluators serve every period, so each is reset with this period's dates
            // before any day is evaluated.
            col.resetReducer(datesInCurrentPeriod);
        }
        
        for(LocalDate date : datesInCurrentPeriod) {
            // A new context per date, built from the point-in-time context and filled from the
            // result dictionary.
            EvaluationContext eval = updatePeriodContext(date, period, resultDictionary);
            for(TSReturnPAColumnEvaluator col : columnEvaluators) {
                try {
                    // A fresh ReturnsPAHolder is created for every column on every day.
                    col.evaluateOneDay(date, eval, createPerfAttHolder(), this.tableHelper.getSampleFrequency());
                } catch (EvaluationException e) {
                    e.setColumn(col.getColumn());
                    this.exceptions.add(new TimeSeriesEvaluationException(e,context,period, col.getColumn()));
                } catch(Exception e) {
                    this.exceptions.add(new TimeSeriesEvaluationException(e,context,date,period, col.getColumn()));
                }
            }
            
        }
        
        // Length of the period in years, derived from the sample frequency and the number of dates
        // in it.
        double timeWindowInYears = TimeSeriesPeriodData.getTimeWindowInYears(this.tableHelper.getSampleFrequency(), datesInCurrentPeriod.size());
        for(TSReturnPAColumnEvaluator colEval : columnEvaluators) {
            try {
                // Reduces the column's daily results into per-asset values in columnValues; a
                // column whose reduce fails may leave no entry, and its cells then read as null.
                colEval.finalReduceAndAccumlate(period, periodValues, columnValues, timeWindowInYears);
            } catch (EvaluationException e) {
                e.setColumn(colEval.getColumn());
                this.exceptions.add(new TimeSeriesEvaluationException(e, context, period, colEval.getColumn()));
            } catch(Exception e) {
                // Generic failures here are dated by the period's previous trading day, as no
                // single day applies.
                this.exceptions.add(new TimeSeriesEvaluationException(e,context,period.getPreviousTradingDay(),period, colEval.getColumn()));
            }
            
        }
        
        // Rows are created only after every column has reduced, from the union of asset names
        // across columns.
        setAssetMapping(period, columnValues);
    }

    private EvaluationContext updatePeriodContext(LocalDate date, SinglePeriod period,
            ResultDictionary resultDictionary) {
        EvaluationContext eval = new EvaluationContext(context.getPointInTimeContext(date),
                tableHelper.getPriceChecker());
        resultDictionary.populateEvaluationContext(eval, date, true);
        return eval;
    }

    /**
     * Builds a result dictionary holding the analytics requested by the
     * columns and their linkers, used to populate the evaluation context of
     * each day.
     */
    private ResultDictionary buildResultDictionary() {
        // Analytics come from the columns plus those their linkers require.
        Set<Analytic<?, ?>> requestedAnalytics = ResultDictionary.buildSetOfRequestedAnalytics(getColumns());
        requestedAnalytics.addAll(getRequiredLinkerAnalytics());
        ResultDictionary.Builder resultDictBuilder = new ResultDictionary.Builder(context, tableHelper.getTsReportParams(), tableHelper.getSamplePeriods());
        // Analytics are matched at asset level, then the attribution scheme analytic is matched
        // before the dictionary is built.
        resultDictBuilder.findMatchesAtAssetLevel(requestedAnalytics, createPerfAttHolder());
        return resultDictBuilder.findMatches(new AttributionSchemeAnalytic(), createPerfAttHolder()).build();
    }

    private ReturnsPAHolder createPerfAttHolder() {
        // A new holder on each call, from the configured classification and multi-currency flag.
        return new ReturnsPAHolder(config.getClassification(), config.isWithMultiCurrency());
    }

    public void evaluateAll() {
        // Convenience entry point; passing null is harmless because the context argument is never
        // read.
        evaluateAll(null);
    }
    
    public Set<Asset> getPortfolioAssetInWholePeriod() {
        // Immutable snapshot, so later evaluation does not change a set already returned.
        return ImmutableSet.copyOf(this.portfolioAssetInWholePeriod);
    }
    
    public Set<Asset> getBenchmarkAssetInWholePeriod() {
        return ImmutableSet.copyOf(this.benchmarkAssetInWholePeriod);
    }

    private Set<Analytic<?, ?>> getRequiredLinkerAnalytics() {
        Set<Analytic<?,?>> analytics = Sets.newHashSet();
                    
        for (TSReturnsPAColumn col : this.getColumns()) {
            // Columns without a linker add nothing.
            if(col.getLinker()!=null) {
                for(Analytic<?,?> a : col.getLinker().getRequiredAnalytics()) {
                    ResultDictionary.addSetOfRequestedAnalytics(a,analytics);
                }
            }
        }
        
        return analytics;
    }

    // columnValues:: key = column | value = map of asset name to value
    private void setAssetMapping(SinglePeriod period, Map<TSReturnsPAColumn, Map<String, Double>> columnValues) {
        // A period evaluated again reuses and extends its existing asset set.
        Set<Asset> assetInPeriod = assetsByPeriod.get(period);
        if (assetInPeriod == null) {
            assetInPeriod = Sets.newHashSet();
            assetsByPeriod.put(period, assetInPeriod);
        }

        // Add the assets in the period
        for (Map.Entry<TSReturnsPAColumn, Map<String, Double>> entry : columnValues.entrySet()) {
            for (String assetName : entry.getValue().keySet()) {
                SimpleAsset s = new SimpleAsset(assetName);
                assetInPeriod.add(s);
            }
        }

        // add the column values to rows keys
        // This combs through all the assets present in all the column values
        for (Asset asset : assetsByPeriod.get(period)) {
            String assetName = asset.getSymbol();
            TimeSeriesRowKey<Asset> rowKey = new TimeSeriesRowKey<Asset>(period, asset);
            Map<TSReturnsPAColumn, Double> values = Maps.newHashMap();
            for (Map.Entry<TSReturnsPAColumn, Map<String, Double>> entry : columnValues.entrySet()) {
                // note that values may be null
                values.put(entry.getKey(), entry.getValue().get(assetName));
            }
            colValues.put(rowKey, values);
        }
    }
    
    private List<TSReturnPAColumnEvaluator> buildColumnEvaluators(){
        // One evaluator per column, in column order.
        List<TSReturnPAColumnEvaluator> evaluators = Lists.newArrayListWithCapacity(getColumnCount());
        
        for (TSReturnsPAColumn col : this.getColumns()) {
            evaluators.add(new TSReturnPAColumnEvaluator(col));
        }
        
        return evaluators;
    }
    
    private Set<Asset> getAssets(LocalDate startDate, LocalDate endDate, String holdingsId, Set<Asset> assetToMerge ) {
        // Holdings of the given portfolio over the date range, merged in the context's base
        // currency, are also added to the caller's accumulating set.
        Set<Asset> assetSet = TSFactorBasedPAAssetTable.getMergedAsset(this.context.getController(), holdingsId, startDate, endDate, context.getController().getCurrency(context.getBaseCurrencyName()));
        assetToMerge.addAll(assetSet);
        return assetSet;
    }
    
    private Set<Asset> takeAssetsInPeriod(List<LocalDate> datesInCurrentPeriod){
        Set<Asset> assetSet = Sets.newHashSet();
        // No dates means no range, so nothing is looked up.
        if(datesInCurrentPeriod.isEmpty()) {
            return assetSet;
        }
        // The first and last dates of the period bound the holdings lookup.
        LocalDate prevTradDay = datesInCurrentPeriod.get(0);
        LocalDate lastTradDay  = datesInCurrentPeriod.get(datesInCurrentPeriod.size()-1);
        assetSet.addAll(getAssets(prevTradDay, lastTradDay, portfolioId, portfolioAssetInWholePeriod));
        // The benchmark is optional; a null id skips its lookup.
        if(benchmarkId!=null) {
            assetSet.addAll(getAssets(prevTradDay, lastTradDay, benchmarkId, benchmarkAssetInWholePeriod));
        }
        return assetSet;
    }
    
    
}
