/*
 * Returns the variance map of a fresh FactorRiskDecomposition with the period's market portfolio
 * supplied and values not converted to percentages; the decomposition scheme it caches is
 * discarded with it.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;

import java.util.Map;

/**
 * Compute the Flat Factors V3W Decomposition Statistic. 
 */
public class FactorVariance3WayDecomposition extends AbstractStatistic{  

  @Override
  public Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType)
  {
    return new FactorRiskDecomposition().computeShare(sin, portfolioType, sin.getMarketPortfolio(), false);
  }

  
}
