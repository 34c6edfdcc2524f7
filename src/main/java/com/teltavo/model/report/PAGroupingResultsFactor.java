/*
 * Holds summary figures for one factor on top of ReportTenLevelsModelEntry: contribution,
 * avgWtdExp, hitRate, informationRatio, risk and tStat. All six are nullable Doubles that start
 * null and have plain accessors. equals and hashCode cover the inherited state plus these six
 * fields.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PAGroupingResultsFactor extends ReportTenLevelsModelEntry {
    private Double contribution;
    private Double avgWtdExp;
    private Double hitRate;
    private Double informationRatio;
    private Double risk;
    /**
     * The accessor pair is getTStat/setTStat, with a capital T; bean tools that derive the
     * property name from the getter keep both leading capitals and report it as TStat, not tStat.
     */
    private Double tStat;

    public Double getContribution() {
        return this.contribution;
    }
    
    public void setContribution(Double contribution) {
        this.contribution = contribution;
    }
    
    public Double getAvgWtdExp() {
        return this.avgWtdExp;
    }
    
    public void setAvgWtdExp(Double avgWtdExp) {
        this.avgWtdExp = avgWtdExp;
    }
    
    public Double getHitRate() {
        return this.hitRate;
    }
    
    public void setHitRate(Double hitRate) {
        this.hitRate = hitRate;
    }
    
    public Double getInformationRatio() {
        return this.informationRatio;
    }
    
    public void setInformationRatio(Double informationRatio) {
        this.informationRatio = informationRatio;
    }
    
    public Double getRisk() {
        return this.risk;
    }
    
    public void setRisk(Double risk) {
        this.risk = risk;
    }
    
    public Double getTStat() {
        return this.tStat;
    }
    
    public void setTStat(Double tStat) {
        this.tStat = tStat;
    }
    
    @Override
    public int hashCode() {
        // The superclass hash goes in first, then the six fields in declared order, matching
        // equals. A field compared in equals but left out here still keeps the contract. A field
        // hashed here but not compared in equals breaks it, because equal objects could then hash
        // differently.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.appendSuper(super.hashCode());
        hashCodeBuilder.append(contribution);
        hashCodeBuilder.append(avgWtdExp);
        hashCodeBuilder.append(hitRate);
        hashCodeBuilder.append(informationRatio);
        hashCodeBuilder.append(risk);
        hashCodeBuilder.append(tStat);
        return hashCodeBuilder.toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Null and any other class, subclasses included, give false; once one comparison fails,
        // EqualsBuilder skips the rest.
        if (getClass() != obj.getClass())
            return false;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        PAGroupingResultsFactor other = (PAGroupingResultsFactor)obj;
        equalsBuilder.appendSuper(super.equals(obj));
        equalsBuilder.append(contribution,other.contribution);
        equalsBuilder.append(avgWtdExp,other.avgWtdExp);
        equalsBuilder.append(hitRate,other.hitRate);
        equalsBuilder.append(informationRatio,other.informationRatio);
        equalsBuilder.append(risk,other.risk);
        equalsBuilder.append(tStat,other.tStat);
        return equalsBuilder.isEquals();
    }
}
