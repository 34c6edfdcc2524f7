/*
 * Wraps the list of per-asset contribution rows so the report can be compared and hashed as one
 * value; the list is null until setData is called.
 */
package com.teltavo.model.report;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The rows of the factor-based PA asset contribution report, one per asset. The list is kept by
 * reference.
 */
public class PAAssetContributionFactor {
    private List<PAAssetContributionFactorData> data;

    public List<PAAssetContributionFactorData> getData() {
        return data;
    }

    public void setData(List<PAAssetContributionFactorData> data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Hash and equality come from the list's own hashCode and equals, so row order matters and
        // a later change to the shared list changes both.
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
        PAAssetContributionFactor other = (PAAssetContributionFactor) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(data, other.data);
        return equalsBuilder.isEquals();
    }
}
