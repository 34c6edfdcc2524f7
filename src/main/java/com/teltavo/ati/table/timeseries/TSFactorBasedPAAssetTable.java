/*
 * Builds a time-series table of factor-based performance attribution values, with one row per
 * (sub-period, asset) pair and one value per configured column. evaluateAll walks the report
 * sub-periods from the TimeSeriesTableHelper. For each one it gathers that sub-period's trading
 * dates and queries the portfolio, benchmark and optional market-portfolio holdings into the
 * whole-period asset sets. evaluateSubPeriod then runs every column evaluator day by day, reduces
 * the results, and hands them to setAssetMapping, which turns the per-column name-to-value maps
 * into rows. Evaluation failures are added to the inherited exceptions list instead of being
 * thrown, so one failing column or day does not stop the table.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.analytics.CurrencyConversionException;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.riskfactor.RiskDecompSchemeAnalytic;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.FactorPAHolder;
import com.teltavo.ati.table.Table;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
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
 * For holdings based factor contribution(asset, sector or classification), row keys are TimeSeriesRowKey<Asset>
 */
public class TSFactorBasedPAAssetTable extends AbstractTable<TimeSeriesRowKey<Asset>, TSFactorPAColumn> {
  
  private static final Logger LOG = Logger.getLogger(TSFactorBasedPAAssetTable.class);
  
  private final TSFactorBasedPADecomConfiguration config;
  /**
   * Row key to column to value; the linked map keeps insertion order, so getRowKeys lists rows of
   * earlier sub-periods before those of later ones.
   */
  private final Map<TimeSeriesRowKey<Asset>, Map<TSFactorPAColumn, Double>> colValues = Maps.newLinkedHashMap();
  private final TimeSeriesContext context;
  private final String portfolioId;
  private final String benchmarkId;
  /**
   * Filled only by setAssetMapping from the names found in column results, not from the holdings
   * queries.
   */
  private final Map<SinglePeriod, Set<Asset>> assetsByPeriod = Maps.newHashMap();
  /**
   * Grows across every sub-period through getAssets, so it ends as the union of portfolio holdings
   * over the whole report.
   */
  private final Set<Asset> portfolioAssetInWholePeriod = Sets.newHashSet();
  private final TimeSeriesTableHelper tableHelper;
  /**
   * Receives the market-portfolio holdings as well as the benchmark holdings (see
   * takeAssetsInPeriod).
   */
  private final Set<Asset> benchmarkAssetInWholePeriod = Sets.newHashSet();
  
  public TSFactorBasedPAAssetTable(TSFactorBasedPADecomConfiguration config, TimeSeriesContext context, ReportTsParameters tsReportParams, PriceChecker priceChecker) throws TimeSeriesException {
    super(config.getColumns());
    this.config = config;
    this.tableHelper = new TimeSeriesTableHelper(context, tsReportParams, priceChecker);
    
    Preconditions.checkNotNull(context, "Context cannot be null");
    this.context = context;
    this.portfolioId = config.getPortfolioId();
    this.benchmarkId = config.getBenchmarkId();
  }
  
  @Override
  public Table.Row<TimeSeriesRowKey<Asset>> getRow(TimeSeriesRowKey<Asset> key) {
    // Values follow the order of getColumns, and null fills any column without a value; a key that
    // was never stored gives a row of all nulls.
    List<Object> colValues = Lists.newArrayList();
    Map<TSFactorPAColumn, Double> columnValues = this.colValues.get(key);
    for (TSFactorPAColumn col : getColumns()) {
      Double val = null;
      if (columnValues != null)
        val = columnValues.get(col);
      colValues.add(val);
    }

    Asset node = key.getKeyObject();
    // The row label is the asset symbol, which after setAssetMapping is the name taken from the
    // column results.
    return new DefaultRow<TimeSeriesRowKey<Asset>>(key, node.getSymbol(), colValues);
  }
  
  @Override
  public boolean isTreeTable() {
    return false;
  }

  @Override
  public Set<TimeSeriesRowKey<Asset>> getRowKeys() {
    return this.colValues.keySet();
  }

  public Set<Asset> getAssets(SinglePeriod pd) {
    // A known period gives a read-only view of the live set; an unknown one gives a new empty set.
    return this.assetsByPeriod.containsKey(pd) ? Collections.unmodifiableSet(this.assetsByPeriod.get(pd)): new HashSet<Asset>();
  }
  
  public Set<Asset> getAssetsInEntirePeriod() {
    // Union of the per-period sets, so an asset present in several sub-periods appears once.
    Set<Asset> assets = Sets.newHashSet();
    
    for (Set<Asset> periodAsset : assetsByPeriod.values()) {
      assets.addAll(periodAsset);
    }
    
    return assets;
  }
  
