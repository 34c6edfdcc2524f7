/*
 * Settings shared by attribution jobs. AbstractJob checks the portfolio, benchmark, price and
 * returns attribute names, base currency and roll-forward window and uses them to find data gaps.
 * The interface also carries return-strategy and cash options. AbstractParameters implements it
 * with defaults.
 */
package com.teltavo.attribution.jobs;

import com.teltavo.timeseries.returns.AssetReturnStrategy;

public interface IParameters {
  
  String getPortfolioName();
  
  String getBenchmarkName();

  String getPriceAttributeName();

  String getReturnsAttributeName();
  
  AssetReturnStrategy getReturnsStrategy();

  String getBaseCurrencyCode();

  /**
   * Days before a missing date that may supply data; AbstractParameters keeps it non-negative.
   */
  Integer getNumberOfDataRollForwardDays();
  
  Boolean isIncludeCash();

  String getLongOrShort();
  
  void setPortfolioName(String portfolioId);
  
  void setBenchmarkName(String benchmarkId);

  void setPriceAttributeName(String priceAttributeName);

  void setReturnsAttributeName(String returnsAttributeName);

  void setBaseCurrencyCode(String baseCurrency);
  
  void setReturnsStrategy(AssetReturnStrategy strategy);

  void setNumberOfDataRollForwardDays(Integer dataLookbackDays);

  void setIncludeCash(Boolean includeCash);

  void setLongOrShort(String longshort);

  Boolean getUseUserReturns();

  void setUseUserReturns(Boolean useUserReturns);
  
}
