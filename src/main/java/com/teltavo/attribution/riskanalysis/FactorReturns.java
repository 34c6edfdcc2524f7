/*
 * Maps each factor name to that factor's return contribution for the managed, active or benchmark
 * portfolio. Holdings for the chosen type are combined with the period's factor returns by
 * Analytics.computeAllFactorReturns, and the resulting vector is read at each factor's index from
 * the risk model.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math.linear.RealVector;

/**
 * Compute the Flat Factor Returns Statistic. 
 */
public class FactorReturns extends AbstractStatistic  
{
  @Override
  public Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType)
  {
    RealVector factorReturns = sin.getFactorReturns();
    // Without factor returns the statistic is an empty map; this is checked before the portfolio
    // type, so even an unsupported type does not throw.
    if(factorReturns == null)
      return new HashMap<String, Double>();
    
    RealVector returns = null;
    if(portfolioType.equals(PortfolioType.MANAGED))
    {
      returns = Analytics.computeAllFactorReturns(sin.getFactorHoldings(), factorReturns);
    }
    else if(portfolioType.equals(PortfolioType.ACTIVE))
    {
      returns = Analytics.computeAllFactorReturns(sin.getActiveFactorHoldings(), factorReturns);
    }
    else if(portfolioType.equals(PortfolioType.BENCHMARK))
    {
      returns = Analytics.computeAllFactorReturns(sin.getBenchmarkFactorHoldings(), factorReturns);
    }
    else
    {
      throw new IllegalArgumentException("Portfolio Type: " + portfolioType + " not supported");
    }
    
    Map<String, Double> freturns = new HashMap<String, Double>();
    Map<String, Integer> indices = sin.getFactorRiskModel().getFactorIndices();
    for(Map.Entry<String, Integer> e : indices.entrySet())
      freturns.put(e.getKey(), returns.getEntry(e.getValue()));
    
    return freturns;

  }

}