  public TimeSeriesPeriodData getTimeSeriesPeriodData() {
    return this.tableHelper.getReportPeriods();
  }
  
  @Override
  protected void evaluateAll(EvaluationContext ec) {
      
    // With no report sub-periods nothing is evaluated and the table stays without rows.
    if (tableHelper.getNoOfReportSubPeriods() == 0) {
      return;
    }
    
    LOG.info("start evaluating table");
    ResultDictionary resultDictionary = buildResultDictionary();
    List<TSFactorPAColumnEvaluator> columnEvaluators = buildColumnEvaluators();
    // The index returned for one sub-period is passed into the call for the next, so the helper
    // resumes its date walk instead of restarting.
    int dayIndex = 0;
    // Shared across all sub-periods and passed to every final reduce, so later sub-periods receive
    // the stored results of earlier ones.
    Map<SinglePeriod, Map<TSFactorPAColumn, Map<String, Double>>> periodValues = Maps.newHashMap();
    
    // Linkers are set up once, before any sub-period, with the same dictionary and exceptions list
    // used by the loop.
    tableHelper.initializeLinkers(resultDictionary, getColumns(), exceptions);
    
    for (SinglePeriod period : tableHelper.getReportSubPeriods()) {
      
      List<LocalDate> datesInCurrentPeriod = Lists.newArrayList();
      //save all trading day from start to end period
      dayIndex = tableHelper.getSamplingPeriodPrevTradingDays(dayIndex, period, datesInCurrentPeriod);
      //the assets to be used for factor/sector contribution computation during the start/end date
      takeAssetsInPeriod(datesInCurrentPeriod);
      
      evaluateSubPeriod(period, datesInCurrentPeriod, periodValues, columnEvaluators, resultDictionary);
    }
    
    LOG.info("done evaluating table");
  }
 

  /**
   * Each reducer is reset with the sub-period's dates, every date is evaluated in order, and then
   * each column is reduced once and its values are stored as rows for the period.
   */
  private void evaluateSubPeriod(SinglePeriod period, List<LocalDate> daysInCurrentSubPeriod,  Map<SinglePeriod, Map<TSFactorPAColumn, Map<String, Double>>> monthValues, List<TSFactorPAColumnEvaluator> columnEvaluators, ResultDictionary resultDictionary) {
    Map<TSFactorPAColumn, Map<String, Double>> columnValues = Maps.newHashMap();
    // The empty map is registered before the final reduce, so the map handed to each evaluator
    // already holds the current period's entry.
    monthValues.put(period, columnValues);
    EvaluationContext eval;
    for (TSFactorPAColumnEvaluator col : columnEvaluators) {
      col.resetReducer(daysInCurrentSubPeriod);
    }
    
    // Each date gets a new EvaluationContext, and each column gets a new FactorPAHolder built from
    // the same configuration.
    for (LocalDate date: daysInCurrentSubPeriod){
      eval = updatePeriodContext(date, period, resultDictionary);
      for (TSFactorPAColumnEvaluator columnEval : columnEvaluators) {
        try {
          columnEval.evaluateOneDay(date, eval, createPerfAttHolder(), tableHelper.getSampleFrequency());
        } catch (EvaluationException e) {
          e.setColumn(columnEval.getColumn());
          exceptions.add(new TimeSeriesEvaluationException(e, context, period, columnEval.getColumn()));
        } catch (Exception e) {
          exceptions.add(new TimeSeriesEvaluationException(e, context, date, period, columnEval.getColumn()));
        }
      }
    }
    
    // The window length comes from the sample frequency and the number of dates evaluated in this
    // sub-period.
    double timeWindowInYears = TimeSeriesPeriodData.getTimeWindowInYears(tableHelper.getSampleFrequency(), daysInCurrentSubPeriod.size());
    for (TSFactorPAColumnEvaluator columnEval : columnEvaluators) {
      try {
        columnEval.finalReduceAndAccumlate(period, monthValues, columnValues, timeWindowInYears);
      } catch (EvaluationException e) {
        e.setColumn(columnEval.getColumn());
        exceptions.add(new TimeSeriesEvaluationException(e, context, period, columnEval.getColumn()));
      } catch (Exception e) {
        // No single day failed here, so the period's previous trading day is used as the date for
        // the recorded error.
        exceptions.add(new TimeSeriesEvaluationException(e, context, period.getPreviousTradingDay(), period, columnEval.getColumn()));
      }
    }
    
    // Runs after all columns are reduced, so each row sees every column's result for the period.
    setAssetMapping(period, columnValues);
  }
 

