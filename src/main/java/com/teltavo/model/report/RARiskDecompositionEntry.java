/*
 * Adds factor volatility, net and active exposure, factorMctr, factorMcar and four risk
 * decomposition figures to a ReportTenLevelsModelEntry. Its equals and hashCode fold in the
 * parent's result first with appendSuper and then the nine Double fields, so equality depends on
 * both levels agreeing. All figures are nullable boxed Doubles set through plain accessors.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RARiskDecompositionEntry extends ReportTenLevelsModelEntry {

    /**
     * Every figure may be null; the builders treat two nulls as equal and hash a null as 0.
     */
    private Double factorVolatility;
    private Double netExposure;
    private Double activeExposure;
    private Double factorMctr;
    private Double factorMcar;
    private Double riskDecompStdDev;
    private Double riskDecompPctVariance;
    private Double riskDecompCovDistConVar;
    private Double riskDecompCovDistPctVar;

    public Double getFactorVolatility() {
        return factorVolatility;
    }

    public void setFactorVolatility(Double factorVolatility) {
        this.factorVolatility = factorVolatility;
    }

    public Double getNetExposure() {
        return netExposure;
    }

    public void setNetExposure(Double netExposure) {
        this.netExposure = netExposure;
    }

    public Double getActiveExposure() {
        return activeExposure;
    }

    public void setActiveExposure(Double activeExposure) {
        this.activeExposure = activeExposure;
    }

    public Double getFactorMctr() {
        return factorMctr;
    }

    public void setFactorMctr(Double factorMctr) {
        this.factorMctr = factorMctr;
    }

    public Double getFactorMcar() {
        return factorMcar;
    }

    public void setFactorMcar(Double factorMcar) {
        this.factorMcar = factorMcar;
    }

    public Double getRiskDecompStdDev() {
        return riskDecompStdDev;
    }

    public void setRiskDecompStdDev(Double riskDecompStdDev) {
        this.riskDecompStdDev = riskDecompStdDev;
    }

    public Double getRiskDecompPctVariance() {
        return riskDecompPctVariance;
    }

    public void setRiskDecompPctVariance(Double riskDecompPctVariance) {
        this.riskDecompPctVariance = riskDecompPctVariance;
    }

    public Double getRiskDecompCovDistConVar() {
        return riskDecompCovDistConVar;
    }

    public void setRiskDecompCovDistConVar(Double riskDecompCovDistConVar) {
        this.riskDecompCovDistConVar = riskDecompCovDistConVar;
    }

    public Double getRiskDecompCovDistPctVar() {
        return riskDecompCovDistPctVar;
    }

    public void setRiskDecompCovDistPctVar(Double riskDecompCovDistPctVar) {
        this.riskDecompCovDistPctVar = riskDecompCovDistPctVar;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // Starts from the parent's hash: with the default seeds the total becomes 17 * 37 +
        // super.hashCode(), and each field then multiplies by 37 and adds its own hash. Reordering
        // the appends changes the value, but equal objects still hash alike as long as both
        // methods use the same fields.
        hashCodeBuilder.appendSuper(super.hashCode());
        hashCodeBuilder.append(factorVolatility);
        hashCodeBuilder.append(netExposure);
        hashCodeBuilder.append(activeExposure);
        hashCodeBuilder.append(factorMctr);
        hashCodeBuilder.append(factorMcar);
        hashCodeBuilder.append(riskDecompStdDev);
        hashCodeBuilder.append(riskDecompPctVariance);
        hashCodeBuilder.append(riskDecompCovDistConVar);
        hashCodeBuilder.append(riskDecompCovDistPctVar);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class check happens before the cast, so the cast below cannot fail, and a subclass
        // instance is never equal.
        if (getClass() != obj.getClass())
            return false;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        RARiskDecompositionEntry other = (RARiskDecompositionEntry) obj;
        // super.equals receives the original object, so the parent compares its own fields. Once
        // it reports a mismatch, EqualsBuilder skips the remaining appends and isEquals returns
        // false.
        equalsBuilder.appendSuper(super.equals(obj));
        // Each pair uses Double.equals, so NaN matches NaN and 0.0 does not match -0.0.
        equalsBuilder.append(factorVolatility, other.factorVolatility);
        equalsBuilder.append(netExposure, other.netExposure);
        equalsBuilder.append(activeExposure, other.activeExposure);
        equalsBuilder.append(factorMctr, other.factorMctr);
        equalsBuilder.append(factorMcar, other.factorMcar);
        equalsBuilder.append(riskDecompStdDev, other.riskDecompStdDev);
        equalsBuilder.append(riskDecompPctVariance, other.riskDecompPctVariance);
        equalsBuilder.append(riskDecompCovDistConVar, other.riskDecompCovDistConVar);
        equalsBuilder.append(riskDecompCovDistPctVar, other.riskDecompCovDistPctVar);
        return equalsBuilder.isEquals();
    }

}
