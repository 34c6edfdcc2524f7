/*
 * Combines a predicted-risk analytic and a realized-risk analytic into one map of Bayesian risk
 * per factor. The half-life comes from a summary analytic. It cannot be evaluated for a single
 * date. It works either through one batch call to reduce over all dated contexts, or
 * incrementally: reset, then addValueAndReduce once per date, then getReducedValueAndScale. Both
 * paths reduce the two inner risk analytics first and merge their maps factor by factor through
 * Analytics.computeBayesianRisk. The catalog entry built at class load lets the analytic be
 * created by reflection from three named parameters.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.FactorPAHolder;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

/**
 * Computes Factor portfolio Bayesian Risk
 */
public class FactorPABayesianRiskAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic, ItfRiskAnalytic 
{
  /**
   * Null if the constructor lookup in the static block fails; the exception is only printed, so
   * class loading still succeeds.
   */
  public static final CatalogItem CATALOG_ITEM;

  /**
   * Holds the dependents of the two risk inputs rather than the inputs themselves;
   * getAnalyticDependents returns this list.
   */
  private final List<Analytic<?,?>>   dependentAnalytics = Lists.newArrayList();
  private final FactorPAPredictedRiskAnalytic predictedRisk;
  private final FactorPARealizedRiskAnalytic realizedRisk;
  private final SummaryDoubleAnalytic bayesianHalfLife;
  /**
   * Half-life captured by addValueAndReduce for the incremental path; it is 0.0 until that method
   * has run, and reset leaves it unchanged.
   */
  private       double                bayesianHLife;

