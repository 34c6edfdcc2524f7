/*
 * Holds one factor type's total and active risk, exposure and percent-of-variance figures for a
 * single period as a mutable bean. Its equals and hashCode are value-based and are built from all
 * seven fields through the commons-lang builders. Every number is a boxed Double, so any of them
 * may be null when unset, and both builders accept nulls.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RAFactorTimeSeriesPeriodData {
    private Double risk;
    private Double exposure;
    private Double percentOfVariance;
    private Double activeRisk;
    private Double activeExposure;
    private Double activePercentOfVariance;
    private RAFactorType factorType;

    public Double getRisk() {
        return risk;
    }

    public void setRisk(Double risk) {
        this.risk = risk;
    }

    public Double getExposure() {
        return exposure;
    }

    public void setExposure(Double exposure) {
        this.exposure = exposure;
    }

    public Double getPercentOfVariance() {
        return percentOfVariance;
    }

    public void setPercentOfVariance(Double percentOfVariance) {
        this.percentOfVariance = percentOfVariance;
    }

    public Double getActiveRisk() {
        return activeRisk;
    }

    public void setActiveRisk(Double activeRisk) {
        this.activeRisk = activeRisk;
    }

    public Double getActiveExposure() {
        return activeExposure;
    }

    public void setActiveExposure(Double activeExposure) {
        this.activeExposure = activeExposure;
    }

    public Double getActivePercentOfVariance() {
        return activePercentOfVariance;
    }

    public void setActivePercentOfVariance(Double activePercentOfVariance) {
        this.activePercentOfVariance = activePercentOfVariance;
    }

    public RAFactorType getFactorType() {
        return factorType;
    }

    public void setFactorType(RAFactorType factorType) {
        this.factorType = factorType;
    }

    @Override
    public int hashCode() {
        // With the builder's default seed 17 and multiplier 37, each append computes total = total
        // * 37 + hash of the value, adding 0 for a null, so the result depends on append order.
        // For example, a null followed by a value with hash h gives (17 * 37 + 0) * 37 + h.
        // Because the fields are mutable, changing one after the object is used as a hash key or
        // set element changes its hash.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(factorType);
        builder.append(activeExposure);
        builder.append(activePercentOfVariance);
        builder.append(activeRisk);
        builder.append(exposure);
        builder.append(percentOfVariance);
        builder.append(risk);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // This is an exact class match rather than instanceof, so an instance of any subclass is
        // never equal to an instance of this class.
        if (getClass() != obj.getClass())
            return false;
        RAFactorTimeSeriesPeriodData other = (RAFactorTimeSeriesPeriodData) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Each pair is compared with Double.equals or the enum's equals, so NaN matches NaN, 0.0
        // and -0.0 differ, and two nulls count as equal.
        equalsBuilder.append(factorType, other.factorType);
        equalsBuilder.append(activeExposure, other.activeExposure);
        equalsBuilder.append(activePercentOfVariance, other.activePercentOfVariance);
        equalsBuilder.append(activeRisk, other.activeRisk);
        equalsBuilder.append(exposure, other.exposure);
        equalsBuilder.append(percentOfVariance, other.percentOfVariance);
        equalsBuilder.append(risk, other.risk);
        return equalsBuilder.isEquals();
    }

}
