/*
 * Groups the RA asset detail rows into one report value; equality and hashing depend solely on the
 * data list, which is null until setData is called.
 */
package com.teltavo.model.report;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The rows of the RA asset details report, one per asset and benchmark/composite flag. The list is
 * kept by reference.
 */
public class RAAssetDetails {
    private List<RAAssetDetailsData> data;

    public List<RAAssetDetailsData> getData() {
        return data;
    }

    public void setData(List<RAAssetDetailsData> data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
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
        RAAssetDetails other = (RAAssetDetails) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // EqualsBuilder compares the two lists with List.equals, so the same rows in a different
        // order make the reports unequal.
        equalsBuilder.append(data, other.data);
        return equalsBuilder.isEquals();
    }
}
