/*
 * Carries a flat set of nullable Double and Integer report figures with plain accessors, plus
 * value equality and hashing over every one of the 31 fields through the Apache Commons builders.
 * Nothing here computes, validates or links one figure to another. Each setter stores exactly what
 * it is given, and any field that is never set stays null, so a freshly built instance equals
 * another freshly built one.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The RA summary report: total, active and portfolio figures. Every value is nullable.
 */
public class RASummary {
    /**
     * Every figure is boxed, so an absent value can be null rather than zero; equals treats two
     * nulls as a match and a null against any number as a mismatch.
     */
    private Double totalRisk;
    private Double totalRiskWithAlpha;
    private Double totalFactorRisk;
    private Double totalSpecificRisk;
    private Double totalFactorRiskVariance;
    private Double totalSpecificRiskVariance;
    private Double historicalBeta;
    private Double predictedBeta;
    private Double totalReturnAtRisk;
    private Double totalValueAtRisk;
    private Double rSquared;
    private Double adjustedRSquared;
    private Double benchmarkRisk;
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
     * The counts are Integer while all other figures are Double, so they are compared and hashed
     * as Integer values.
     */
    private Integer longCount;
    private Double longValueCurrency;
    private Integer shortCount;
    private Double shortValueCurrency;
    private Double cashValueCurrency;
    /**
     * netValue, referenceValue and longShortRatio are stored as given; nothing in this class
     * derives them from the long, short or cash values or checks them against those.
     */
    private Double netValue;
    private Double referenceValue;
    private Double longShortRatio;

    /**
     * Returns the stored Double or null; unboxing the result to a primitive double throws
     * NullPointerException when it is null, so callers must check first.
     */
    public Double getTotalRisk() {
        return totalRisk;
    }

    /**
     * There is no validation: negative, NaN or infinite values are accepted and stored unchanged.
     */
    public void setTotalRisk(Double totalRisk) {
        this.totalRisk = totalRisk;
    }

    public Double getTotalRiskWithAlpha() {
        return totalRiskWithAlpha;
    }

    public void setTotalRiskWithAlpha(Double totalRiskWithAlpha) {
        this.totalRiskWithAlpha = totalRiskWithAlpha;
    }

    public Double getTotalFactorRisk() {
        return totalFactorRisk;
    }

    public void setTotalFactorRisk(Double totalFactorRisk) {
        this.totalFactorRisk = totalFactorRisk;
    }

    public Double getTotalSpecificRisk() {
        return totalSpecificRisk;
    }

    public void setTotalSpecificRisk(Double totalSpecificRisk) {
        this.totalSpecificRisk = totalSpecificRisk;
    }

    public Double getTotalFactorRiskVariance() {
        return totalFactorRiskVariance;
    }

    public void setTotalFactorRiskVariance(Double totalFactorRiskVariance) {
        this.totalFactorRiskVariance = totalFactorRiskVariance;
    }

    public Double getTotalSpecificRiskVariance() {
        return totalSpecificRiskVariance;
    }

    public void setTotalSpecificRiskVariance(Double totalSpecificRiskVariance) {
        this.totalSpecificRiskVariance = totalSpecificRiskVariance;
    }

    public Double getHistoricalBeta() {
        return historicalBeta;
    }

    public void setHistoricalBeta(Double historicalBeta) {
        this.historicalBeta = historicalBeta;
    }

    public Double getPredictedBeta() {
        return predictedBeta;
    }

    public void setPredictedBeta(Double predictedBeta) {
        this.predictedBeta = predictedBeta;
    }

    public Double getTotalReturnAtRisk() {
        return totalReturnAtRisk;
    }

    public void setTotalReturnAtRisk(Double totalReturnAtRisk) {
        this.totalReturnAtRisk = totalReturnAtRisk;
    }

    public Double getTotalValueAtRisk() {
        return totalValueAtRisk;
    }

    public void setTotalValueAtRisk(Double totalValueAtRisk) {
        this.totalValueAtRisk = totalValueAtRisk;
    }

    public Double getRSquared() {
        return rSquared;
    }

    public void setRSquared(Double rSquared) {
        this.rSquared = rSquared;
    }

    public Double getAdjustedRSquared() {
        return adjustedRSquared;
    }

    public void setAdjustedRSquared(Double adjustedRSquared) {
        this.adjustedRSquared = adjustedRSquared;
    }

    public Double getBenchmarkRisk() {
        return benchmarkRisk;
    }

    public void setBenchmarkRisk(Double benchmarkRisk) {
        this.benchmarkRisk = benchmarkRisk;
    }

