package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;

import java.util.Map;
import java.util.Set;

/**
 * Interface to be implemented by all statistics
 * calculate. Each statistic will be evaluated
 * for each portfolio type. The Managed, Active
 * and Benchmark will be provided.
 */
public interface IStatistic 
{
  /**
   * Compute the statistic for the given period and portfolio type.
   * 
   * @param sin The period Statistics.
   * @param portfolioType The portfolio types to calculate.
   * @return Map of names to the statistic values.
   */
  Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType);
  
  /**
   * Set of warnings collected by this statistic.
   * 
   * @return The warnings, empty if no warnings.
   */
  Set<String> getWarnings();
}
