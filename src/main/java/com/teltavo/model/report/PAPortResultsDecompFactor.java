/*
 * Mutable bean adding four nullable Double figures to the inherited ten-level entry; equals and
 * hashCode cover the inherited state first, then these four, in the same order.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Per-factor-group result of the factor-based PA portfolio decomposition, a node of the factor
 * tree. ReportManagerUtil maps the DTO columns to the getters declared here by name.
 */
public class PAPortResultsDecompFactor extends ReportTenLevelsModelEntry {
    private Double decompositionReturn;
    private Double risk;
    private Double informationRatio;
    /**
     * The field is tStat, but under JavaBeans rules getTStat and setTStat map to a property named
     * TStat, because the first two letters after get are capitals.
     */
    private Double tStat;

    public Double getDecompositionReturn() {
        return decompositionReturn;
    }

    public void setDecompositionReturn(Double decompositionReturn) {
        this.decompositionReturn = decompositionReturn;
    }

    public Double getRisk() {
        return risk;
    }

    public void setRisk(Double risk) {
        this.risk = risk;
    }

    public Double getInformationRatio() {
        return informationRatio;
    }

    public void setInformationRatio(Double informationRatio) {
        this.informationRatio = informationRatio;
    }

    public Double getTStat() {
        return tStat;
    }

    public void setTStat(Double tStat) {
        this.tStat = tStat;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // appendSuper with super.hashCode() ties the hash to the inherited fields, mirroring
        // appendSuper(super.equals(obj)) in equals.
        builder.appendSuper(super.hashCode());
        builder.append(decompositionReturn);
        builder.append(risk);
        builder.append(informationRatio);
        builder.append(tStat);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Only the exact class matches, so a subclass instance is never equal to one of these,
        // even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        PAPortResultsDecompFactor other = (PAPortResultsDecompFactor) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.appendSuper(super.equals(obj));
        // Double.equals is used for each figure: NaN equals NaN, 0.0 and -0.0 differ, and two
        // nulls match.
        equalsBuilder.append(decompositionReturn, other.decompositionReturn);
        equalsBuilder.append(risk, other.risk);
        equalsBuilder.append(informationRatio, other.informationRatio);
        equalsBuilder.append(tStat, other.tStat);
        return equalsBuilder.isEquals();
    }
}
