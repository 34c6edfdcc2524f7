/*
 * Holds the figures of one period in a time series (its date, portfolio name, holding values, name
 * counts, predicted risk and per-period returns), keyed by a period id and a report data id.
 * Getters come first in alphabetical order and setters follow, with the periodNumAssetNoReturn
 * pair placed last. Every Double setter stores what Utils.toNullIfNaN returns for its argument,
 * while the Integer, String and LocalDate setters store their argument as given. No setter touches
 * another field and no value is derived, so the order of assignment does not matter.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

import org.joda.time.LocalDate;

public class RATimeSeriesPeriodDTO extends BaseDTO {
	
	/**
	 * One of the two Integer keys, with reportDataId below; neither setter checks for null.
	 */
	private Integer periodId;

	private Integer reportDataId;

	/**
	 * Joda-Time LocalDate, a date with no time of day or time zone; the setter keeps the caller's
	 * instance.
	 */
	private LocalDate periodDate;

	/**
	 * Portfolio name stored as given; null and empty strings are accepted.
	 */
	private String portfolio;

	private Double referenceValue;

	private Double longValue;

	private Double shortValue;

	private Double netValue;

	private Double cashValueCurr;

	/**
	 * Counts of names are Integers and skip the NaN helper; nothing checks that longNames plus
	 * shortNames matches totalNames.
	 */
	private Integer totalNamesRejected;

	private Integer totalNames;

	private Integer longNames;

	private Integer shortNames;

	/**
	 * Stored as its own value; it is not computed from longValue, shortValue or netValue here.
	 */
	private Double leverage;

	private Double predictedBeta;

	private Double totalPredictRisk;

	private Double totalPredictRiskWithAlpha;

	private Double specificRisk;

	private Double factorRisk;

	private Double benchmarkPredictRisk;

	/**
	 * Active fields use the Predict spelling, for example activePredictBeta, while RASummaryDTO
	 * uses activePredictedBeta, so any code copying between the two must name each property
	 * exactly.
	 */
	private Double activePredictBeta;

	private Double activePredictRisk;
	
	private Double activePredictRiskWithAlpha;

	private Double activeSpecificRisk;

	private Double activeFactorRisk;

	/**
	 * Integer count that, like the other counts, is stored without passing through the NaN helper.
	 */
	private Integer periodNumAssetNoReturn;

	/**
	 * Per-period return figures; each setter in this group routes its value through
	 * Utils.toNullIfNaN before storing it.
	 */
	private Double periodReturn;

	private Double periodLongReturn;

	private Double periodShortReturn;

	private Double periodFactorReturn;

	private Double periodSpecificReturn;

	private Double periodBenchmarkReturn;

	private Double periodActiveReturn;

	private Double periodOverweightReturn;

	private Double periodUnderweightReturn;

	private Double periodActiveFactorReturn;

	private Double periodActiveSpecificReturn;

	/**
	 * Explicit call to the BaseDTO constructor; no field of this class is given a value, so every
	 * field starts as null.
	 */
	public RATimeSeriesPeriodDTO() {
		super();
	}

	/**
	 * Getters return the stored field directly with no conversion, so any field never set comes
	 * back as null.
	 */
	public Double getActiveFactorRisk() {
		return activeFactorRisk;
	}

	public Double getActivePredictBeta() {
		return activePredictBeta;
	}

	public Double getActivePredictRisk() {
		return activePredictRisk;
	}

	public Double getActivePredictRiskWithAlpha() {
		return activePredictRiskWithAlpha;
	}

	public Double getActiveSpecificRisk() {
		return activeSpecificRisk;
	}

	public Double getBenchmarkPredictRisk() {
		return benchmarkPredictRisk;
	}

	public Double getCashValueCurr() {
		return cashValueCurr;
	}

	public Double getFactorRisk() {
		return factorRisk;
	}

	public Double getLeverage() {
		return leverage;
	}

	public Integer getLongNames() {
		return longNames;
	}

	public Double getLongValue() {
		return longValue;
	}

	public Double getNetValue() {
		return netValue;
	}

	public Double getPeriodActiveFactorReturn() {
		return periodActiveFactorReturn;
	}

	public Double getPeriodActiveReturn() {
		return periodActiveReturn;
	}

	public Double getPeriodActiveSpecificReturn() {
		return periodActiveSpecificReturn;
	}

	public Double getPeriodBenchmarkReturn() {
		return periodBenchmarkReturn;
	}

	public LocalDate getPeriodDate() {
		return periodDate;
	}

	public Double getPeriodFactorReturn() {
		return periodFactorReturn;
	}

	public Integer getPeriodId() {
		return periodId;
	}

	public Double getPeriodLongReturn() {
		return periodLongReturn;
	}

	public Double getPeriodOverweightReturn() {
		return periodOverweightReturn;
	}

	public Double getPeriodReturn() {
		return periodReturn;
	}

	public Double getPeriodShortReturn() {
		return periodShortReturn;
	}

	public Double getPeriodSpecificReturn() {
		return periodSpecificReturn;
	}

	public Double getPeriodUnderweightReturn() {
		return periodUnderweightReturn;
	}

	public String getPortfolio() {
		return portfolio;
	}

	public Double getPredictedBeta() {
		return predictedBeta;
	}

	public Double getReferenceValue() {
		return referenceValue;
	}

	public Integer getReportDataId() {
		return reportDataId;
	}

	public Integer getShortNames() {
		return shortNames;
	}

	public Double getShortValue() {
		return shortValue;
	}

	public Double getSpecificRisk() {
		return specificRisk;
	}

	public Integer getTotalNames() {
		return totalNames;
	}

	public Integer getTotalNamesRejected() {
		return totalNamesRejected;
	}

	public Double getTotalPredictRisk() {
		return totalPredictRisk;
	}

	public Double getTotalPredictRiskWithAlpha() {
		return totalPredictRiskWithAlpha;
	}

	/**
	 * Double setters store the helper's result, so a getter may not return the exact value that
	 * was passed in.
	 */
	public void setActiveFactorRisk(Double activeFactorRisk) {
		this.activeFactorRisk = Utils.toNullIfNaN(activeFactorRisk);
	}

	public void setActivePredictBeta(Double activePredictBeta) {
		this.activePredictBeta = Utils.toNullIfNaN(activePredictBeta);
	}

	public void setActivePredictRisk(Double activePredictRisk) {
		this.activePredictRisk = Utils.toNullIfNaN(activePredictRisk);
	}

	public void setActivePredictRiskWithAlpha(Double activePredictRiskWithAlpha) {
		this.activePredictRiskWithAlpha = Utils.toNullIfNaN(activePredictRiskWithAlpha);
	}

	public void setActiveSpecificRisk(Double activeSpecificRisk) {
		this.activeSpecificRisk = Utils.toNullIfNaN(activeSpecificRisk);
	}

	public void setBenchmarkPredictRisk(Double benchmarkPredictRisk) {
		this.benchmarkPredictRisk = Utils.toNullIfNaN(benchmarkPredictRisk);
	}

	public void setCashValueCurr(Double cashValueCurr) {
		this.cashValueCurr = Utils.toNullIfNaN(cashValueCurr);
	}

	public void setFactorRisk(Double factorRisk) {
		this.factorRisk = Utils.toNullIfNaN(factorRisk);
	}

	public void setLeverage(Double leverage) {
		this.leverage = Utils.toNullIfNaN(leverage);
	}

	/**
	 * Stored unchanged; an Integer cannot be NaN, so no helper is applied.
	 */
	public void setLongNames(Integer longNames) {
		this.longNames = longNames;
	}

	public void setLongValue(Double longValue) {
		this.longValue = Utils.toNullIfNaN(longValue);
	}

	public void setNetValue(Double netValue) {
		this.netValue = Utils.toNullIfNaN(netValue);
	}

	public void setPeriodActiveFactorReturn(Double periodActiveFactorReturn) {
		this.periodActiveFactorReturn = Utils.toNullIfNaN(periodActiveFactorReturn);
	}

	public void setPeriodActiveReturn(Double periodActiveReturn) {
		this.periodActiveReturn = Utils.toNullIfNaN(periodActiveReturn);
	}

	public void setPeriodActiveSpecificReturn(Double periodActiveSpecificReturn) {
		this.periodActiveSpecificReturn = Utils.toNullIfNaN(periodActiveSpecificReturn);
	}

	public void setPeriodBenchmarkReturn(Double periodBenchmarkReturn) {
		this.periodBenchmarkReturn = Utils.toNullIfNaN(periodBenchmarkReturn);
	}

	/**
	 * Stored as given, with no null check and no check that the date lies in any range.
	 */
	public void setPeriodDate(LocalDate periodDate) {
		this.periodDate = periodDate;
	}

	public void setPeriodFactorReturn(Double periodFactorReturn) {
		this.periodFactorReturn = Utils.toNullIfNaN(periodFactorReturn);
	}

	/**
	 * Key value stored unchanged; nothing here checks that it is unique or present.
	 */
	public void setPeriodId(Integer periodId) {
		this.periodId = periodId;
	}

	public void setPeriodLongReturn(Double periodLongReturn) {
		this.periodLongReturn = Utils.toNullIfNaN(periodLongReturn);
	}

	public void setPeriodOverweightReturn(Double periodOverweightReturn) {
		this.periodOverweightReturn = Utils.toNullIfNaN(periodOverweightReturn);
	}

	public void setPeriodReturn(Double periodReturn) {
		this.periodReturn = Utils.toNullIfNaN(periodReturn);
	}

	public void setPeriodShortReturn(Double periodShortReturn) {
		this.periodShortReturn = Utils.toNullIfNaN(periodShortReturn);
	}

	public void setPeriodSpecificReturn(Double periodSpecificReturn) {
		this.periodSpecificReturn = Utils.toNullIfNaN(periodSpecificReturn);
	}

	public void setPeriodUnderweightReturn(Double periodUnderweightReturn) {
		this.periodUnderweightReturn = Utils.toNullIfNaN(periodUnderweightReturn);
	}

	/**
	 * Plain assignment, kept as passed, including null.
	 */
	public void setPortfolio(String portfolio) {
		this.portfolio = portfolio;
	}

	public void setPredictedBeta(Double predictedBeta) {
		this.predictedBeta = Utils.toNullIfNaN(predictedBeta);
	}

	public void setReferenceValue(Double referenceValue) {
		this.referenceValue = Utils.toNullIfNaN(referenceValue);
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public void setShortNames(Integer shortNames) {
		this.shortNames = shortNames;
	}

	public void setShortValue(Double shortValue) {
		this.shortValue = Utils.toNullIfNaN(shortValue);
	}

	public void setSpecificRisk(Double specificRisk) {
		this.specificRisk = Utils.toNullIfNaN(specificRisk);
	}

	public void setTotalNames(Integer totalNames) {
		this.totalNames = totalNames;
	}

	public void setTotalNamesRejected(Integer totalNamesRejected) {
		this.totalNamesRejected = totalNamesRejected;
	}

	public void setTotalPredictRisk(Double totalPredictRisk) {
		this.totalPredictRisk = Utils.toNullIfNaN(totalPredictRisk);
	}

	public void setTotalPredictRiskWithAlpha(Double totalPredictRiskWithAlpha) {
		this.totalPredictRiskWithAlpha = Utils.toNullIfNaN(totalPredictRiskWithAlpha);
	}
	
	/**
	 * This pair sits after the setters rather than in the alphabetical getter and setter blocks.
	 */
	public Integer getPeriodNumAssetNoReturn() {
		return periodNumAssetNoReturn;
	}

	/**
	 * Stored unchanged; a negative or null count is accepted.
	 */
	public void setPeriodNumAssetNoReturn(Integer periodNumAssetNoReturn) {
		this.periodNumAssetNoReturn = periodNumAssetNoReturn;
	}

}
