/*
 * Carries the per-period factor rows of one report as a single comparable value; the list is null
 * until setData runs.
 */
package com.teltavo.model.report;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The rows of the factor-based PA subperiod results report, one per period. The list is kept by
 * reference.
 */
public class PASubperiodResultsFactor {
    private List<PASubperiodResultsFactorPeriodData> data;

    public List<PASubperiodResultsFactorPeriodData> getData() {
        return data;
    }

    public void setData(List<PASubperiodResultsFactorPeriodData> data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Row order is significant because the list's own hashCode and equals are used; a null
        // list matches only another null list and hashes to a fixed value.
        builder.append(data);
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
        PASubperiodResultsFactor other = (PASubperiodResultsFactor) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(data, other.data);
        return equalsBuilder.isEquals();
    }
}