  private EvaluationContext updatePeriodContext(LocalDate date, SinglePeriod period, ResultDictionary resultDictionary) {
    // Binds the point-in-time context of this date; the dictionary then adds its precomputed
    // results for the date.
    EvaluationContext eval = new EvaluationContext(context.getPointInTimeContext(date), tableHelper.getPriceChecker());
    resultDictionary.populateEvaluationContext(eval, date, true);
    return eval;
  }

  /**
   * The first and last dates bound the holdings query; for example, dates [d1, d2, d3] query d1 to
   * d3. An empty list queries nothing.
   */
  private Set<Asset> takeAssetsInPeriod(List<LocalDate> datesInCurrentPeriod) {
    Set<Asset> assetSet = Sets.newHashSet();
    if (datesInCurrentPeriod.isEmpty())
      return assetSet;
    
    LocalDate prevTradDay = datesInCurrentPeriod.get(0);
    LocalDate lastTradDay = datesInCurrentPeriod.get(datesInCurrentPeriod.size()-1);
    
    //portfolio assets 
    assetSet.addAll(getAssets(prevTradDay, lastTradDay, this.portfolioId, portfolioAssetInWholePeriod));

    //benchmark assets
    if (benchmarkId != null)
      assetSet.addAll(getAssets(prevTradDay, lastTradDay, this.benchmarkId, benchmarkAssetInWholePeriod));
    
    //market portfolio assets
    if (config.isComputeMarketTiming() && config.getMarketPortfolioId() != null)
      assetSet.addAll(getAssets(prevTradDay, lastTradDay, config.getMarketPortfolioId(), benchmarkAssetInWholePeriod));
    
    return assetSet;
  }

  /**
   * Requests the column analytics and the linker analytics at asset level, then adds
   * RiskDecompSchemeAnalytic so the assets of the risk decomposition are matched too.
   */
  private ResultDictionary buildResultDictionary() {
    
      Set<Analytic<?, ?>> requestedAnalytics = ResultDictionary.buildSetOfRequestedAnalytics(getColumns());
      
      //the required analytics for linkers
      requestedAnalytics.addAll(getRequiredLinkerAnalytics());
      
      ResultDictionary.Builder resultDictBuilder = new ResultDictionary.Builder(context, tableHelper.getTsReportParams(), tableHelper.getSamplePeriods());
      resultDictBuilder.findMatchesAtAssetLevel(requestedAnalytics, createPerfAttHolder());
      
      //for risk decomposition assets
      return resultDictBuilder.findMatches(new RiskDecompSchemeAnalytic(), createPerfAttHolder()).build();
   }



  private FactorPAHolder createPerfAttHolder() {
    // Each call builds a new holder, but every holder carries the same configuration values.
    return new FactorPAHolder(config.getFactorRiskModel(), config.getClassification(), config.getClassificationScheme(), config.isComputeMarketTiming(), config.getMarketPortfolioId(), config.getSectorLevel());
  }
  
  public void evaluateAll() {
    // Convenience entry point that passes a null evaluation context to the overriding method.
    evaluateAll(null);
  }


  
  public Set<Asset> getPortfolioAssetInWholePeriod() {
    // Returns an immutable snapshot, so later evaluation does not change a set already handed out.
    return ImmutableSet.copyOf(portfolioAssetInWholePeriod);
  }
  public Set<Asset> getBenchmarkAssetInWholePeriod() {
    return ImmutableSet.copyOf(benchmarkAssetInWholePeriod);
  }
  
  private Set<Analytic<?, ?>> getRequiredLinkerAnalytics() {
    Set<Analytic<?, ?>> analytics = Sets.newHashSet();
    // Columns without a linker add nothing; the analytics of each linker are merged through
    // ResultDictionary so they are requested alongside the column analytics.
    for (TSFactorPAColumn col : getColumns()) {
      if (col.getLinker() != null) {
        for(Analytic<?, ?> a : col.getLinker().getRequiredAnalytics()) {
          ResultDictionary.addSetOfRequestedAnalytics(a, analytics);
        }
      }
    }
    
    return analytics;
  }
  
  
  
