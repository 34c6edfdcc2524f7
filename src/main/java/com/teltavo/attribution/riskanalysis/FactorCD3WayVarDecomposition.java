/*
 * Returns the variance map of a fresh FactorRiskDecomposition with the period's market portfolio
 * supplied and values as percentages; only that flag differs from FactorVariance3WayDecomposition.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;

import java.util.Map;

/**
 * Compute the Flat Factors V3W Decomposition Statistic.
 * 3 Way Statistic 
 */
public class FactorCD3WayVarDecomposition extends AbstractStatistic{
  @Override
  public Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType)
  {
    return new FactorRiskDecomposition().computeShare(sin, portfolioType, sin.getMarketPortfolio(), true);
  }

}
