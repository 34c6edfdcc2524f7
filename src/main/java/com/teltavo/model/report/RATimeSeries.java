/*
 * Holds one data object per period, keyed by period date. Equality and hashing come from that map
 * alone through the commons-lang builders, so two series with equal maps are equal, and so are two
 * that both have a null map.
 */
package com.teltavo.model.report;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * The RA portfolio time series, one entry per period keyed by the period date.
 */
public class RATimeSeries {
    private Map<LocalDate, RATimeSeriesPeriodData> dataMap;

    public Map<LocalDate, RATimeSeriesPeriodData> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<LocalDate, RATimeSeriesPeriodData> dataMap) {
        this.dataMap = dataMap;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(dataMap);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes must match exactly, so an instance of a subclass never equals a plain
        // RATimeSeries, even with the same map.
        if (getClass() != obj.getClass())
            return false;
        RATimeSeries other = (RATimeSeries) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(dataMap, other.dataMap);
        return equalsBuilder.isEquals();
    }
}
