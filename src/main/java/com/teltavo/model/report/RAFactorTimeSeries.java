/*
 * Wraps one nested map of period data keyed by date and then by factor name, with equality and
 * hashing on that map alone through the Apache Commons builders.
 */
package com.teltavo.model.report;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * The RA factor time series: per period date, the values of each factor keyed by factor name.
 */
public class RAFactorTimeSeries {
    private Map<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> factorDataMap;

    /**
     * Returns the stored map itself, so edits made through it change equals and hashCode; avoid
     * that while the object sits in a hash-based collection.
     */
    public Map<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> getFactorDataMap() {
        return factorDataMap;
    }

    public void setFactorDataMap(Map<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> factorDataMap) {
        this.factorDataMap = factorDataMap;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // A null map leaves the seed 17 times 37, so hashCode returns 629.
        builder.append(factorDataMap);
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
        RAFactorTimeSeries other = (RAFactorTimeSeries) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Maps compare by their entries, so two different Map classes holding the same mappings
        // are equal.
        equalsBuilder.append(factorDataMap, other.factorDataMap);
        return equalsBuilder.isEquals();
    }
}
