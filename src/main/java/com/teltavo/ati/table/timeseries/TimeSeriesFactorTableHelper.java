package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.riskfactor.RiskDecompSchemeAnalytic;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.ati.table.TimeSeriesColumn;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationSchemeUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Provides functionality to the TimeSeries Table and
 * uses functionality provided in the <code>TimeSeriesTableHelper</code>.
 */


public class TimeSeriesFactorTableHelper extends TimeSeriesTableHelper
{
  /**
   * A single static instance shared by every helper whose table produced no scheme. It has a root
   * with no children and no levels.
   */
  public final static ClassificationScheme EMPTY_SCHEME = createEmptyClassificationScheme();
  private static ClassificationScheme createEmptyClassificationScheme()
  {
    ClassificationNode rootNode = new ClassificationNode("root", "Root node for empty ClassificationScheme", null);
    return new ClassificationScheme("Empty Scheme", "Empty ClassificationScheme for empty/failed tables",
        new LocalDate(1900, 1, 1), rootNode, Collections.<String>emptyList(), null);
  }
  
  /**
   * Null until the first scheme evaluation succeeds. After that it is reassigned on every merge.
   */
  private ClassificationScheme combinedRiskFactorDecompScheme = null;

  public TimeSeriesFactorTableHelper(TimeSeriesContext context, ReportTsParameters tsReportParams, PriceChecker priceChecker) throws TimeSeriesException
  {
    super(context, tsReportParams, priceChecker);
  }
  
  /**
   * Returns the decomposition scheme of the table.
   * Once the final scheme has been traversed, a missing scheme
   * is replaced by an empty classification scheme.
   */
  public ClassificationScheme getRiskDecompositionScheme()
  {
    // Null until a scheme is evaluated or traverseFinalScheme runs.
    return combinedRiskFactorDecompScheme;  
  }
  
  /**
   * Traverses the final classification scheme in order to create the rows keys in the final table.
   * 
   * @param periodValues
   *          A Map keyed by sub period and contains internal values. These values are column specific and factor key specific. Each map contains values of
   *          a column for this period . D1-> {SectorEstimationMatchCol : {BANKS : 2% , TECH : 3% , RISK_MODEL_UNMATCHED : 0.0} }
   * @param colValues
   *          An output map that will be filled with values that fit to the column rowKey constructs
   * @param includeMarketTiming
   *          If true , also includes the Market Timing Node in the combined RiskFactor Decomposition Scheme
   */
  public <C extends TimeSeriesColumn<?>> void traverseFinalScheme(Map<SinglePeriod, Map<C, Map<String, Double>>> periodValues,
      Map<TimeSeriesRowKey<ClassificationNode>, Map<C, Double>> colValues, boolean includeMarketTiming)
  {
    // Null means no scheme evaluation succeeded. No row keys are created in that case, and the
    // scheme is replaced by EMPTY_SCHEME.
    if (combinedRiskFactorDecompScheme != null) {
      //each map is for one period
      //contains the values of the columns according to the nodes in the final scheme
      
      
      if (includeMarketTiming) {
        //modifies the this.combinedRiskFactorDecompScheme in order to include a the Market Timing Node at the end
        // (if necessary)
        addMarketTimingNodeToCombinedScheme();
      }
      
      // The period loop is outermost, so all rows of one period precede those of the next.
      for (SinglePeriod period : getReportPeriods().getPeriods()) {
        Map<C, Map<String, Double>> columnValues = periodValues.get(period);
        traverseNodes(combinedRiskFactorDecompScheme.getRoot(), period, columnValues, colValues);
      }
    }else {
      combinedRiskFactorDecompScheme = EMPTY_SCHEME;
    }
  }
  
  /**
   * Traverses the final classification scheme in order to create the rows keys in the final table.
   * This method will not add the Market Timing Node in the RiskFactorDecompositionScheme though (if necessary).
   * 
   * Clients should call the traverseFinalScheme(Map<SinglePeriod, Map<C, Map<String, Double>>> periodValues, Map<TimeSeriesRowKey<ClassificationNode>, Map<C, Double>> colValues,boolean includeMarketTiming)
   * and pass the boolean argument, if they want the Market Timing Node to appear into the combined scheme.
   * 
   * @param periodValues
   *          A Map keyed by sub period and contains internal values. These values are column specific and factor key specific. Each map contains values of
   *          a column for this period . D1-> {SectorEstimationMatchCol : {BANKS : 2% , TECH : 3% , RISK_MODEL_UNMATCHED : 0.0} }
   * @param colValues
   *          An output map that will be filled with values that fit to the column rowKey constructs
   */
  public <C extends TimeSeriesColumn<?>> void traverseFinalScheme(Map<SinglePeriod, Map<C, Map<String, Double>>> periodValues,
      Map<TimeSeriesRowKey<ClassificationNode>, Map<C, Double>> colValues)
  {
    traverseFinalScheme(periodValues,colValues, false);
  }
  
