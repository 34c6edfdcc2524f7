/*
 * Summarizes the original portfolio, before any expansion, with value, name-count and leverage
 * figures from Analytics plus the period's reference size. The portfolio type is ignored, so
 * managed, active and benchmark requests yield the same map.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;

import java.util.HashMap;
import java.util.Map;

/**
 * Compute the Portfolio Summary Statistic. 
 */
public class PortfolioSummary extends AbstractStatistic {

  @Override
  public Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType)
  { 
    Map<String, Double> summaryMap = new HashMap<String, Double>();
    
    summaryMap.put("Reference Value", sin.getReferenceSize());
    summaryMap.put("Long Value", Analytics.computeLongValue(sin.getOriginalPortfolio()));
    summaryMap.put("Short Value", Analytics.computeShortValue(sin.getOriginalPortfolio()));
    summaryMap.put("Net Value", Analytics.computeNetValue(sin.getOriginalPortfolio()));
    summaryMap.put("Cash Value $", Analytics.computeCashValue(sin.getOriginalPortfolio()));
    // Counts are turned into doubles by adding 0.0, since the map holds only Double values; Total
    // Names counts every holding in the original portfolio.
    summaryMap.put("Total Names",0.0 + sin.getOriginalPortfolio().size());
    summaryMap.put("Long Names", 0.0 + Analytics.computeLongNames(sin.getOriginalPortfolio()));
    summaryMap.put("Short Names", 0.0 + Analytics.computeShortNames(sin.getOriginalPortfolio()));
    summaryMap.put("Leverage", Analytics.computeLeverage(sin.getOriginalPortfolio()));
    
    return summaryMap;
    
  }

}
