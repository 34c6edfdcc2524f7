package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;

import java.util.Map;

/**
 * Compute the Flat Factors Variance Decomposition Statistic. 
 */
public class FactorCDVariances extends AbstractStatistic{

  /**
   * No market portfolio is passed, so this differs from FactorRiskDecomposition only in giving
   * percentages.
   */
  @Override
  public Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType)
  {
    // Converting all variances as percentages so passing in true as the computePercent 
    return new FactorRiskDecomposition().computeShare(sin, portfolioType, null, true);
  }

}
