/*
 * Holds the settings of a risk-analysis job: risk model and classification scheme names, alpha
 * factor volatility, long-term market return and optional market-timing inputs. getInstance fills
 * a fresh object from a string multimap, and RAJob requires the risk model and main scheme names
 * to be set. Both numeric settings read back as 0.0 rather than null.
 */
package com.teltavo.attribution.jobs;

import com.google.common.collect.Multimap;

public class RAParameters extends AbstractParameters {
  /**
   * Task key under which RAJob stores the merged classification scheme name its writer produced;
   * the text matches the mergedFactorClassificationSchemeName field name.
   */
  public static final String    MERGED_FACTOR_CLASSIFICATION_SCHEME_KEY = "mergedFactorClassificationSchemeName";

  private String riskModelName; 
  private String factorriskmodelfocus;
  private String factorClassificationName;
  private String mainFactorClassificationSchemeName;
  private String mergedFactorClassificationSchemeName;
  
  private Double alphaFactorVolatility;
  
  private Double longTermMarketReturn;
  
  private String marketPortfolioName;
  
  private Boolean computeMarketTiming = false;

  public  Boolean getComputeMarketTiming() {
    return computeMarketTiming;
  }

  /**
   * The argument is unboxed, so null throws NullPointerException. Turning timing off clears
   * marketPortfolioName, so a name set before this call is dropped while one set after it is kept.
   */
  public void setComputeMarketTiming(Boolean computeMarketTiming) {
    if (!computeMarketTiming) {
      this.marketPortfolioName = null;
    }
    
    this.computeMarketTiming = computeMarketTiming;
  }

  public  String getMarketPortfolioName() {
    return marketPortfolioName;
  }

  public  void setMarketPortfolioName(String marketPortfolioName) {
    this.marketPortfolioName = marketPortfolioName;
  }

  public RAParameters() {
  }
  

  public  String getRiskModelName() {
    return riskModelName;
  }

  public  void setRiskModelName(String riskModelName) {
    this.riskModelName = riskModelName;
  }
  public  String getFactorRiskmodelFocus() {
    return factorriskmodelfocus;
  }

  public  void setFactorRiskmodelFocus(String factorriskmodelfocus) {
    this.factorriskmodelfocus = factorriskmodelfocus;
  }
  
  
  public String getMainFactorClassificationSchemeName() {
    return mainFactorClassificationSchemeName;
  }
  public void setMainFactorClassificationSchemeName(String mainFactorClassificationScheme) {
    this.mainFactorClassificationSchemeName = mainFactorClassificationScheme;
  }
  public String getMergedFactorClassificationSchemeName() {
    return mergedFactorClassificationSchemeName;
  }
  public void setMergedFactorClassificationSchemeName(String mergedFactorClassificationSchemeId) {
    this.mergedFactorClassificationSchemeName = mergedFactorClassificationSchemeId;
  }
  /**
   * Never returns null: an unset value reads as 0.0, and the setter also stores 0.0 for null;
   * long-term market return follows the same rule.
   */
  public Double getAlphaFactorVolatility() {
    if(alphaFactorVolatility == null) {
      return 0.0;
    } else {
      return alphaFactorVolatility;
    }
  }
  public void setAlphaFactorVolatility(Double alphaFactorVolatility) {
    if(alphaFactorVolatility == null) {
      this.alphaFactorVolatility = 0.0;
    } else {
      this.alphaFactorVolatility = alphaFactorVolatility;
    }
  }
  
  public Double getLongTermMarketReturn() {
    if( longTermMarketReturn == null )
    {
      return 0.0;
    }
    else
    {
      return longTermMarketReturn;
    }
  }
  
  public void setLongTermMarketReturn(Double longTermMarketReturn) {
    if( longTermMarketReturn == null )
    {
      this.longTermMarketReturn = 0.0;
    }
    else
    {
      this.longTermMarketReturn = longTermMarketReturn;
    }
  }
  
  public String getFactorClassificationName() {
    return factorClassificationName;
  }

  public void setFactorClassificationName(String factorClassificationName) {
    this.factorClassificationName = factorClassificationName;
  }

  /**
   * Builds an empty instance and lets fromStringMultimap fill it; the cast holds only when that
   * call returns a RAParameters.
   */
  public  static RAParameters getInstance(Multimap<String, String> map) {
    RAParameters params = new RAParameters();
    return (RAParameters)params.fromStringMultimap(map, params);
  }
}