    public Double getActiveRisk() {
        return activeRisk;
    }

    /**
     * Active and total figures are separate fields; setting activeRisk leaves totalRisk and
     * benchmarkRisk untouched.
     */
    public void setActiveRisk(Double activeRisk) {
        this.activeRisk = activeRisk;
    }

    public Double getActiveRiskWithAlpha() {
        return activeRiskWithAlpha;
    }

    public void setActiveRiskWithAlpha(Double activeRiskWithAlpha) {
        this.activeRiskWithAlpha = activeRiskWithAlpha;
    }

    public Double getActiveFactorRisk() {
        return activeFactorRisk;
    }

    public void setActiveFactorRisk(Double activeFactorRisk) {
        this.activeFactorRisk = activeFactorRisk;
    }

    public Double getActiveSpecificRisk() {
        return activeSpecificRisk;
    }

    public void setActiveSpecificRisk(Double activeSpecificRisk) {
        this.activeSpecificRisk = activeSpecificRisk;
    }

    public Double getActiveFactorRiskVariance() {
        return activeFactorRiskVariance;
    }

    public void setActiveFactorRiskVariance(Double activeFactorRiskVariance) {
        this.activeFactorRiskVariance = activeFactorRiskVariance;
    }

    public Double getActiveSpecificRiskVariance() {
        return activeSpecificRiskVariance;
    }

    public void setActiveSpecificRiskVariance(Double activeSpecificRiskVariance) {
        this.activeSpecificRiskVariance = activeSpecificRiskVariance;
    }

    public Double getActivePredictedBeta() {
        return activePredictedBeta;
    }

    public void setActivePredictedBeta(Double activePredictedBeta) {
        this.activePredictedBeta = activePredictedBeta;
    }

    /**
     * The percent and currency variants are independent fields, so setting one leaves the other as
     * it was.
     */
    public Double getActiveReturnAtRiskPercent() {
        return activeReturnAtRiskPercent;
    }

    public void setActiveReturnAtRiskPercent(Double activeReturnAtRiskPercent) {
        this.activeReturnAtRiskPercent = activeReturnAtRiskPercent;
    }

    public Double getActiveReturnAtRiskCurrency() {
        return activeReturnAtRiskCurrency;
    }

    public void setActiveReturnAtRiskCurrency(Double activeReturnAtRiskCurrency) {
        this.activeReturnAtRiskCurrency = activeReturnAtRiskCurrency;
    }

    public Double getActiveRSquared() {
        return activeRSquared;
    }

    public void setActiveRSquared(Double activeRSquared) {
        this.activeRSquared = activeRSquared;
    }

    /**
     * Returns the count or null; unboxing to int throws NullPointerException when it is null.
     */
    public Integer getLongCount() {
        return longCount;
    }

    /**
     * Any Integer is accepted, including negative values.
     */
    public void setLongCount(Integer longCount) {
        this.longCount = longCount;
    }

    public Double getLongValueCurrency() {
        return longValueCurrency;
    }

    public void setLongValueCurrency(Double longValueCurrency) {
        this.longValueCurrency = longValueCurrency;
    }

    public Integer getShortCount() {
        return shortCount;
    }

    public void setShortCount(Integer shortCount) {
        this.shortCount = shortCount;
    }

    public Double getShortValueCurrency() {
        return shortValueCurrency;
    }

    public void setShortValueCurrency(Double shortValueCurrency) {
        this.shortValueCurrency = shortValueCurrency;
    }

    public Double getCashValueCurrency() {
        return cashValueCurrency;
    }

    public void setCashValueCurrency(Double cashValueCurrency) {
        this.cashValueCurrency = cashValueCurrency;
    }

    public Double getNetValue() {
        return netValue;
    }

    public void setNetValue(Double netValue) {
        this.netValue = netValue;
    }

    public Double getReferenceValue() {
        return referenceValue;
    }

    public void setReferenceValue(Double referenceValue) {
        this.referenceValue = referenceValue;
    }

    public Double getLongShortRatio() {
        return longShortRatio;
    }

    /**
     * Stored as passed; this class performs no division, so a zero or null short side never raises
     * anything here.
     */
    public void setLongShortRatio(Double longShortRatio) {
        this.longShortRatio = longShortRatio;
    }

