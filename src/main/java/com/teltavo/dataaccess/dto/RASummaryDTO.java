/*
 * Holds one summary row of risk and exposure figures for a single report data id, as a mutable
 * bean filled through setters and read back through getters. Every Double setter passes its
 * argument to Utils.toNullIfNaN and stores what that helper returns rather than the raw argument,
 * while the Integer setters store their argument unchanged. The long-short ratio setter alone
 * chains a second helper, Utils.toNullIfInfinite, on top of the first. No setter reads or writes
 * another field, so fields can be assigned in any order, and a field never set reads as null.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

public class RASummaryDTO extends BaseDTO {

	/**
	 * Key tying this summary to its report data; like the two counts below it is an Integer and is
	 * stored without going through any helper.
	 */
	private Integer reportDataId;
	
	/**
	 * All figures are boxed Doubles, so each can hold null, which is also what a getter returns
	 * for a field that was never set.
	 */
	private Double totalRisk;
	private Double totalRiskWithAlpha;
	private Double totalFactorRisk;
	private Double totalSpecificRisk;
	/**
	 * Variance figures are kept as separate fields from the matching risk figures; nothing in this
	 * class derives one from the other, so callers must set both.
	 */
	private Double totalFactorRiskVariance;
	private Double totalSpecificRiskVariance;
	private Double historicalBeta;
	private Double predictedBeta;
	private Double totalReturnAtRisk;
	private Double totalValueAtRisk;
	private Double rSquared;
	private Double adjustedRSquared;
	private Double benchmarkRisk;
	/**
	 * Active figures are set independently of the total figures and of benchmarkRisk; this class
	 * keeps no consistency rule between them.
	 */
	private Double activeRisk;
	private Double activeRiskWithAlpha;
	private Double activeFactorRisk;
	private Double activeSpecificRisk;
	private Double activeFactorRiskVariance;
	private Double activeSpecificRiskVariance;
	private Double activePredictedBeta;
	private Double activeReturnAtRiskPercent;
	private Double activeReturnAtRiskCurrency;
	private Double activeRSquared;
	/**
	 * Position counts are Integers, which cannot be NaN, so their setters skip the helper used by
	 * the Double setters.
	 */
	private Integer longCount;
	/**
	 * Currency amounts for the long, short and cash sides; netValue and referenceValue below are
	 * their own fields and are not computed from these.
	 */
	private Double longValueCurrency;
	private Integer shortCount;
	private Double shortValueCurrency;
	private Double cashValueCurrency;
	private Double netValue;
	private Double referenceValue;
	/**
	 * The only field whose setter applies both the NaN helper and the infinity helper.
	 */
	private Double longShortRatio;

	/**
	 * Explicit call to the BaseDTO constructor; no field of this class is given a value, so all
	 * start as null.
	 */
	public RASummaryDTO() {
		super();
	}
	
	public Integer getReportDataId() {
		return reportDataId;
	}
	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}
	
	public Double getTotalRisk() {
		return totalRisk;
	}
	public void setTotalRisk(Double totalRisk) {
		// Stores the helper's result, so getTotalRisk may not return the exact value passed here;
		// every following Double setter uses the same pattern for its own field.
		this.totalRisk = Utils.toNullIfNaN(totalRisk);
	}
	
	public Double getTotalRiskWithAlpha() {
		return totalRiskWithAlpha;
	}
	public void setTotalRiskWithAlpha(Double totalRiskWithAlpha) {
		this.totalRiskWithAlpha = Utils.toNullIfNaN(totalRiskWithAlpha);
	}
	
	public Double getTotalFactorRisk() {
		return totalFactorRisk;
	}
	public void setTotalFactorRisk(Double totalFactorRisk) {
		this.totalFactorRisk = Utils.toNullIfNaN(totalFactorRisk);
	}
	
	public Double getTotalSpecificRisk() {
		return totalSpecificRisk;
	}
	public void setTotalSpecificRisk(Double totalSpecificRisk) {
		this.totalSpecificRisk = Utils.toNullIfNaN(totalSpecificRisk);
	}
	
	public Double getTotalFactorRiskVariance() {
		return totalFactorRiskVariance;
	}
	public void setTotalFactorRiskVariance(Double totalFactorRiskVariance) {
		this.totalFactorRiskVariance = Utils.toNullIfNaN(totalFactorRiskVariance);
	}
	
	public Double getTotalSpecificRiskVariance() {
		return totalSpecificRiskVariance;
	}
	public void setTotalSpecificRiskVariance(Double totalSpecificRiskVariance) {
		this.totalSpecificRiskVariance = Utils.toNullIfNaN(totalSpecificRiskVariance);
	}
	
	public Double getHistoricalBeta() {
		return historicalBeta;
	}
	public void setHistoricalBeta(Double historicalBeta) {
		this.historicalBeta = Utils.toNullIfNaN(historicalBeta);
	}
	
	public Double getPredictedBeta() {
		return predictedBeta;
	}
	public void setPredictedBeta(Double predictedBeta) {
		this.predictedBeta = Utils.toNullIfNaN(predictedBeta);
	}
	
	public Double getTotalReturnAtRisk() {
		return totalReturnAtRisk;
	}
	public void setTotalReturnAtRisk(Double totalReturnAtRisk) {
		this.totalReturnAtRisk = Utils.toNullIfNaN(totalReturnAtRisk);
	}
	
	public Double getTotalValueAtRisk() {
		return totalValueAtRisk;
	}
	public void setTotalValueAtRisk(Double totalValueAtRisk) {
		this.totalValueAtRisk = Utils.toNullIfNaN(totalValueAtRisk);
	}
	
	/**
	 * Because the accessor names start with two capitals after get and set, java.beans naming
	 * rules keep the property name as RSquared, not rSquared, which matters to any tool that maps
	 * properties by name.
	 */
	public Double getRSquared() {
		return rSquared;
	}
	public void setRSquared(Double rSquared) {
		this.rSquared = Utils.toNullIfNaN(rSquared);
	}
	
	public Double getAdjustedRSquared() {
		return adjustedRSquared;
	}
	public void setAdjustedRSquared(Double adjustedRSquared) {
		this.adjustedRSquared = Utils.toNullIfNaN(adjustedRSquared);
	}
	
	public Double getBenchmarkRisk() {
		return benchmarkRisk;
	}
	public void setBenchmarkRisk(Double benchmarkRisk) {
		this.benchmarkRisk = Utils.toNullIfNaN(benchmarkRisk);
	}
	
	public Double getActiveRisk() {
		return activeRisk;
	}
	public void setActiveRisk(Double activeRisk) {
		this.activeRisk = Utils.toNullIfNaN(activeRisk);
	}
	
	public Double getActiveRiskWithAlpha() {
		return activeRiskWithAlpha;
	}
	public void setActiveRiskWithAlpha(Double activeRiskWithAlpha) {
		this.activeRiskWithAlpha = Utils.toNullIfNaN(activeRiskWithAlpha);
	}
	
	public Double getActiveFactorRisk() {
		return activeFactorRisk;
	}
	public void setActiveFactorRisk(Double activeFactorRisk) {
		this.activeFactorRisk = Utils.toNullIfNaN(activeFactorRisk);
	}
	
	public Double getActiveSpecificRisk() {
		return activeSpecificRisk;
	}
	public void setActiveSpecificRisk(Double activeSpecificRisk) {
		this.activeSpecificRisk = Utils.toNullIfNaN(activeSpecificRisk);
	}
	
	public Double getActiveFactorRiskVariance() {
		return activeFactorRiskVariance;
	}
	public void setActiveFactorRiskVariance(Double activeFactorRiskVariance) {
		this.activeFactorRiskVariance = Utils.toNullIfNaN(activeFactorRiskVariance);
	}
	
	public Double getActiveSpecificRiskVariance() {
		return activeSpecificRiskVariance;
	}
	public void setActiveSpecificRiskVariance(Double activeSpecificRiskVariance) {
		this.activeSpecificRiskVariance = Utils.toNullIfNaN(activeSpecificRiskVariance);
	}
	
	public Double getActivePredictedBeta() {
		return activePredictedBeta;
	}
	public void setActivePredictedBeta(Double activePredictedBeta) {
		this.activePredictedBeta = Utils.toNullIfNaN(activePredictedBeta);
	}
	
	public Double getActiveReturnAtRiskPercent() {
		return activeReturnAtRiskPercent;
	}
	public void setActiveReturnAtRiskPercent(Double activeReturnAtRiskPercent) {
		this.activeReturnAtRiskPercent = Utils.toNullIfNaN(activeReturnAtRiskPercent);
	}
	
	public Double getActiveReturnAtRiskCurrency() {
		return activeReturnAtRiskCurrency;
	}
	public void setActiveReturnAtRiskCurrency(Double activeReturnAtRiskCurrency) {
		this.activeReturnAtRiskCurrency = Utils.toNullIfNaN(activeReturnAtRiskCurrency);
	}
	
	public Double getActiveRSquared() {
		return activeRSquared;
	}
	public void setActiveRSquared(Double activeRSquared) {
		this.activeRSquared = Utils.toNullIfNaN(activeRSquared);
	}	
	
	public Integer getLongCount() {
		return longCount;
	}
	/**
	 * Stored as given: no check for null or for a negative count.
	 */
	public void setLongCount(Integer longCount) {
		this.longCount = longCount;
	}
	
	public Double getLongValueCurrency() {
		return longValueCurrency;
	}
	public void setLongValueCurrency(Double longValueCurrency) {
		this.longValueCurrency = Utils.toNullIfNaN(longValueCurrency);
	}
	
	public Integer getShortCount() {
		return shortCount;
	}
	/**
	 * Same as setLongCount: the value is stored unchanged, with no check.
	 */
	public void setShortCount(Integer shortCount) {
		this.shortCount = shortCount;
	}
	
	public Double getShortValueCurrency() {
		return shortValueCurrency;
	}
	public void setShortValueCurrency(Double shortValueCurrency) {
		this.shortValueCurrency = Utils.toNullIfNaN(shortValueCurrency);
	}
	
	public Double getCashValueCurrency() {
		return cashValueCurrency;
	}
	public void setCashValueCurrency(Double cashValueCurrency) {
		this.cashValueCurrency = Utils.toNullIfNaN(cashValueCurrency);
	}
	
	public Double getNetValue() {
		return netValue;
	}
	public void setNetValue(Double netValue) {
		this.netValue = Utils.toNullIfNaN(netValue);
	}
	
	public Double getReferenceValue() {
		return referenceValue;
	}
	public void setReferenceValue(Double referenceValue) {
		this.referenceValue = Utils.toNullIfNaN(referenceValue);
	}
	
	public Double getLongShortRatio() {
		return longShortRatio;
	}
	public void setLongShortRatio(Double longShortRatio) {
		// Order matters: toNullIfNaN runs first, and its result, which may be null, is what
		// toNullIfInfinite receives. Swapping the calls would hand the raw argument to the
		// infinity helper and that helper's result to the NaN helper.
		this.longShortRatio = Utils.toNullIfInfinite(Utils.toNullIfNaN(longShortRatio));
	}
	
}
