package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.classification.SchemeFromClassification;
import com.teltavo.ati.analytics.classification.SelectClassificationLevel;
import com.teltavo.ati.analytics.riskfactor.RiskDecompSchemeAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.FactorPAHolder;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.ati.table.Table;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * The TimeSeriesFactorPATable stores Factor Performance Attribution analytics over time.
 */

public class TimeSeriesFactorPATable extends AbstractTable<TimeSeriesRowKey<ClassificationNode>, TSFactorPAColumn>
{
  private static final Logger LOG = Logger.getLogger(TimeSeriesFactorPATable.class);
  private final TSFactorBasedPADecomConfiguration config;
  /**
   * Linked map so that getRowKeys() returns rows in the order traverseFinalScheme inserts them:
   * period by period, each period's tree parent-first.
   */
  private final Map<TimeSeriesRowKey<ClassificationNode>, Map<TSFactorPAColumn, Double>> colValues = Maps.newLinkedHashMap();
  private final TimeSeriesFactorTableHelper tsTableHelper;
  private final TimeSeriesContext context;


  public TimeSeriesFactorPATable(TSFactorBasedPADecomConfiguration config, TimeSeriesContext context,
      ReportTsParameters tsReportParams, PriceChecker priceChecker) throws TimeSeriesException
  {
    super(config.getColumns());
    this.config = config;
    tsTableHelper = new TimeSeriesFactorTableHelper(context, tsReportParams, priceChecker);
    this.context = context;
  }
  
  @Override
  public Set<TimeSeriesRowKey<ClassificationNode>> getRowKeys()
  {
    return colValues.keySet();
  }
  
  @Override
  public Table.Row<TimeSeriesRowKey<ClassificationNode>> getRow(TimeSeriesRowKey<ClassificationNode> key)
  {
    // Shadows the field. The field is read through this.colValues below.
    List<Object> colValues = Lists.newArrayList();
    Map<TSFactorPAColumn, Double> columnValues = this.colValues.get(key);
    for(TSFactorPAColumn col : getColumns()) {
      Double val = null;
      // An unknown key yields a row with one null per column rather than an error.
      if (columnValues != null) {
        val = columnValues.get(col);
      }
      // Values follow the order of getColumns().
      colValues.add(val);
    }
    ClassificationNode node = key.getKeyObject();
    
    return new DefaultRow<TimeSeriesRowKey<ClassificationNode>>(key, node.getDescription(), colValues);
  }

  @Override
  public boolean isTreeTable()
  {
    return true;
  }
  
  
  protected TSFactorBasedPADecomConfiguration getConfig()
  {
    return config;
  }
  /**
   * Will return the Factor Model used in the Factor based Performance decomposition.
   * 
   * <code> FactorRiskModelAnalytic </code>
   * 
   * @return FactorRiskModelAnalytic
   */
  public FactorRiskModelAnalytic getFactorRiskModel()
  {
    return config.getFactorRiskModel();
  }

  /**
   * Will return the Decomposition scheme used in the Factor based Performance decomposition. The classification scheme could be a
   * combination of schemes from different dates or a single scheme.
   * 
   * @return ClassificationScheme
   */
  public ClassificationScheme getRiskDecompositionScheme()
  {
    return tsTableHelper.getRiskDecompositionScheme();
  }
  
  /**
   * Will return the Time Series data used in the Factor based Performance decomposition.
   * <code> TimeSeriesPeriodData </code>
   * 
   * @return TimeSeriesPeriodData
   */
  public TimeSeriesPeriodData getTimeSeriesPeriodData()
  {
    return tsTableHelper.getReportPeriods();
  }
  
  public void evaluateAll()
  {
    evaluateAll(null);
  }
  
