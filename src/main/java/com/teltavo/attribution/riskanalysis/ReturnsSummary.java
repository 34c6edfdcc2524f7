/*
 * Builds a map of named period return figures for the expanded portfolio, ignoring the portfolio
 * type argument. Total return is the sum of long and short returns against forward returns. When
 * factor returns exist, that total is split into factor and specific parts, and each top-level
 * group of the factor classification gets its own factor return. When a benchmark is present, the
 * same figures are repeated for the active portfolio, plus the benchmark's own return.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.RealVector;

/**
 * Compute the Returns Summary Statistic. 
 */
public class ReturnsSummary extends AbstractStatistic  
{
  @Override
  public Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType)
  { 
    Map<String, Double> returnsSummaryMap = new HashMap<String, Double>();
    
    //Number of assets in portfolio without returns.
    returnsSummaryMap.put("Number of assets without returns", 0.0 + computeNumAssetWithoutReturns(sin));
    
    
    double periodLongReturns  = Analytics.computeLongReturns(sin.getExpandedPortfolio(), sin.getForwardReturns());
    double periodShortReturns = Analytics.computeShortReturns(sin.getExpandedPortfolio(), sin.getForwardReturns());
    // Period return is defined here as long plus short returns, not by Analytics.computeReturns as
    // the active and benchmark totals are.
    double periodReturns = periodLongReturns + periodShortReturns;
    
    RealVector factorReturns = sin.getFactorReturns();
    if(factorReturns != null)
    {
      double periodFactorReturns = Analytics.computeFactorReturns(sin.getFactorHoldings(), factorReturns);
      // Specific return is the residual after factor returns, e.g. 0.02 total less 0.015 factor
      // leaves 0.005.
      double periodSpecReturns = periodReturns - periodFactorReturns;
      returnsSummaryMap.put("Period Factor Returns", periodFactorReturns);
      returnsSummaryMap.put("Period Specific Returns", periodSpecReturns);
    }
    returnsSummaryMap.put("Period Return", periodReturns);
    returnsSummaryMap.put("Period Long Returns", periodLongReturns);
    returnsSummaryMap.put("Period Short Returns", periodShortReturns);
    
    
    // If there is a benchmark defined, then compute active returns.
    if(sin.getBenchmark() != null)
    {
      double periodLongActiveReturns = Analytics.computeLongReturns(sin.getActivePortfolio(),  sin.getForwardReturns());
      double periodShortActiveReturns = Analytics.computeShortReturns(sin.getActivePortfolio(), sin.getForwardReturns());
      // The active total comes from computeReturns directly, while its long and short parts are
      // reported separately as overweight and underweight returns.
      double periodActiveReturns = Analytics.computeReturns(sin.getActivePortfolio(), sin.getForwardReturns());
      
      if(factorReturns != null)
      {
        double periodActiveFactorReturns = Analytics.computeFactorReturns(sin.getActiveFactorHoldings(), factorReturns);
        double periodActiveSpecReturns = periodActiveReturns - periodActiveFactorReturns;
        returnsSummaryMap.put("Active Period Factor Returns", periodActiveFactorReturns);
        returnsSummaryMap.put("Active Period Specific Returns", periodActiveSpecReturns);
      }
      
      returnsSummaryMap.put("Active Period Returns", periodActiveReturns);
      returnsSummaryMap.put("Period Overweight Returns", periodLongActiveReturns);
      returnsSummaryMap.put("Period Underweight Returns", periodShortActiveReturns);
      returnsSummaryMap.put("Benchmark Period Returns", Analytics.computeReturns(sin.getBenchmark(), sin.getForwardReturns()));
    }
    
    // Group returns need both factor returns and the classification scheme; each direct child of
    // the root is one group, and all leaf factors beneath it are collected by name.
    if(factorReturns != null)
    {
      // Compute returns for each top-level factor group
      ClassificationScheme scheme = sin.getFactorClassificationScheme();
      ClassificationNode root = scheme.getRoot();
      for(ClassificationNode child : root.getChildren())
      {
        Set<String> factorNames = new HashSet<String>();
        for(ClassificationNode factor : ClassificationUtils.getAllLeafNodes(child))
           factorNames.add(factor.getName());
        
        // The key embeds the group name, so groups with equal names overwrite each other.
        returnsSummaryMap.put("Factor Group Returns(" + child.getName() + ")", 
            Analytics.computeFactorGroupReturns(sin.getFactorRiskModel(), sin.getFactorHoldings(), factorReturns, factorNames));
        
        // Active group returns use active factor holdings and appear only with a benchmark.
        if(sin.getBenchmark() != null)
        {
          returnsSummaryMap.put("Active Factor Group Returns(" + child.getName() + ")", 
              Analytics.computeFactorGroupReturns(sin.getFactorRiskModel(), sin.getActiveFactorHoldings(), factorReturns, factorNames));
        }
      }
    }
  
    return returnsSummaryMap;   
  }
  
  /**
   * Counts expanded-portfolio assets that have no forward return key; the key set is copied first
   * so removeAll does not alter the portfolio.
   */
  private int computeNumAssetWithoutReturns(RiskAnalysisSinglePeriodData sin)
  {
    Set<Asset> returnsAssets = sin.getForwardReturns().keySet();
    Set<Asset> portfolioAssets = new HashSet<Asset>(sin.getExpandedPortfolio().keySet());
    portfolioAssets.removeAll(returnsAssets);
    return portfolioAssets.size();
  }
}
