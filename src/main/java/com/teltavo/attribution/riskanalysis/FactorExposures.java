/*
 * Reports the factor holdings vector of the managed, active or benchmark portfolio as a map from
 * factor name to value, using the risk model's factor indices to pick each entry; any other
 * portfolio type throws IllegalArgumentException.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math.linear.RealVector;

/**
 * Compute the Flat Factor Exposure Statistic. 
 */
public class FactorExposures extends AbstractStatistic
{
  @Override
  public Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType)
  {
    RealVector exp = null;
    
    if(portfolioType.equals(PortfolioType.MANAGED))
    {
      exp = sin.getFactorHoldings();
    }
    else if(portfolioType.equals(PortfolioType.ACTIVE))
    {
      exp = sin.getActiveFactorHoldings();
    }
    else if(portfolioType.equals(PortfolioType.BENCHMARK))
    {
      exp = sin.getBenchmarkFactorHoldings();
    }
    else
    {
      throw new IllegalArgumentException("Portfolio Type: " + portfolioType + " not supported");
    }
    
    Map<String, Double> fexp = new HashMap<String, Double>();
    Map<String, Integer> indices = sin.getFactorRiskModel().getFactorIndices();
    // One entry per factor named by the risk model; each index must fall within the holdings
    // vector.
    for(Map.Entry<String, Integer> e : indices.entrySet())
      fexp.put(e.getKey(), exp.getEntry(e.getValue()));
    
    return fexp;
  }
}