  static
  {
    List<ParameterDefinition> parameters = Lists.newArrayList();
    parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "predictedVariance", "Predicted Variance"));
    parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "realizedReturn", "Realized Return"));
    parameters.add(ParameterDefinition.createDoubleParameter("bayesianHalfLife", "Bayesian Risk half life"));
    Constructor<FactorPABayesianRiskAnalytic> constructor = null;
    CatalogItem cItem = null;
    try
    {
      // The three parameter definitions above are listed in the same order as this constructor's
      // argument types.
      constructor = FactorPABayesianRiskAnalytic.class.getConstructor(FactorPAPredictedRiskAnalytic.class, FactorPARealizedRiskAnalytic.class, SummaryDoubleAnalytic.class);
      cItem = new CatalogItem("fb-bayesian-risk", "Analytic returning an operation on a double", constructor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
    }
    catch (NoSuchMethodException ex)
    {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
 
  public FactorPABayesianRiskAnalytic(FactorPAPredictedRiskAnalytic predictedRisk, FactorPARealizedRiskAnalytic realizedRisk, SummaryDoubleAnalytic bayesianHalfLife)
  {
    super(Lists.newArrayList(predictedRisk, realizedRisk, bayesianHalfLife));
    this.predictedRisk = predictedRisk.copy();
    this.realizedRisk  = realizedRisk.copy();
    this.bayesianHalfLife = bayesianHalfLife;
    dependentAnalytics.addAll(predictedRisk.getAnalyticDependents());
    dependentAnalytics.addAll(realizedRisk.getAnalyticDependents());
    // Both inputs must agree on risk scaling type and on accumulative averaging, otherwise
    // IllegalStateException is thrown; this lets getRiskScalingType answer from the predicted side
    // and isAccumulativeAverage from the realized side.
    Preconditions.checkState(predictedRisk.getRiskScalingType().equals(realizedRisk.getRiskScalingType()));
    Preconditions.checkState(predictedRisk.isAccumulativeAverage() == (realizedRisk.isAccumulativeAverage()));
  }
  
  @Override
  public CatalogItem getCatalogItem()
  {
    return CATALOG_ITEM;
  }

  @Override
  public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder helper)
  {
    // Always throws; values are produced only by reduce or by the incremental methods.
    throw new EvaluationException("Reducible Analytics should not be evaluated directly", context.getBaseContext(), this);
  }
  
  @Override
  public List<Analytic<?,?>> getAnalyticDependents()
  {
    return dependentAnalytics;
  }
    
  @Override
  public Map<String, Double> reduce(SortedMap<LocalDate, EvaluationContext> evals, Map<LocalDate, FactorPAHolder> holders, Frequency samplingFrequency, double timeWindowInYears)
  {
    Map<String, Double> bayesianRisks = Maps.newHashMap();
    // With no dated contexts an empty map is returned before firstKey is called, since firstKey
    // throws on an empty sorted map.
    if (evals.size() == 0)
      return bayesianRisks;
    
    // The half-life is taken from the earliest date's context only.
    Double bayesianHalfLife = evals.get(evals.firstKey()).evaluate(this.bayesianHalfLife, null);
    
    Map<String, Double> predictedRisk = this.predictedRisk.reduce(evals, holders, samplingFrequency, timeWindowInYears);
    Map<String, Double> realizedRisk = this.realizedRisk.reduce(evals, holders, samplingFrequency, timeWindowInYears);
    
    for (Map.Entry<String, Double> entry : predictedRisk.entrySet())
    {
      String factorName = entry.getKey();
      double predRisk = entry.getValue();
      
      // A factor present only in the predicted map gets zero realized risk; factors present only
      // in the realized map are dropped, because the loop walks the predicted keys.
      double rRisk = 0.0;
      if (realizedRisk.containsKey(factorName))
        rRisk = realizedRisk.get(factorName);
      
      // With accumulative averaging the realized span grows with the factor's period count, e.g. a
      // 0.25-year window and 4 periods give a span of 1.0; otherwise the span is just the window.
      double realizedRiskTimeSpan = this.isAccumulativeAverage() ? timeWindowInYears * this.realizedRisk.getNumPeriod(factorName) : timeWindowInYears;
      double bayesianVol = Analytics.computeBayesianRisk(predRisk, rRisk, bayesianHalfLife, realizedRiskTimeSpan);
      bayesianRisks.put(factorName, bayesianVol);      
    }    
    return bayesianRisks;
  }

  @Override
  public RiskScalingType getRiskScalingType()
  {
    return predictedRisk.getRiskScalingType();
  }

  @Override
  public void reset(Collection<LocalDate> subPeriodDates)
  {
    predictedRisk.reset(subPeriodDates);
    realizedRisk.reset(subPeriodDates);
   }

  @Override
  public void addValueAndReduce(LocalDate date, EvaluationContext eval, FactorPAHolder holder, Frequency samplingFrequency)
  {       
    predictedRisk.addValueAndReduce(date, eval, holder, samplingFrequency);
    realizedRisk.addValueAndReduce(date, eval, holder, samplingFrequency);  
    
    // Overwritten on each call, so after the last date it holds that date's half-life, which
    // getReducedValueAndScale then uses.
    bayesianHLife = eval.evaluate(bayesianHalfLife, null).doubleValue();
   }

  @Override
  public Map<String, Double> getReducedValueAndScale(double timeWindowInYears)
  {
    Map<String, Double> bayesianRisks = Maps.newHashMap();
      
    Map<String, Double> predictedRisk = this.predictedRisk.getReducedValueAndScale(timeWindowInYears);
    Map<String, Double> realizedRisk = this.realizedRisk.getReducedValueAndScale(timeWindowInYears);

    for (Map.Entry<String, Double> entry : predictedRisk.entrySet())
    {
      String factorName = entry.getKey();
      double predRisk = entry.getValue();
      double rRisk = 0.0;
      if (realizedRisk.containsKey(factorName))
        rRisk = realizedRisk.get(factorName);

      double realizedRiskTimeSpan = this.isAccumulativeAverage() ? timeWindowInYears * this.realizedRisk.getNumPeriod(factorName) : timeWindowInYears;
      // Same merge as in reduce, except that the half-life comes from the latest addValueAndReduce
      // call rather than the first context.
      double bayesianVol = Analytics.computeBayesianRisk(predRisk, rRisk, bayesianHLife, realizedRiskTimeSpan);
      bayesianRisks.put(factorName, bayesianVol);
    }
    
    return bayesianRisks;
  }

  @Override
  public FactorPABayesianRiskAnalytic copy()
  {
    // Builds a new instance from the current inner analytics; the constructor calls copy on the
    // two risk inputs again.
    return new FactorPABayesianRiskAnalytic(predictedRisk, realizedRisk, bayesianHalfLife);
  }
  
  public boolean isAccumulativeAverage()
  {
    // Reads the realized side; the constructor has already checked that the predicted side
    // matches.
    return realizedRisk.isAccumulativeAverage();
  }
}
