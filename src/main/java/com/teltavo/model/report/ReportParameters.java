/*
 * Holds the settings for one report run: the portfolio, benchmark, risk model and classification
 * names, the date range, attribute names, frequencies, scaling choices and on/off flags. Every
 * setting is a String or nullable wrapper filled in through setters, and none is checked or given
 * a default here, so an option that is not supplied stays null. The whole set can be converted to
 * a multimap of strings and read back through ObjectToMapConvertor. Two instances are equal
 * exactly when all 27 settings match, and hashCode is built from the same fields in the same
 * order.
 */
package com.teltavo.model.report;

import com.teltavo.utils.ObjectToMapConvertor;
import com.google.common.collect.Multimap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Mutable, with a hash taken over every setting. Do not change a parameter set while it is used as
 * a map key or stored in a set, because it would then hash to a different bucket.
 */
public class ReportParameters {

  private String portfolioName;

  private String benchmarkName;

  private String riskModelName;

  private String classificationName;

  /**
   * Kept as a single String and compared verbatim, so values such as "1,2" and "1, 2" count as
   * different settings.
   */
  private String classificationLevels;

  /**
   * Nothing here checks that startDate is on or before endDate. The two dates are stored and
   * compared independently.
   */
  private LocalDate startDate;

  private LocalDate endDate;

  /**
   * Integer rather than int, so an unset count stays null and is not equal to 0.
   */
  private Integer numberOfDataRollForwardDays;

  private String priceAttributeName;

  private String returnsAttributeName;

  private String baseCurrencyCode;

  /**
   * Flags are Boolean objects with three states: true, false, and null for not given. equals
   * treats null as different from false.
   */
  private Boolean includeCash;

  /**
   * Choice settings such as this one and the two frequencies are free Strings with no check for
   * allowed values. A difference in case or spelling makes two parameter sets unequal.
   */
  private String longOrShort;

  private String samplingFrequency;

  private String reportingFrequency;

  private Boolean computeMarketTiming;

  private Double longTermMarketReturn;

  private String marketPortfolioName;

  private Boolean reportCurrencyEffect;

  private String returnScaling;

  private String riskType;

  private Double bayesianHalfLife;

  private Integer numberOfTopBottomAssets;

  private String assetIdentifier;

  private Boolean includeInteractionEffect;
  
  private String alphaAttributeName;
  
  private String riskScaling;

  public String getPortfolioName() {

    return portfolioName;
  }

  public void setPortfolioName(String portfolioName) {

    this.portfolioName = portfolioName;
  }

  public String getBenchmarkName() {

    return benchmarkName;
  }

  public void setBenchmarkName(String benchmarkName) {

    this.benchmarkName = benchmarkName;
  }

  public String getRiskModelName() {

    return riskModelName;
  }

  public void setRiskModelName(String riskModelName) {

    this.riskModelName = riskModelName;
  }

  public String getClassificationName() {

    return classificationName;
  }

  public void setClassificationName(String classificationName) {

    this.classificationName = classificationName;
  }

  public String getClassificationLevels() {

    return classificationLevels;
  }

  public void setClassificationLevels(String classificationLevels) {

    this.classificationLevels = classificationLevels;
  }

  public LocalDate getStartDate() {

    return startDate;
  }

  public void setStartDate(LocalDate startDate) {

    this.startDate = startDate;
  }

  public LocalDate getEndDate() {

    return endDate;
  }

  public void setEndDate(LocalDate endDate) {

    this.endDate = endDate;
  }

  public Integer getNumberOfDataRollForwardDays() {

    return numberOfDataRollForwardDays;
  }

  public void setNumberOfDataRollForwardDays(Integer numberOfDataRollForwardDays) {

    this.numberOfDataRollForwardDays = numberOfDataRollForwardDays;
  }

  public String getPriceAttributeName() {

    return priceAttributeName;
  }

  public void setPriceAttributeName(String priceAttributeName) {

    this.priceAttributeName = priceAttributeName;
  }

  public String getReturnsAttributeName() {

    return returnsAttributeName;
  }

  public void setReturnsAttributeName(String returnsAttributeName) {

    this.returnsAttributeName = returnsAttributeName;
  }

  public String getBaseCurrencyCode() {

    return baseCurrencyCode;
  }

  public void setBaseCurrencyCode(String baseCurrencyCode) {

    this.baseCurrencyCode = baseCurrencyCode;
  }