  /**
   * Evaluates the scheme in the given evaluation context and merges it with the combined scheme (i.e. an accumulator of all the previous updates to
   * expand the combined scheme).
   */
  public void updateCombinedScheme(SinglePeriod period, EvaluationContext eval, RiskDecompSchemeAnalytic schemeA, RiskDecompositionHolder decomp, List<RuntimeException> exceptions )
  {
    try {
      ClassificationScheme scheme = eval.evaluate(schemeA, decomp);
      
      if (combinedRiskFactorDecompScheme == null) {
        // The first successful evaluation seeds the accumulator, and later ones are merged into
        // it.
        combinedRiskFactorDecompScheme = ClassificationSchemeUtils.clone(scheme);
      } else {
        combinedRiskFactorDecompScheme = ClassificationSchemeUtils.merge(combinedRiskFactorDecompScheme, scheme);
      } 
      
    } catch (EvaluationException e) {
      // Only EvaluationException is caught. The failure is not tied to a column, and the combined
      // scheme keeps its previous value.
      e.setColumn(null);
      exceptions.add(new TimeSeriesEvaluationException(e, getContext(), period));
    }
  }
  
  /**
   * Appends the Market Timing Node directly to the root of the combinedRiskFactorDecompScheme (if necessary).
   */
  private void addMarketTimingNodeToCombinedScheme() {
    
      Map<ClassificationNode, Double> rootLevelChildren = Maps.newHashMap();
      ClassificationNode root = combinedRiskFactorDecompScheme.getRoot();
      for (ClassificationNode node : root.getChildren()) {
        // Only an exact name match among the root's direct children counts. This makes repeated
        // calls leave the scheme unchanged.
        if(node.getName().equals("Market Timing")){
          //Market timing node exists. Do nothing return
          return;
        }
        // The existing top-level children are kept with their weights, so the merged scheme gains
        // only the new node. The new node gets weight 1.0.
        rootLevelChildren.put(node, root.getWeight(node));
      }
      rootLevelChildren.put(new ClassificationNode("Market Timing", "Mareket Timing", null), 1.0);

      //create scheme with one node and merge
      List<String> levels = new ArrayList<String>(combinedRiskFactorDecompScheme.getLevels());
      // The first level becomes the scheme name and the rest stay as levels. An empty levels list
      // throws IndexOutOfBoundsException.
      String schemaName = levels.remove(0);

      ClassificationNode rootNode = new ClassificationNode("root", "Root node for ClassificationScheme with MarketTiming", null, rootLevelChildren);

      ClassificationScheme dummyClassifciation = new ClassificationScheme(schemaName, "Dummy",
          new LocalDate(1900, 1, 1), rootNode, levels, null);

      combinedRiskFactorDecompScheme = ClassificationSchemeUtils.merge(combinedRiskFactorDecompScheme, dummyClassifciation);
    
  }

  /**
   * Traverses all the nodes of the input classification node and creates a row key that matches to the column values
   */
  private <C extends TimeSeriesColumn<?>> void traverseNodes(ClassificationNode node, SinglePeriod period,
      Map<C, Map<String, Double>> columnValues, Map<TimeSeriesRowKey<ClassificationNode>, Map<C, Double>> colValues)
  {
    //create the row key from the given node
    TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, node);
    // Values are looked up by node name. A node whose name has no entry for a column gets null,
    // and nodes with equal names get the same value.
    Map<C, Double> values = Maps.newHashMap();
    for (Map.Entry<C, Map<String, Double>> entry : columnValues.entrySet()) {
      values.put(entry.getKey(), entry.getValue().get(node.getName()));
    }
    // The node is added before its children, giving parent-first row order.
    colValues.put(rowKey, values);
    
    if (!node.isLeaf()) {
      //recursively go down the decomposition tree
      for (ClassificationNode child : node.getChildren()) {
        traverseNodes(child, period, columnValues, colValues);
      }
    }
  }
  
  /**
   * Pre-computes the combined scheme from the decompositions on the previous trading days of the first and last
   * sub-periods.
   * 
   * @param decompFirst
   *          Reusable decomposition holder for the first sub-period's date
   * @param decompLast
   *          Reusable decomposition holder for the last sub-period's date
   * 
   * @return true
   */
  public boolean precomputeCombinedScheme(RiskDecompSchemeAnalytic schemeA, ResultDictionary resultDictionary,
      RiskDecompositionHolder decompFirst, RiskDecompositionHolder decompLast, List<RuntimeException> exceptions)

  {
    //first period's previous trading day
    TimeSeriesPeriodData reportPeriods = getReportPeriods();
    
    PriceChecker priceChecker = getPriceChecker();
    
    // Only the previous trading days of the first and last periods are evaluated. With a single
    // period, both evaluations use the same day.
    SinglePeriod period = reportPeriods.getSinglePeriod(0);
    LocalDate prevTradingDay = period.getPreviousTradingDay();
    EvaluationContext eval = new EvaluationContext(getContext().getPointInTimeContext(prevTradingDay),priceChecker);
    resultDictionary.populateEvaluationContext(eval, prevTradingDay, false);
    
    updateCombinedScheme(period, eval, schemeA, decompFirst , exceptions);
    
    //last period's previous trading day
    period = reportPeriods.getSinglePeriod(reportPeriods.getNoOfPeriods()-1);
    prevTradingDay = period.getPreviousTradingDay();
    eval = new EvaluationContext(getContext().getPointInTimeContext(prevTradingDay),priceChecker);
    resultDictionary.populateEvaluationContext(eval, prevTradingDay, false);
    updateCombinedScheme(period, eval, schemeA, decompLast , exceptions);

    // Returns true even if both evaluations failed. The table then skips per-day accumulation, so
    // the scheme stays null and ends as EMPTY_SCHEME with no rows.
    return true;
  }
}
