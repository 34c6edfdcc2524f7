/*
 * Keeps report data per period date, each date mapping to a list of per-factor-type values, and
 * rejects a map whose lists disagree on which factor types they hold or in what order. The setter
 * runs isValidMap, which builds the factor-type sequence of one entry through getFactorTypes and
 * compares every entry's sequence to it. Equality and hashing delegate to the map itself.
 */
package com.teltavo.model.report;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

public class RAFactorTypeTimeSeries{
    private Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> factorTypePeriodMap;

    public Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> getFactorTypePeriodMap() {
        return factorTypePeriodMap;
    }

    public void setFactorDataMap(Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> factorTypePeriodMap) {
        Preconditions.checkArgument(isValidMap(factorTypePeriodMap),
                "Invalid Map. All values in the map must have the same RAFactorStyle objects");
        // The map is stored as given, so entries changed after this call are not re-checked.
        this.factorTypePeriodMap = factorTypePeriodMap;
    }

    //Validates that every list in the map holds the same factor types
    // in the same order; the other values can differ
    private boolean isValidMap(Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> map) {
        // An empty map passes, while a null map fails here with a NullPointerException.
        if (map.isEmpty()) {
            return true;
        }
        // Any entry can serve as the reference since all must match. With [STYLE, INDUSTRY] on one
        // date and [INDUSTRY, STYLE] on another, List.equals is order-sensitive and the map is
        // rejected.
        List<RAFactorType> allowedFactorTypeList = getFactorTypes(map.get(map.keySet().iterator().next()));
        for (Map.Entry<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> entry : map.entrySet()) {
            boolean areEquals = allowedFactorTypeList.equals(getFactorTypes(entry.getValue()));
            if (!areEquals) {
                return false;
            }
        }
        return true;
    }

    private List<RAFactorType> getFactorTypes(List<RAFactorTypeTimeSeriesPeriodData> factorTypeTimeSeriesPeriodDataList) {
        List<RAFactorType> types = Lists.newArrayList();
        // A null list or a null element in it throws NullPointerException here.
        for (RAFactorTypeTimeSeriesPeriodData factorTypeTimeSeriesPeriodData : factorTypeTimeSeriesPeriodDataList) {
            types.add(factorTypeTimeSeriesPeriodData.getFactorType());
        }
        return types;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(factorTypePeriodMap);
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
        RAFactorTypeTimeSeries other = (RAFactorTypeTimeSeries) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(factorTypePeriodMap, other.factorTypePeriodMap);
        return equalsBuilder.isEquals();
    }
}