  /**
   * Returns the wrapper, which is null if never set. Using it directly as an if condition unboxes
   * it and throws NullPointerException, so test for null first.
   */
  public Boolean isIncludeCash() {

    return includeCash;
  }

  public void setIncludeCash(Boolean includeCash) {

    this.includeCash = includeCash;
  }

  public String getLongOrShort() {

    return longOrShort;
  }

  public void setLongOrShort(String longOrShort) {

    this.longOrShort = longOrShort;
  }

  public String getSamplingFrequency() {

    return samplingFrequency;
  }

  public void setSamplingFrequency(String frequency) {

    this.samplingFrequency = frequency;
  }

  public String getReportingFrequency() {

    return reportingFrequency;
  }

  public void setReportingFrequency(String reportingFrequency) {

    this.reportingFrequency = reportingFrequency;
  }

  public Boolean isComputeMarketTiming() {

    return computeMarketTiming;
  }

  public void setComputeMarketTiming(Boolean computeMarketTiming) {

    this.computeMarketTiming = computeMarketTiming;
  }

  public Double getLongTermMarketReturn() {

    return longTermMarketReturn;
  }

  public void setLongTermMarketReturn(Double longTermMarketReturn) {

    this.longTermMarketReturn = longTermMarketReturn;
  }

  public String getMarketPortfolioName() {

    return marketPortfolioName;
  }

  public void setMarketPortfolioName(String marketPortfolioName) {

    this.marketPortfolioName = marketPortfolioName;
  }

  public Boolean isReportCurrencyEffect() {

    return reportCurrencyEffect;
  }

  public void setReportCurrencyEffect(Boolean reportCurrencyEffect) {

    this.reportCurrencyEffect = reportCurrencyEffect;
  }

  public String getReturnScaling() {

    return returnScaling;
  }

  public void setReturnScaling(String returnScaling) {

    this.returnScaling = returnScaling;
  }

  public String getRiskType() {

    return riskType;
  }

  public void setRiskType(String riskType) {

    this.riskType = riskType;
  }

  public Double getBayesianHalfLife() {

    return bayesianHalfLife;
  }

  public void setBayesianHalfLife(Double bayesianHalfLife) {

    this.bayesianHalfLife = bayesianHalfLife;
  }

  public Integer getNumberOfTopBottomAssets() {

    return numberOfTopBottomAssets;
  }

  public void setNumberOfTopBottomAssets(Integer numberOfTopBottomAssets) {

    this.numberOfTopBottomAssets = numberOfTopBottomAssets;
  }

  public String getAssetIdentifier() {

    return assetIdentifier;
  }

  public void setAssetIdentifier(String assetIdentifier) {

    this.assetIdentifier = assetIdentifier;
  }

  public Boolean isIncludeInteractionEffect() {

    return includeInteractionEffect;
  }

  public void setIncludeInteractionEffect(Boolean includeInteractionEffect) {

    this.includeInteractionEffect = includeInteractionEffect;
  }

  public String getRiskScaling() {
    return riskScaling;
  }

  public void setRiskScaling(String riskScaling) {
    this.riskScaling = riskScaling;
  }
  
  /**
   * These two settings are declared last among the fields, but they are included in hashCode and
   * equals like all the others.
   */
  public void setAlphaAttributeName(String alphaAttributeName) {
    
    this.alphaAttributeName = alphaAttributeName;
  }
  
  public String getAlphaAttributeName() {
    
    return alphaAttributeName;
  }

  /**
   * Passes this object to ObjectToMapConvertor and returns its result unchanged. The keys and
   * values in the multimap depend entirely on that converter.
   */
  public Multimap<String, String> toStringMultimap() {

    return ObjectToMapConvertor.toStringMultimap(this);
  }

  /**
   * Fills this instance in place rather than building a new one. Call it before the object goes
   * into a hash-based collection, because any field it sets changes hashCode.
   */
  public void fromStringMultimap(Multimap<String, String> map) {

    ObjectToMapConvertor.fromStringMultimap(this, map);
  }

