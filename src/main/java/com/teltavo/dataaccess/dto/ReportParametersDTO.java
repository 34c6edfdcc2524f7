/*
 * Holds the settings of one report run as a plain mutable bean, with one getter and one setter per
 * field. Every setter except the two Double setters noted below stores its argument unchanged.
 * Every field starts as null, and nothing checks fields against each other, for example startDate
 * against endDate.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Every field is a wrapper or reference type, so an unset field reads as null. Assigning a
 * getter's result to a primitive such as int, double or boolean throws NullPointerException when
 * the field was never set.
 */
public class ReportParametersDTO extends BaseDTO {

	private Integer reportDataId;
	/**
	 * reportDateTime is a Joda DateTime, which carries a time and a zone, while startDate and
	 * endDate are Joda LocalDate values with neither. The report timestamp and the period bounds
	 * cannot be compared directly without converting one kind to the other.
	 */
	private DateTime reportDateTime;
	private LocalDate startDate;
	private LocalDate endDate;
	private String portfolioName;
	private String benchmarkName;
	private String riskModelName;
	private String classificationName;
	private String classificationLevels;
	/**
	 * There is no range check here, so zero, negative or null day counts are stored as given;
	 * numberOfTopBottomAssets is the same.
	 */
	private Integer numberOfDataRollForwardDays;
	private String priceAttributeName;
	private String returnsAttributeName;
	private String baseCurrencyCode;
	private Boolean includeCash;
	/**
	 * longOrShort, samplingFrequency, reportingFrequency, returnScaling, riskType and riskScaling
	 * are free strings. No enum or check limits their values, so a misspelt option is stored
	 * without complaint.
	 */
	private String longOrShort;
	private String samplingFrequency;
	private String reportingFrequency;
	private Boolean computeMarketTiming;
	private Double longTermMarketReturn;
	private String marketPortfolioName;
	private Boolean reportCurrencyEffect;
	private String betaAttributeName;
	private String returnScaling;
	private String riskType;
	private String riskScaling;
	private Double bayesianHalfLife;
	private Integer numberOfTopBottomAssets;
	private String assetIdentifier;
	private Boolean includeInteractionEffect;
	private String alphaAttributeName;

	public Integer getReportDataId() {
		return reportDataId;
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public String getPortfolioName() {
		return portfolioName;
	}

	public void setPortfolioName(String portfolio) {
		this.portfolioName = portfolio;
	}

	public String getBenchmarkName() {
		return benchmarkName;
	}

	public void setBenchmarkName(String benchmark) {
		this.benchmarkName = benchmark;
	}

	public String getRiskModelName() {
		return riskModelName;
	}

	public void setRiskModelName(String riskModel) {
		this.riskModelName = riskModel;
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

	public void setClassificationLevels(String classificationNodes) {
		this.classificationLevels = classificationNodes;
	}

	public Integer getNumberOfDataRollForwardDays() {
		return numberOfDataRollForwardDays;
	}

	public void setNumberOfDataRollForwardDays(Integer rollForwardDays) {
		this.numberOfDataRollForwardDays = rollForwardDays;
	}

	public String getPriceAttributeName() {
		return priceAttributeName;
	}

	public void setPriceAttributeName(String prices) {
		this.priceAttributeName = prices;
	}

	public String getReturnsAttributeName() {
		return returnsAttributeName;
	}

	public void setReturnsAttributeName(String returns) {
		this.returnsAttributeName = returns;
	}

	public String getBaseCurrencyCode() {
		return baseCurrencyCode;
	}

	public void setBaseCurrencyCode(String baseCurrency) {
		this.baseCurrencyCode = baseCurrency;
	}

	/**
	 * Returns the Boolean wrapper, so true, false and null (never set) all reach the caller.
	 * Testing a null result in an if statement unboxes it and throws NullPointerException. The
	 * same holds for isComputeMarketTiming, isReportCurrencyEffect and isIncludeInteractionEffect.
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

	public void setLongOrShort(String longShort) {
		this.longOrShort = longShort;
	}

	public String getSamplingFrequency() {
		return samplingFrequency;
	}

	public void setSamplingFrequency(String samplingfrequency) {
		this.samplingFrequency = samplingfrequency;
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

	/**
	 * The argument goes through Utils.toNullIfNaN before it is stored, so getLongTermMarketReturn
	 * may return something other than what was passed in.
	 */
	public void setLongTermMarketReturn(Double longTermMarketReturn) {
		this.longTermMarketReturn = Utils.toNullIfNaN(longTermMarketReturn);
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

	public String getBetaAttributeName() {
		return betaAttributeName;
	}

	public void setBetaAttributeName(String betaAttributeName) {
		this.betaAttributeName = betaAttributeName;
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

	/**
	 * Also routed through Utils.toNullIfNaN, so setting a Double and reading it back may not
	 * round-trip.
	 */
	public void setBayesianHalfLife(Double bayesianHalfLife) {
		this.bayesianHalfLife = Utils.toNullIfNaN(bayesianHalfLife);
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

	public DateTime getReportDateTime() {
		return reportDateTime;
	}

	/**
	 * Stores the caller's reference. Joda DateTime and LocalDate are immutable, so sharing the
	 * instance cannot change this field from outside.
	 */
	public void setReportDateTime(DateTime reportDateTime) {
		this.reportDateTime = reportDateTime;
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

	public String getAlphaAttributeName() {
		return alphaAttributeName;
	}

	public void setAlphaAttributeName(String alphaAttributeName) {
		this.alphaAttributeName = alphaAttributeName;
	}

	public String getRiskScaling() {
		return riskScaling;
	}

	public void setRiskScaling(String riskScaling) {
		this.riskScaling = riskScaling;
	}
}
