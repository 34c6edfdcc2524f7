/*
 * Computes an information ratio over a time window: the linked cumulative return contribution
 * divided by the factor risk, each optionally annualized. It can run as a batch through reduce,
 * given all dated contexts at once, or step by step: reset, then addValueAndReduce for each date,
 * then getReducedValueAndScale. Both paths end in the same private reduce, which applies the
 * scaling and the division. Direct evaluation always throws.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.SummaryCarinoLinkerReducer;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class InformationRatioAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic, ItfReducibleAnalytic<Double, Void> {

  public final static CatalogItem CATALOG_ITEM;
  static {
    List<ParameterDefinition> parameters = Lists.newArrayList();    
    parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE,  "return", "return contribution"));
    parameters.add(ParameterDefinition.createParameter(ParameterType.REDUCER, "reducer", "Reducer to link the contribution"));
    parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE,  "risk", "risk"));
    
    CatalogItem cItem = null;
    try {
      Constructor<InformationRatioAnalytic> ctor = InformationRatioAnalytic.class.getConstructor(SummaryDoubleAnalytic.class, SummaryCarinoLinkerReducer.class, ItfRiskSummaryAnalytic.class);
      cItem  = new CatalogItem("information-ratio", "Analytic returning  the infromation ratio", ctor, ParameterType.DOUBLE, parameters);
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
  
  @Override
  public CatalogItem getCatalogItem() {
    return CATALOG_ITEM;
  }
  
  private final SummaryDoubleAnalytic contribution;
  private final SummaryCarinoLinkerReducer reducer;
  private final ItfRiskSummaryAnalytic risk;
    
  public InformationRatioAnalytic(SummaryDoubleAnalytic contribution, SummaryCarinoLinkerReducer reducer, ItfRiskSummaryAnalytic risk) {
    super(Lists.newArrayList(contribution, reducer, risk));
    this.contribution = contribution;
    // The fields hold the results of copy(), while the superclass dependency list gets the
    // instances that were passed in; the reset and accumulate calls below act only on the copies.
    this.risk = (ItfRiskSummaryAnalytic) risk.copy();
    this.reducer = (SummaryCarinoLinkerReducer) reducer.copy();
  }
  
  @Override
  public Double evaluate(EvaluationContext context, Void helper) {
    throw new EvaluationException("Reducible Analytics should not be evaluated directly", context.getBaseContext(), this);
  }
  
  @Override
  public Double reduce(SortedMap<LocalDate, EvaluationContext> evals, Map<LocalDate, Void> holders, Frequency samplingFrequency, double timeWindowInYears) {
    double factorRisk = risk.reduce(evals, holders, samplingFrequency, timeWindowInYears);
    Map<LocalDate, Double> contributions = getContributions(evals);
    Double cumContrib = reducer.reduce(contributions, -1d);
    return reduce(factorRisk, cumContrib, timeWindowInYears);
  }

  private Double reduce(double factorRisk, Double cumContrib, double timeWindowInYears) {
    // A null linked contribution gives a null ratio; a zero risk, handled below, gives 0.0
    // instead.
    if (cumContrib == null) {
      return null;
    }
    
    PortfolioType pfType = reducer.getPortfolioType();
    // These are read from the reducer after it has linked the contributions, and both callers run
    // the reducer before calling this method.
    double cumPfReturn = reducer.getLinkingPeriodPFReturns();
    double cumBhReturn = reducer.getLinkingPeriodBMReturns();
    // With cumulative risk scaling the risk is multiplied by sqrt(1/years), so a risk of 0.10 over
    // a 4-year window becomes 0.10 * 0.5 = 0.05; with any other scaling type the risk is used as
    // is.
    double riskScaling = RiskScalingType.CUMULATIVE.equals(risk.getRiskScalingType()) ? Math.sqrt(1d/timeWindowInYears) : 1d;    
    // Only cumulative return scaling asks CarinoLinkerReducer.getAnulaizedReturnScaling for a
    // factor, built from the linked returns, the window and the portfolio type; any other type
    // leaves the contribution unscaled.
    double returnScaling = ReturnScalingType.CUMULATIVE.equals(reducer.getReturnScalingType()) ? CarinoLinkerReducer.getAnulaizedReturnScaling(cumPfReturn, cumBhReturn, timeWindowInYears, pfType) : 1d;
    
    double risk = factorRisk * riskScaling;
    // A zero scaled risk returns 0.0 instead of dividing. For example, a contribution of 0.02 with
    // return scaling 1 and scaled risk 0.05 gives 0.4.
    return risk != 0.0 ? cumContrib * returnScaling / risk : 0.0;
  }
  
  private Map<LocalDate, Double> getContributions(SortedMap<LocalDate, EvaluationContext> evals) {
    // Dates whose contribution is null are left out of the map passed to the reducer.
    Map<LocalDate, Double> contributions = Maps.newHashMap();
    for (Map.Entry<LocalDate, EvaluationContext> entry : evals.entrySet()) {
      LocalDate date = entry.getKey();
      Double contrib = entry.getValue().evaluate(contribution, null);      
      if (contrib != null) {
        contributions.put(date, contrib);
      }
    }
    return contributions;
  }

  public SummaryCarinoLinkerReducer getContributionReducer() {
    return reducer;
  }

  @Override
  public void reset(Collection<LocalDate> subPeriodDates) {
    // Both the risk and the reducer must be reset before the first addValueAndReduce of a run.
    risk.reset(subPeriodDates);
    reducer.reset(subPeriodDates);
  }

  @Override
  public void addValueAndReduce(LocalDate date, EvaluationContext eval, Void holder, Frequency samplingFrequency) {
    risk.addValueAndReduce(date, eval, holder, samplingFrequency);
    // A null contribution skips the reducer for that date, while the risk still receives the date.
    Double contrib = eval.evaluate(contribution, null);
    if (contrib != null) {
      reducer.addValueAndReduce(date, contrib);
    }
  }

  @Override
  public Double getReducedValueAndScale(double timeWindowInYears) {
    double factorRisk = risk.getReducedValueAndScale(timeWindowInYears);
    Double cumContrib = reducer.getReducedValueAndScale(timeWindowInYears);
    return reduce(factorRisk, cumContrib, timeWindowInYears);
  }

  @Override
  public ItfReducibleAnalytic<Double, Void> copy() {
    // Passes this instance's own reducer and risk, and the constructor then calls copy() on them
    // again.
    return new InformationRatioAnalytic(contribution, reducer, risk);
  }
  
}
