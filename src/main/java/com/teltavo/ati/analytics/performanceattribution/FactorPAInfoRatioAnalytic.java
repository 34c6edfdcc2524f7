/*
 * Produces a per-factor information ratio: each factor's linked return contribution divided by its
 * risk. The contribution analytic is evaluated per date and linked over time by a Carino linker
 * reducer. A separate risk analytic supplies the denominator. The private reduce overload applies
 * optional annualizing scales to both values and divides. The analytic supports a batch reduce
 * over all dated contexts and an incremental path of reset, then addValueAndReduce per date, then
 * getReducedValueAndScale. Single-date evaluation is refused.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.FactorPAHolder;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class FactorPAInfoRatioAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic, ItfReducibleAnalytic<Map<String, Double>, FactorPAHolder>
{

  public static final CatalogItem CATALOG_ITEM;
  /**
   * Lists the contribution analytic plus the risk analytic's own dependents, not the risk analytic
   * itself.
   */
  private final List<Analytic<?,?>>       dependentAnalytics = Lists.newArrayList();
  private final PAFactorAnalytic          contribution;
  /**
   * Per-instance reducer obtained by calling copy on the argument; its accumulated returns feed
   * the scaling in the private reduce.
   */
  private final CarinoLinkerReducer       reducer;
  private final ItfRiskAnalytic           risk;
  
  static
  {
    List<ParameterDefinition> parameters = Lists.newArrayList();
    parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "return", "returnContribution"));
    parameters.add(ParameterDefinition.createParameter(ParameterType.REDUCER, "reducer", "Reducer to link the contribution"));
    parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "risk", "risk"));
    Constructor<FactorPAInfoRatioAnalytic> constructor = null;
    CatalogItem cItem = null;
    try
    {
      constructor = FactorPAInfoRatioAnalytic.class.getConstructor(PAFactorAnalytic.class, CarinoLinkerReducer.class, ItfRiskAnalytic.class);
      cItem = new CatalogItem("fbpa-ir", "Analytic returning  the infromation ratio", constructor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
    }
    catch (NoSuchMethodException ex)
    {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }

  public FactorPAInfoRatioAnalytic(PAFactorAnalytic contribution, CarinoLinkerReducer reducer, ItfRiskAnalytic risk)
  {
    super(Lists.newArrayList(contribution, reducer, risk));
    this.contribution = contribution;
    this.risk  = (ItfRiskAnalytic) risk.copy();
    this.reducer = (CarinoLinkerReducer) reducer.copy();
    this.dependentAnalytics.add(contribution);
    this.dependentAnalytics.addAll(risk.getAnalyticDependents());
  } 

  @Override
  public CatalogItem getCatalogItem()
  {
    return CATALOG_ITEM;
  }

  @Override
  public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder helper)
  {  
    throw new EvaluationException("Reducible Analytics should not be evaluated directly", context.getBaseContext(), this);
  }
  
  @Override
  public Map<String, Double> reduce(SortedMap<LocalDate, EvaluationContext> evals, Map<LocalDate, FactorPAHolder> holders, Frequency samplingFrequency, double timeWindowInYears)
  {
    // Risk is reduced first; its keys decide which factors appear in the result.
    Map<String, Double> factorRisk = this.risk.reduce(evals, holders, samplingFrequency, timeWindowInYears);

    Map<LocalDate, Map<String, Double>> contributions = getContributions(evals, holders);    
    // The dated contributions are linked into one cumulative value per factor before the private
    // overload reads the reducer's linking-period portfolio and benchmark returns.
    Map<String, Double> cumContrib = reducer.reduce(contributions, -1.0);
    return reduce(timeWindowInYears, cumContrib, factorRisk);
  }

  private Map<String, Double> reduce(double timeWindowInYears, Map<String, Double> cumContrib, Map<String, Double> factorRisk)
  {
    Map<String, Double> results = Maps.newHashMap();

    // Both the batch and incremental paths reach this point only after the reducer has processed
    // the contributions.
    double cumPfReturn = this.reducer.getLinkingPeriodPFReturns();
    double cumBhReturn = this.reducer.getLinkingPeriodBMReturns();
    
    // Cumulative risk is annualized by the square root of one over the window, e.g. a 4-year
    // window gives a factor of 0.5, so a cumulative risk of 0.20 becomes 0.10.
    double riskScaling = RiskScalingType.CUMULATIVE.equals(this.risk.getRiskScalingType()) ? Math.sqrt(1.0/timeWindowInYears) : 1.0;
    double returnScaling = ReturnScalingType.CUMULATIVE.equals(this.reducer.getReturnScalingType()) ?
        CarinoLinkerReducer.getAnulaizedReturnScaling(cumPfReturn, cumBhReturn, timeWindowInYears, reducer.getPortfolioType()) : 1.0;
    
    for (Map.Entry<String, Double> entry : factorRisk.entrySet())
    {
      String factor = entry.getKey();      
      double risk_  = entry.getValue() * riskScaling;
      // A factor that has risk but no contribution gets a contribution of zero.
      double contrib  = cumContrib.containsKey(factor) ? cumContrib.get(factor) * returnScaling : 0.0;
      // Zero risk yields a ratio of 0.0 instead of a division by zero; otherwise, e.g., a
      // contribution of 0.03 over a risk of 0.06 gives 0.5.
      double ir      = (risk_ != 0) ? contrib / risk_ : 0.0;
      
      results.put(factor, ir);
    }
    
    return results;
  }

  private Map<LocalDate, Map<String, Double>> getContributions(SortedMap<LocalDate, EvaluationContext> evals, Map<LocalDate, FactorPAHolder> holders)
  {
    // Dates whose contribution evaluates to null are left out, so the reducer sees only dates that
    // have values.
    Map<LocalDate, Map<String, Double>> contributions = Maps.newHashMap();
    for (Map.Entry<LocalDate, EvaluationContext> entry : evals.entrySet())
    {
      LocalDate date = entry.getKey();
      // The holder is looked up by the context's date; a date missing from holders passes null to
      // the evaluation.
      Map<String, Double> contrib =  entry.getValue().evaluate(this.contribution, holders.get(date));   
      if (contrib != null)
        contributions.put(date, contrib);
    }
    return contributions;
  }
    
  public CarinoLinkerReducer getContributionReducer()
  {
    return this.reducer;
  }

  @Override
  public void reset(Collection<LocalDate> subPeriodDates)
  {
    this.risk.reset(subPeriodDates);
    this.reducer.reset(subPeriodDates);
  }

  @Override
  public void addValueAndReduce(LocalDate date, EvaluationContext eval, FactorPAHolder holder, Frequency samplingFrequency)
  {    
    // The contribution for the date is linked before the risk is updated for that same date.
    Map<String, Double> value = eval.evaluate(this.contribution, holder);
    this.reducer.addValueAndReduce(date, value);
    this.risk.addValueAndReduce(date, eval, holder, samplingFrequency);
  }

  @Override
  public Map<String, Double> getReducedValueAndScale(double timeWindowInYears)
  {
    Map<String, Double> cumContrib = this.reducer.getReducedValueAndScale(timeWindowInYears);
    
    Map<String, Double> risks = this.risk.getReducedValueAndScale(timeWindowInYears);
    
    return reduce(timeWindowInYears, cumContrib, risks);
  }

  @Override
  public ItfReducibleAnalytic<Map<String, Double>, FactorPAHolder> copy()
  {
    // Builds a new instance from the current contribution, reducer and risk; the constructor calls
    // copy on the reducer and the risk.
    return new FactorPAInfoRatioAnalytic(contribution, reducer, risk);
  }

}