  @Override
  public int hashCode() {

    // Seeded with 17, and for each of the 27 settings the running total is multiplied by 37 before
    // that setting's hash is added. A null setting adds nothing, so its position still affects the
    // result. Any new setting must be appended here and in equals together.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
    
    hashCodeBuilder.append(this.assetIdentifier);
    hashCodeBuilder.append(this.baseCurrencyCode);
    hashCodeBuilder.append(this.bayesianHalfLife);
    hashCodeBuilder.append(this.benchmarkName);
    hashCodeBuilder.append(this.classificationName);
    hashCodeBuilder.append(this.classificationLevels);
    hashCodeBuilder.append(this.endDate);
    hashCodeBuilder.append(this.samplingFrequency);
    hashCodeBuilder.append(this.reportingFrequency);
    hashCodeBuilder.append(this.includeCash);
    hashCodeBuilder.append(this.includeInteractionEffect);
    hashCodeBuilder.append(this.longOrShort);
    hashCodeBuilder.append(this.longTermMarketReturn);
    hashCodeBuilder.append(this.marketPortfolioName);
    hashCodeBuilder.append(this.computeMarketTiming);
    hashCodeBuilder.append(this.portfolioName);
    hashCodeBuilder.append(this.priceAttributeName);
    hashCodeBuilder.append(this.reportCurrencyEffect);
    hashCodeBuilder.append(this.returnScaling);
    hashCodeBuilder.append(this.returnsAttributeName);
    hashCodeBuilder.append(this.riskModelName);
    hashCodeBuilder.append(this.riskType);
    hashCodeBuilder.append(this.numberOfDataRollForwardDays);
    hashCodeBuilder.append(this.startDate);
    hashCodeBuilder.append(this.numberOfTopBottomAssets);
    hashCodeBuilder.append(this.alphaAttributeName);
    hashCodeBuilder.append(this.riskScaling);
    
    return hashCodeBuilder.toHashCode();
  }

  @Override
  public boolean equals(Object obj) {

    // Same reference is equal at once, and null is never equal.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same class, so an instance of a subclass never equals a plain
    // ReportParameters.
    if (getClass() != obj.getClass())
      return false;
    
    final ReportParameters another = (ReportParameters) obj;

    // EqualsBuilder compares each pair in turn: two nulls match, one null fails, and otherwise the
    // left value's equals decides. Once one pair differs, the rest are skipped.
    EqualsBuilder equalsBuilder = new EqualsBuilder();

    equalsBuilder.append(assetIdentifier, another.assetIdentifier);
    equalsBuilder.append(baseCurrencyCode, another.baseCurrencyCode);
    // Double settings compare through Double.equals, so a half-life of 0.5 parsed from "0.50"
    // still matches 0.5, and NaN matches NaN.
    equalsBuilder.append(bayesianHalfLife, another.bayesianHalfLife);
    equalsBuilder.append(benchmarkName, another.benchmarkName);
    equalsBuilder.append(classificationName, another.classificationName);
    equalsBuilder.append(classificationLevels, another.classificationLevels);
    equalsBuilder.append(endDate, another.endDate);
    equalsBuilder.append(samplingFrequency, another.samplingFrequency);
    equalsBuilder.append(reportingFrequency, another.reportingFrequency);
    equalsBuilder.append(includeCash, another.includeCash);
    equalsBuilder.append(includeInteractionEffect, another.includeInteractionEffect);
    equalsBuilder.append(longOrShort, another.longOrShort);
    equalsBuilder.append(longTermMarketReturn, another.longTermMarketReturn);
    equalsBuilder.append(marketPortfolioName, another.marketPortfolioName);
    equalsBuilder.append(computeMarketTiming, another.computeMarketTiming);
    equalsBuilder.append(portfolioName, another.portfolioName);
    equalsBuilder.append(priceAttributeName, another.priceAttributeName);
    equalsBuilder.append(reportCurrencyEffect, another.reportCurrencyEffect);
    equalsBuilder.append(returnScaling, another.returnScaling);
    equalsBuilder.append(returnsAttributeName, another.returnsAttributeName);
    equalsBuilder.append(riskModelName, another.riskModelName);
    equalsBuilder.append(riskType, another.riskType);
    equalsBuilder.append(numberOfDataRollForwardDays, another.numberOfDataRollForwardDays);
    equalsBuilder.append(startDate, another.startDate);
    equalsBuilder.append(numberOfTopBottomAssets, another.numberOfTopBottomAssets);
    equalsBuilder.append(alphaAttributeName, another.alphaAttributeName);
    // Last of the 27 comparisons. The list matches the fields hashed in hashCode one for one, so
    // objects that are equal always produce the same hash.
    equalsBuilder.append(riskScaling, another.riskScaling);

    return equalsBuilder.isEquals();
  }
}
