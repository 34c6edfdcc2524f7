/*
 * Computes a factor variance map for the managed, active or benchmark portfolio through
 * RiskDecomposition. computeShare builds a new decomposition on each call from the risk model and
 * either the single factor classification or, when none is set, the whole classification scheme.
 * It caches that decomposition's scheme for getDecompositionScheme, then passes the chosen
 * portfolio, an optional market portfolio and the percentage flag on. compute uses no market
 * portfolio and raw values.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.riskmodel.FactorRiskModel;

import java.util.Map;

/**
 * Compute the Factor Risk Decomposition Statistic. 
 */
public class FactorRiskDecomposition extends AbstractStatistic 
{ 
  // Decomposition scheme from the last computation
  private ClassificationScheme decomScheme = null; 
  
  @Override
  public Map<String, Double> compute(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType)
  {
    // Variances are not converted to percentages, so passing in false as the computePercent 
    return computeShare(sin, portfolioType, null, false);
  }
  
  /**
   * Package-level so the other statistics can reuse it with a market portfolio; marketPortfolio
   * may be null, as compute passes it.
   */
  Map<String, Double> computeShare(RiskAnalysisSinglePeriodData sin, PortfolioType portfolioType, Map<Asset, Double> marketPortfolio, boolean computePercent)
  {
    FactorRiskModel frm = sin.getFactorRiskModel();
    RiskDecomposition rd = null;
    Classification factorClassification = sin.getFactorClassification();
    if(factorClassification == null)
      rd = new RiskDecomposition(frm, sin.getFactorClassificationScheme(),true);
    else
      rd = new RiskDecomposition(frm, factorClassification, true);
    
    // Cache the decomposition scheme
    decomScheme = rd.getDecompositionScheme(false);
    
    Map<String, Double> varMap;
    
    if(portfolioType.equals(PortfolioType.MANAGED))
    {
      varMap = rd.getVarianceMap(sin.getExpandedPortfolio(), marketPortfolio, computePercent);
    }
    else if(portfolioType.equals(PortfolioType.ACTIVE))
    {
      varMap = rd.getVarianceMap(sin.getActivePortfolio(), marketPortfolio, computePercent);
    }
    else if(portfolioType.equals(PortfolioType.BENCHMARK))
    {
      varMap = rd.getVarianceMap(sin.getBenchmark(), marketPortfolio, computePercent);
    }
    else
    {
      throw new IllegalArgumentException("Portfolio Type: " + portfolioType + " not supported");
    }
    
    return varMap;
  }
  
  /**
   * Null until computeShare has run on this instance, then the scheme of the latest call; it is
   * set before the portfolio type is checked, so even a call that throws replaces it.
   */
  public ClassificationScheme getDecompositionScheme() 
  {
    return decomScheme;
  }
  
}
