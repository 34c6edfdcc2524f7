package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The data set of the factor-based PA report "Portfolio Summary": the fields of
 * {@link PAPortfolioResults} plus the portfolio results decomposition by factor, which is saved
 * and loaded together with the summary.
 */
public class PAPortfolioSummaryFactor extends PAPortfolioResults {
    private PAPortResultsDecompFactor portResultsDecompFactor;

    public PAPortResultsDecompFactor getPortResultsDecompFactor() {
        return portResultsDecompFactor;
    }

    public void setPortResultsDecompFactor(PAPortResultsDecompFactor portResultsDecompFactor) {
        this.portResultsDecompFactor = portResultsDecompFactor;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.appendSuper(super.hashCode());
        builder.append(portResultsDecompFactor);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PAPortfolioSummaryFactor other = (PAPortfolioSummaryFactor) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.appendSuper(super.equals(obj));
        equalsBuilder.append(portResultsDecompFactor, other.portResultsDecompFactor);
        return equalsBuilder.isEquals();
    }
}
