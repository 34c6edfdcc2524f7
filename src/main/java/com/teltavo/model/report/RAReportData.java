/*
 * Gathers the parts of one report (summary, time series, factor and factor-type series, risk
 * decomposition and asset details) under an id and timestamp, on top of AbstractReportData. The
 * two factor-series setters enforce a call order: setRaTimeSeries must first be called with a
 * non-null value, or they throw. Equality and hashing cover every field plus the inherited
 * parameters.
 */
package com.teltavo.model.report;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public class RAReportData extends AbstractReportData {
    /**
     * This is a primitive, so an unset id is 0 and still takes part in equals.
     */
    private int reportId;
    private DateTime reportDateTime;
    private RASummary raSummary;
    private RAFactorTimeSeries raFactorTimeSeries;
    private RAFactorTypeTimeSeries raFactorTypeTimeSeries;
    private RATimeSeries raTimeSeries;
    private RARiskDecomposition raRiskDecomposition;
    private RAAssetDetails raAssetDetails;

    public RATimeSeries getRaTimeSeries() {
        return raTimeSeries;
    }

    public void setRaTimeSeries(RATimeSeries raTimeSeries) {
        this.raTimeSeries = raTimeSeries;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public DateTime getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(DateTime reportDateTime) {
        this.reportDateTime = reportDateTime;
    }

    public RASummary getRaSummary() {
        return raSummary;
    }

    public void setRaSummary(RASummary raSummary) {
        this.raSummary = raSummary;
    }

    public RAFactorTimeSeries getRaFactorTimeSeries() {
        return raFactorTimeSeries;
    }

    public void setRaFactorTimeSeries(RAFactorTimeSeries raFactorTimeSeries) {
        // Null is ignored rather than stored, so this setter cannot clear a series that is already
        // set.
        if (raFactorTimeSeries == null) {
            return;
        }
        // Throws NullPointerException with this message when the time series has not been set yet.
        // Setting it to null later is not checked, so the order is enforced only at this moment.
        Preconditions.checkNotNull(raTimeSeries, "Set RATimeSeries before RAFactorTimeSeries");
        this.raFactorTimeSeries = raFactorTimeSeries;
    }

    public RAFactorTypeTimeSeries getRaFactorTypeTimeSeries() {
        return raFactorTypeTimeSeries;
    }

    public void setRaFactorTypeTimeSeries(RAFactorTypeTimeSeries raFactorTypeTimeSeries) {

        // Follows the same rules as setRaFactorTimeSeries: null leaves the current value, and a
        // non-null value needs raTimeSeries set first.
        if (raFactorTypeTimeSeries == null) {
            return;
        }
        Preconditions.checkNotNull(raTimeSeries, "Set RATimeSeries before RAFactorTypeTimeSeries");
        this.raFactorTypeTimeSeries = raFactorTypeTimeSeries;
    }

    public RARiskDecomposition getRaRiskDecomposition() {
        return raRiskDecomposition;
    }

    public void setRaRiskDecomposition(RARiskDecomposition raRiskDecomposition) {
        this.raRiskDecomposition = raRiskDecomposition;
    }

    public RAAssetDetails getRaAssetDetails() {
        return raAssetDetails;
    }

    public void setRaAssetDetails(RAAssetDetails raAssetDetails) {
        this.raAssetDetails = raAssetDetails;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // parameters comes from AbstractReportData. Fields whose types lack an equals override,
        // such as RARiskDecomposition, compare and hash by identity, so two reports are equal only
        // if they share that same object.
        hashCodeBuilder.append(parameters);
        hashCodeBuilder.append(raAssetDetails);
        hashCodeBuilder.append(raRiskDecomposition);
        hashCodeBuilder.append(raFactorTimeSeries);
        hashCodeBuilder.append(raTimeSeries);
        hashCodeBuilder.append(raFactorTypeTimeSeries);
        hashCodeBuilder.append(raSummary);
        hashCodeBuilder.append(reportDateTime);
        hashCodeBuilder.append(reportId);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match, so a subclass instance never equals an RAReportData. The append
        // order differs from hashCode, but only the set of fields matters for consistency.
        if (getClass() != obj.getClass())
            return false;
        RAReportData other = (RAReportData) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(parameters, other.parameters);
        equalsBuilder.append(raAssetDetails, other.raAssetDetails);
        equalsBuilder.append(raRiskDecomposition, other.raRiskDecomposition);
        equalsBuilder.append(raTimeSeries, other.raTimeSeries);
        equalsBuilder.append(raFactorTimeSeries, other.raFactorTimeSeries);
        equalsBuilder.append(raFactorTypeTimeSeries, other.raFactorTypeTimeSeries);
        equalsBuilder.append(raSummary, other.raSummary);
        equalsBuilder.append(reportDateTime, other.reportDateTime);
        equalsBuilder.append(reportId, other.reportId);
        return equalsBuilder.isEquals();
    }

}