  /**
   * "Cash" short-circuits to a single cash asset in the base currency. Otherwise the holdings
   * attribute name is looked up, falling back to the id itself, and each composite asset is
   * replaced by its legs for the same date range.
   */
  public static Set<Asset> getMergedAsset(IDataController controller, String holdingId, LocalDate startDate, LocalDate endDate, Currency baseCurrency) {
    Set<Asset> result = new HashSet<>();
    
    if ("Cash".equals(holdingId)) {
      result.add(AssetFactory.getCashAsset(Converter.getCurrencyAssetID(baseCurrency)));
      return result;
    }
    
    String dbgMsg = String.format("query assets for %s between %s, %s", holdingId, Analytics.getDateString(startDate), Analytics.getDateString(endDate));
    LOG.debug("start " + dbgMsg);
    String pfAttributeName = controller.getHoldingsAttributeNameForPortfolio(holdingId);

    if (pfAttributeName == null)
      pfAttributeName = holdingId;
    
    //get all portfolio/benchmark assets (including composite asset), asset legs of composite asset will be retrieved later
    Set<Asset> pfAssets = controller.getAttributeAssets(pfAttributeName, startDate, endDate);
    LOG.debug("end "+ dbgMsg);
    result.addAll(pfAssets);
    
    List<Asset> compositAssets = Lists.newArrayList();
    Set<Asset> legs = Sets.newHashSet();
    // Composites are only collected while iterating and are removed after the loop, because
    // removing from the HashSet during iteration would throw ConcurrentModificationException.
    for (Asset asset: result) {
      if (asset instanceof CompositeAsset) {
        compositAssets.add(asset);
        CompositeAsset compAsset = (CompositeAsset)asset;
        
        try {
          Set<Asset> compositeAssetLegs = controller.getAttributeAssets(compAsset.getCompositionAttributeName(), startDate, endDate);
          if (compositeAssetLegs != null)
            legs.addAll(compositeAssetLegs);
        } catch (AssetPriceNotFoundException  e) {
          // If a composite's legs cannot be priced or converted, the failure is logged, no legs
          // are added, and the composite is still removed below.
          LOG.debug(String.format("composite %s price not resolved between %s - %s",compAsset.getSymbol(), Analytics.getDateString(startDate), Analytics.getDateString(endDate) ));
        } catch (CurrencyConversionException e) {
          LOG.debug(String.format("composite %s exchRate not resolved between %s - %s",compAsset.getSymbol(), Analytics.getDateString(startDate), Analytics.getDateString(endDate) ));
        }
        
      }
    }
    
    result.addAll(legs);
    // Legs are added before composites are removed, so a composite that had legs is replaced
    // rather than kept next to them.
    result.removeAll(compositAssets);
    return result;
    
  }
  
  
  private Set<Asset> getAssets(LocalDate startDate, LocalDate endDate, String holdingsId, Set<Asset> assetToMerge) {
    // Queries in the context's base currency and adds the result to the given whole-period set
    // before returning the per-call set.
    Set<Asset> assetSet = getMergedAsset(context.getController(), holdingsId, startDate, endDate, context.getController().getCurrency(context.getBaseCurrencyName()));
    assetToMerge.addAll(assetSet);
    return assetSet;
  }
  
  /**
   * Every name found in any column becomes a row for the period. For example, column A {X: 1.0}
   * and column B {Y: 2.0} give row X {A: 1.0, B: null} and row Y {A: null, B: 2.0}. An empty
   * result adds neither rows nor a period entry.
   */
  private void setAssetMapping( SinglePeriod period, Map<TSFactorPAColumn, Map<String, Double>> columnValues) {
    if (columnValues.isEmpty())
      return;
    
    Set<Asset> assetInPeriod = assetsByPeriod.get(period);
    if (assetInPeriod == null) {
      assetInPeriod = Sets.newHashSet();
      assetsByPeriod.put(period, assetInPeriod);
    }
    
    for (Map.Entry<TSFactorPAColumn, Map<String, Double>> entry : columnValues.entrySet()) {
      //asset name here may be analyzable tags if we are doing decomposition at holdings level
      for (String assetName : entry.getValue().keySet()) {
        // Rows hold a SimpleAsset built from the result name, not the Asset objects returned by
        // the holdings queries.
        SimpleAsset s = new SimpleAsset(assetName);
        assetInPeriod.add(s);
      }
    }
    
    for (Asset asset : assetInPeriod) {
      String assetName = asset.getSymbol();
      TimeSeriesRowKey<Asset> rowKey = new TimeSeriesRowKey<>(period, asset);
      Map<TSFactorPAColumn, Double> values = Maps.newHashMap();
      for (Map.Entry<TSFactorPAColumn, Map<String, Double>> entry : columnValues.entrySet()) {
        //here asset name may be analyzable tags 
        values.put(entry.getKey(), entry.getValue().get(assetName));
      }
      colValues.put(rowKey, values);
    }
  }
  
  
  private List<TSFactorPAColumnEvaluator> buildColumnEvaluators(){
    // One evaluator per column, in column order; the table state is kept per column inside each
    // evaluator across days.
    List<TSFactorPAColumnEvaluator> evaluators = Lists.newArrayListWithCapacity(this.getColumnCount());
    for (TSFactorPAColumn col: this.getColumns()) {
      evaluators.add(new TSFactorPAColumnEvaluator(col));
    }
    
    return evaluators;
  }
}