  @Override
  protected void evaluateAll(EvaluationContext ec)
  {
    // With no sub-periods, nothing is evaluated and no rows are produced. The helper's scheme is
    // then never traversed, so getRiskDecompositionScheme() stays null instead of becoming
    // EMPTY_SCHEME.
    if (tsTableHelper.getNoOfReportSubPeriods() == 0) {
      return;
    }
    
    LOG.info("start evaluating table");
    ResultDictionary resultDictionary = buildResultDictionary();
    RiskDecompSchemeAnalytic schemeA = new RiskDecompSchemeAnalytic();
    
    //create the column evaluators
    List<TSFactorPAColumnEvaluator> tsFactorPAColumnEvaluators = buildTSFactorPAColumnEvaluators();
    
    // This must run before the day loop. A true result makes every per-day evaluation skip the
    // scheme accumulation in updatePeriodContextSchemeAndDecomp.
    boolean hasPrecomputedCombinedScheme = precomputeCombinedScheme(schemeA, resultDictionary);
    
    int dayIndex = 0;
    
    Map<SinglePeriod, Map<TSFactorPAColumn, Map<String, Double>>> periodValues = Maps.newHashMap();
    
    //initialize linkers
    tsTableHelper.initializeLinkers(resultDictionary, getColumns(), exceptions);
    
    //do the heavy lifting
    for (SinglePeriod period : tsTableHelper.getReportSubPeriods()) {
      //find evaluation days in current period
      List<LocalDate> datesInCurrentPeriod = Lists.newArrayList();
      // Fills datesInCurrentPeriod for this period. The returned index is passed into the next
      // period's call, so the walk over sampling days continues from where the previous period
      // stopped.
      dayIndex = tsTableHelper.getSamplingPeriodPrevTradingDays(dayIndex, period, datesInCurrentPeriod);
      
      //inner values 
      // column -> factor key -> value
      Map<TSFactorPAColumn, Map<String, Double>> columnValues = Maps.newHashMap();
      // Registered before the column values are computed, so finalReduceAndAccumlate sees this
      // period's map together with those of all earlier periods.
      periodValues.put(period, columnValues);
      
      //reset the columns in current period
      for (TSFactorPAColumnEvaluator col : tsFactorPAColumnEvaluators) {
        // Reducers carry state between calls and must be reset with this period's dates before any
        // day in it is evaluated.
        col.resetReducer(datesInCurrentPeriod);
      }
      
      // Per-day failures are recorded in exceptions and do not stop the remaining days or columns.
      handleSubPeridDays(datesInCurrentPeriod, period , schemeA, hasPrecomputedCombinedScheme, resultDictionary, tsFactorPAColumnEvaluators);
      
      double timeWindowInYears = TimeSeriesPeriodData.getTimeWindowInYears(tsTableHelper.getSampleFrequency(), datesInCurrentPeriod.size());

      //finalize value of the column 
      for (TSFactorPAColumnEvaluator col : tsFactorPAColumnEvaluators) {
        try {
          // A column failing here is recorded against this period only. The other columns and
          // later periods still run, so a row can hold null for that column.
          col.finalReduceAndAccumlate(period, periodValues, columnValues, timeWindowInYears);
        } catch (EvaluationException e) {
          e.setColumn(col.getColumn());
          exceptions.add(new TimeSeriesEvaluationException(e, context, period, col.getColumn()));
        }catch (Exception e) {
          exceptions.add(new TimeSeriesEvaluationException(e, context, period.getPreviousTradingDay(), period, col.getColumn()));
        }
      }
    }
    
    //create the row values from the periodValues map
    boolean includeMarketTiming = config.isComputeMarketTiming() && config.getSectorLevel() == null;
    // Runs after all periods so the combined scheme, which drives the row keys, is complete.
    tsTableHelper.traverseFinalScheme(periodValues, colValues, includeMarketTiming);
    
    LOG.info("done evaluating table");

  }

  private void handleSubPeridDays(List<LocalDate> datesInCurrentPeriod, SinglePeriod period, RiskDecompSchemeAnalytic schemeA,
      boolean hasPrecomputedCombinedScheme, ResultDictionary resultDictionary, List<TSFactorPAColumnEvaluator> tsFactorPAColumnEvaluators)
  {
    //reusable decomposition holder
    FactorPAHolder holder = createDecompHolder();
    for (LocalDate date : datesInCurrentPeriod) {
      EvaluationContext eval = updatePeriodContextSchemeAndDecomp(date, period, schemeA, hasPrecomputedCombinedScheme, resultDictionary);
      
      //compute values in the column
      for (TSFactorPAColumnEvaluator col : tsFactorPAColumnEvaluators) {
        TSFactorPAColumn column = col.getColumn();
        try {      
          col.evaluateOneDay(date, eval, holder, tsTableHelper.getSampleFrequency());
        } catch (EvaluationException e) {
          e.setColumn(col.getColumn());
          exceptions.add(new TimeSeriesEvaluationException(e, context, period, col.getColumn()));
        } catch (Exception e) {
          exceptions.add(new TimeSeriesEvaluationException(e, context ,date , period, column));
        }
      } 
 
    }
  }

