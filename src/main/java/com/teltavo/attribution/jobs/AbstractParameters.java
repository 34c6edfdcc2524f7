/*
 * Holds the settings shared by attribution jobs and fills them from a string multimap. Most fields
 * are plain holders. numberOfDataRollForwardDays starts at 0 and rejects null or negative values,
 * while includeCash and useUserReturns read as true until set. fromStringMultimap lets the
 * superclass parse the map, then handles the returnsStrategy key itself and keeps going when that
 * value can't be parsed.
 */
package com.teltavo.attribution.jobs;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.teltavo.command.IStringMultimapCommandParameters;
import com.teltavo.timeseries.returns.AssetReturnStrategy;
import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;

import java.util.Map;

public abstract class AbstractParameters extends AbstractStringMultimapCommandParameters  implements IParameters {
  
  private String portfolioName;
  private String benchmarkName;
  private String priceAttributeName;
  private String returnsAttributeName;
  private AssetReturnStrategy returnsStrategy;
  private String baseCurrencyCode;
  private Boolean includeCash;
  private String longOrShort;
  private Boolean useUserReturns;
  /**
   * Number of days before a missing date that AbstractJob searches for data; 0 means no look-back.
   */
  private Integer numberOfDataRollForwardDays = 0;

  @Override
  public final String getPortfolioName() {
    return portfolioName;
  }

  @Override
  public final void setPortfolioName(String portfolioId) {
    this.portfolioName = portfolioId;
  }

  @Override
  public final String getBenchmarkName() {
    return benchmarkName;
  }

  @Override
  public final void setBenchmarkName(String benchmarkId) {
    this.benchmarkName = benchmarkId;
  }

  @Override
  public final String getPriceAttributeName() {
    return priceAttributeName;
  }

  @Override
  public final void setPriceAttributeName(String priceAttributeName) {
    this.priceAttributeName = priceAttributeName;
  }

  @Override
  public final String getReturnsAttributeName() {
    return returnsAttributeName;
  }

  @Override
  public final void setReturnsAttributeName(String returnsAttributeName) {
    this.returnsAttributeName = returnsAttributeName;
  }

  @Override
  public final String getBaseCurrencyCode() {
    return baseCurrencyCode;
  }
  
  @Override
  public final AssetReturnStrategy getReturnsStrategy() {
    return returnsStrategy;
  }

  @Override
  public final void setReturnsStrategy(AssetReturnStrategy strategy) {
    this.returnsStrategy = strategy;
  }

  @Override
  public final void setBaseCurrencyCode(String baseCurrency) {
    this.baseCurrencyCode = baseCurrency;

  }

  @Override
  public final Integer getNumberOfDataRollForwardDays() {
    return numberOfDataRollForwardDays;
  }

  @Override
  public final void setNumberOfDataRollForwardDays(Integer dataLookbackDays) {
    Preconditions.checkNotNull(dataLookbackDays, 
        "DataLookbackDays parameter cannot be null.");
    // A negative value fails with IllegalStateException from checkState, not
    // IllegalArgumentException.
    Preconditions.checkState(dataLookbackDays >= 0, 
        "DataLookbackDays parameter cannot be negative.");
    this.numberOfDataRollForwardDays = dataLookbackDays;
  }

  @Override
  public Boolean isIncludeCash() {
    // Unset means true, so cash is included by default.
    if (includeCash == null) {
      return true;
    }
    return includeCash;
  }

  @Override
  public void setIncludeCash(Boolean includeCash) {
    if (includeCash == null) {
      this.includeCash = true;
    }
    // A stored null still reads as true through isIncludeCash.
    this.includeCash = includeCash;
    
  }
  
  @Override
  public String getLongOrShort() {
    return longOrShort;
  }

  @Override
  public void setLongOrShort(String longshort) {
    this.longOrShort = longshort;
  }

  @Override
  public Boolean getUseUserReturns() {
    // Unset means true, so user returns are used by default.
    if (useUserReturns == null) {
      return true;
    }
    return useUserReturns;
  }

  @Override
  public void setUseUserReturns(Boolean useUserReturns) {
    this.useUserReturns = useUserReturns;
  }

  /**
   * The superclass result is cast to IParameters, so it must implement that interface. Entries
   * with a null or empty value are skipped, and the key match ignores case.
   */
  @Override
  public IStringMultimapCommandParameters fromStringMultimap(
      Multimap<String, String> map, IStringMultimapCommandParameters params) {
    IParameters paramsLocal = (IParameters) super.fromStringMultimap(map, params);
    for (Map.Entry<String, String> entry : map.entries()) {
      if (entry.getValue() != null) {
        if (!entry.getValue().isEmpty()) {
          if (entry.getKey().equalsIgnoreCase("returnsStrategy")) {
            try {
              paramsLocal.setReturnsStrategy 
                (AssetReturnStrategy.getAssetReturnStrategy(entry.getValue()));
            } catch (IllegalArgumentException ex) {
              System.err.println (String.format("Can't parse returns strategy [%s], using default",
                  entry.getValue()));
            }
          } 
        }
      }
    }  
    return params;
  }

}
