/*
 * Holds the list of per-asset return rows as one report value for comparison and hashing; data
 * stays null until setData is called.
 */
package com.teltavo.model.report;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The rows of the returns-based PA asset details report, one per asset. The list is kept by
 * reference.
 */
public class PAAssetDetailsReturn {
    private List<PAAssetDetailsReturnData> data;

    public List<PAAssetDetailsReturnData> getData() {
        return data;
    }

    public void setData(List<PAAssetDetailsReturnData> data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // The list's own hashCode and equals decide the result, so row order counts, two null
        // lists match, and mutating the list after storing this object in a hash set changes its
        // hash.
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
        PAAssetDetailsReturn other = (PAAssetDetailsReturn) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(data, other.data);
        return equalsBuilder.isEquals();
    }
}