  private EvaluationContext updatePeriodContextSchemeAndDecomp(LocalDate date, SinglePeriod period, RiskDecompSchemeAnalytic schemeA,
      boolean hasPrecomputedCombinedScheme, ResultDictionary resultDictionary)
  {
    // A new context for each date, populated from the result dictionary for that date.
    EvaluationContext eval = new EvaluationContext(context.getPointInTimeContext(date), tsTableHelper.getPriceChecker());
    resultDictionary.populateEvaluationContext(eval, date, false);
    
    // Kept separate from the columns' shared holder; it is used only for the scheme evaluation.
    FactorPAHolder decomp = createDecompHolder();
    
    /*
     * Accumulate each day's scheme to the combined scheme (represents all
     * decompositions from the first decomposition day to the final
     * decomposition day).
     */
    if (!hasPrecomputedCombinedScheme) {
      tsTableHelper.updateCombinedScheme(period, eval, schemeA, decomp , exceptions);
    }
    return eval;
  }
  


  protected ResultDictionary buildResultDictionary()
  {
    Set<Analytic<?, ?>> requestedAnalytics = ResultDictionary.buildSetOfRequestedAnalytics(getColumns());
    requestedAnalytics.addAll(getRequiredAdditionalAnalytics());
    ResultDictionary.Builder resultDictBuilder = new ResultDictionary.Builder(context, tsTableHelper.getTsReportParams(), tsTableHelper.getSamplePeriods());
    
    //add the requested analytics
    resultDictBuilder.findMatches(requestedAnalytics, createDecompHolder());
    
    /*
     * The user can either provide the classification (and the level) or the classification scheme.
     */
    if( config.getClassificationScheme() != null ) {
      
      //add the scheme analytic , in case we are generating the combined classification scheme
      resultDictBuilder.findMatches(new RiskDecompSchemeAnalytic(), createDecompHolder());
      
    }else if (config.getClassification() != null && config.getSectorLevel() != null) {
      
      //add the classification analytic , in case we dont have a classification scheme, but a (classification + level)
      SchemeFromClassification analytic = new SchemeFromClassification(new SelectClassificationLevel(config.getClassification() , config.getSectorLevel()) );
      resultDictBuilder.findMatches(analytic, null);
    }
    
    return resultDictBuilder.build();
  }
  
  /**
   * Extension point for Classes extending this, to provide their own version of the FactorPAHolder.
   */
  protected FactorPAHolder createDecompHolder()
  {
    // Returns a new holder on each call, built from the current configuration.
    return new FactorPAHolder(config.getFactorRiskModel(), config.getClassification(), config.getClassificationScheme(), config.isComputeMarketTiming(), config.getMarketPortfolioId() , config.getSectorLevel());
  }
  
  /**
   * Pre-computes the combined risk factor decomposition scheme, unless a classification is provided.
   * 
   * @return false if a classification is provided, otherwise the result of the helper's pre-computation
   */
  private boolean precomputeCombinedScheme(final RiskDecompSchemeAnalytic schemeA, final ResultDictionary resultDictionary)
  {
    //do not pre-compute the scheme when a classification is provided
    if( config.getClassification() != null ) {
      return false;
    } 
    
    LOG.info("precomputed scheme");

    // Two separate holders, one for the first period's evaluation and one for the last.
    RiskDecompositionHolder firstDecomp = createDecompHolder();
    RiskDecompositionHolder lastDecomp = createDecompHolder();

    return tsTableHelper.precomputeCombinedScheme(schemeA, resultDictionary, firstDecomp, lastDecomp, exceptions);
  }
  

  
  
  
  /**
   * Aggregates the additional required analytics from all the columns.
   */
  private Set<Analytic<?, ?>> getRequiredAdditionalAnalytics()
  {
    // A set, so an analytic required by several columns is requested once. Columns without a
    // linker add nothing.
    Set<Analytic<?, ?>> analytics = Sets.newHashSet();
    for(TSFactorPAColumn col : getColumns()) {
      if (col.getLinker() != null) {
        for (Analytic<?, ?> a : col.getLinker().getRequiredAnalytics()) {
          ResultDictionary.addSetOfRequestedAnalytics(a, analytics);
        }
      }
    }
    
    return analytics;
  }
  

  private List<TSFactorPAColumnEvaluator> buildTSFactorPAColumnEvaluators()
  {
    List<TSFactorPAColumnEvaluator> evaluators = Lists.newArrayListWithCapacity(getColumnCount());
    for(TSFactorPAColumn col : getColumns()) {
      evaluators.add(createTSFactorPAColumnEvaluator(col));
    }
    
    return evaluators;
  }
  
  private TSFactorPAColumnEvaluator createTSFactorPAColumnEvaluator(TSFactorPAColumn col)
  {
    //create the basic reducer
    return new TSFactorPAColumnEvaluator(col);
  }
}
