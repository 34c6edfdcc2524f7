/*
 * Holds one factor's figures for one period: the date, contribution, cumulative contribution, risk
 * and exposure, on top of ReportTenLevelsModelEntry. PAFactorStatsFactor stores these by date and
 * rejects any whose periodDate differs from its map key, so periodDate must be set before the
 * object goes into that map.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

public class PAFactorStatsFactorPeriodData extends ReportTenLevelsModelEntry {
    private LocalDate periodDate;
    private Double contribution;
    private Double cumContribution;
    private Double risk;
    private Double exposure;

    public Double getContribution() {
        return this.contribution;
    }
    
    public void setContribution(Double contribution) {
        this.contribution = contribution;
    }
    
    public Double getCumContribution() {
        return this.cumContribution;
    }
    
    public void setCumContribution(Double cumContribution) {
        this.cumContribution = cumContribution;
    }
    
    public Double getRisk() {
        return this.risk;
    }
    
    public void setRisk(Double risk) {
        this.risk = risk;
    }
    
    public Double getExposure() {
        return this.exposure;
    }
    
    public void setExposure(Double exposure) {
        this.exposure = exposure;
    }
    
    public LocalDate getPeriodDate() {
        return this.periodDate;
    }
    
    /**
     * A date changed after the object is already in a PAFactorStatsFactor map is not rechecked
     * against the key, and the change also alters this object's hashCode.
     */
    public void setPeriodDate(LocalDate periodDate) {
        this.periodDate = periodDate;
    }
    
    @Override
    public int hashCode() {
        // The superclass hash goes in first, then the five fields in the same order equals
        // compares them; a null field only multiplies the running total by 37.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.appendSuper(super.hashCode());
        hashCodeBuilder.append(periodDate);
        hashCodeBuilder.append(contribution);
        hashCodeBuilder.append(cumContribution);
        hashCodeBuilder.append(risk);
        hashCodeBuilder.append(exposure);
        return hashCodeBuilder.toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match, so subclass instances never compare equal; Double fields follow
        // Double.equals, which makes NaN equal to NaN and 0.0 unequal to -0.0.
        if (getClass() != obj.getClass())
            return false;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        PAFactorStatsFactorPeriodData other = (PAFactorStatsFactorPeriodData)obj;
        equalsBuilder.appendSuper(super.equals(obj));
        equalsBuilder.append(periodDate,other.periodDate);
        equalsBuilder.append(contribution,other.contribution);
        equalsBuilder.append(cumContribution,other.cumContribution);
        equalsBuilder.append(risk,other.risk);
        equalsBuilder.append(exposure,other.exposure);
        return equalsBuilder.isEquals();
    }
}
