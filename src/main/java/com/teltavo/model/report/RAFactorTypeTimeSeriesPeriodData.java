/*
 * Holds one factor type's total and active risk and factor return for a single period, and is the
 * element type of the per-date lists in RAFactorTypeTimeSeries. Its factorType values are what
 * that class compares across dates, so changing one after the map is set can break the consistency
 * it checked.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RAFactorTypeTimeSeriesPeriodData {
    private Double risk;
    private Double activeRisk;
    private Double factorReturn;
    private Double activeFactorReturn;
    private RAFactorType factorType;

    public Double getRisk() {
        return risk;
    }

    public void setRisk(Double risk) {
        this.risk = risk;
    }

    public Double getActiveRisk() {
        return activeRisk;
    }

    public void setActiveRisk(Double activeRisk) {
        this.activeRisk = activeRisk;
    }

    public Double getFactorReturn() {
        return factorReturn;
    }

    public void setFactorReturn(Double factorReturn) {
        this.factorReturn = factorReturn;
    }

    public Double getActiveFactorReturn() {
        return activeFactorReturn;
    }

    public void setActiveFactorReturn(Double activeFactorReturn) {
        this.activeFactorReturn = activeFactorReturn;
    }

    public RAFactorType getFactorType() {
        return factorType;
    }

    public void setFactorType(RAFactorType factorType) {
        this.factorType = factorType;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal instances hash alike; a null field
        // contributes 0 after the running total is multiplied by 37.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(risk);
        builder.append(activeRisk);
        builder.append(factorReturn);
        builder.append(activeFactorReturn);
        builder.append(factorType);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match, so subclass instances are never equal; Double fields compare
        // through Double.equals, so NaN equals NaN and 0.0 differs from -0.0.
        if (getClass() != obj.getClass())
            return false;
        RAFactorTypeTimeSeriesPeriodData other = (RAFactorTypeTimeSeriesPeriodData) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(risk, other.risk);
        equalsBuilder.append(activeRisk, other.activeRisk);
        equalsBuilder.append(factorReturn, other.factorReturn);
        equalsBuilder.append(activeFactorReturn, other.activeFactorReturn);
        equalsBuilder.append(factorType, other.factorType);
        return equalsBuilder.isEquals();
    }
}