    @Override
    public int hashCode() {
        // The default builder starts at 17. Each append multiplies the running total by 37 and
        // then adds the field's own hashCode, while a null field only multiplies by 37.
        HashCodeBuilder builder = new HashCodeBuilder();
        // This must list the same fields as equals, or objects that are equal could hash
        // differently. The order of the appends fixes the hash value but has no effect on
        // equality.
        builder.append(totalRisk);
        builder.append(totalRiskWithAlpha);
        builder.append(totalFactorRisk);
        builder.append(totalSpecificRisk);
        builder.append(totalFactorRiskVariance);
        builder.append(totalSpecificRiskVariance);
        builder.append(historicalBeta);
        builder.append(predictedBeta);
        builder.append(totalReturnAtRisk);
        builder.append(totalValueAtRisk);
        builder.append(rSquared);
        builder.append(adjustedRSquared);
        builder.append(benchmarkRisk);
        builder.append(activeRisk);
        builder.append(activeRiskWithAlpha);
        builder.append(activeFactorRisk);
        builder.append(activeSpecificRisk);
        builder.append(activeFactorRiskVariance);
        builder.append(activeSpecificRiskVariance);
        builder.append(activePredictedBeta);
        builder.append(activeReturnAtRiskPercent);
        builder.append(activeReturnAtRiskCurrency);
        builder.append(activeRSquared);
        builder.append(longCount);
        builder.append(longValueCurrency);
        builder.append(shortCount);
        builder.append(shortValueCurrency);
        builder.append(cashValueCurrency);
        builder.append(netValue);
        builder.append(referenceValue);
        builder.append(longShortRatio);
        // The int arithmetic wraps silently after 31 appends, so the result can be any int,
        // including a negative one.
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The identity shortcut returns true at once, which also makes equals reflexive without
        // comparing fields.
        if (this == obj)
            return true;
        // A null argument yields false rather than throwing.
        if (obj == null)
            return false;
        // The exact class match means a subclass instance is never equal to an RASummary, even
        // when every figure is identical.
        if (getClass() != obj.getClass())
            return false;
        RASummary other = (RASummary) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Double fields compare through Double.equals, so NaN equals NaN while 0.0 and -0.0
        // differ, which is consistent with the Double.hashCode values used in hashCode.
        equalsBuilder.append(totalRisk, other.totalRisk);
        equalsBuilder.append(totalRiskWithAlpha, other.totalRiskWithAlpha);
        equalsBuilder.append(totalFactorRisk, other.totalFactorRisk);
        equalsBuilder.append(totalSpecificRisk, other.totalSpecificRisk);
        equalsBuilder.append(totalFactorRiskVariance, other.totalFactorRiskVariance);
        equalsBuilder.append(totalSpecificRiskVariance, other.totalSpecificRiskVariance);
        equalsBuilder.append(historicalBeta, other.historicalBeta);
        equalsBuilder.append(predictedBeta, other.predictedBeta);
        equalsBuilder.append(totalReturnAtRisk, other.totalReturnAtRisk);
        equalsBuilder.append(totalValueAtRisk, other.totalValueAtRisk);
        equalsBuilder.append(rSquared, other.rSquared);
        equalsBuilder.append(adjustedRSquared, other.adjustedRSquared);
        equalsBuilder.append(benchmarkRisk, other.benchmarkRisk);
        equalsBuilder.append(activeRisk, other.activeRisk);
        equalsBuilder.append(activeRiskWithAlpha, other.activeRiskWithAlpha);
        equalsBuilder.append(activeFactorRisk, other.activeFactorRisk);
        equalsBuilder.append(activeSpecificRisk, other.activeSpecificRisk);
        equalsBuilder.append(activeFactorRiskVariance, other.activeFactorRiskVariance);
        equalsBuilder.append(activeSpecificRiskVariance, other.activeSpecificRiskVariance);
        equalsBuilder.append(activePredictedBeta, other.activePredictedBeta);
        equalsBuilder.append(activeReturnAtRiskPercent, other.activeReturnAtRiskPercent);
        equalsBuilder.append(activeReturnAtRiskCurrency, other.activeReturnAtRiskCurrency);
        equalsBuilder.append(activeRSquared, other.activeRSquared);
        // The counts compare through Integer.equals, so only identical values or two nulls match.
        equalsBuilder.append(longCount, other.longCount);
        equalsBuilder.append(longValueCurrency, other.longValueCurrency);
        equalsBuilder.append(shortCount, other.shortCount);
        equalsBuilder.append(shortValueCurrency, other.shortValueCurrency);
        equalsBuilder.append(cashValueCurrency, other.cashValueCurrency);
        equalsBuilder.append(netValue, other.netValue);
        equalsBuilder.append(referenceValue, other.referenceValue);
        equalsBuilder.append(longShortRatio, other.longShortRatio);
        // True only when all 31 pairs matched.
        return equalsBuilder.isEquals();
    }
}
