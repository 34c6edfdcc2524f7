/*
 * Holds per-period data for one factor in a map keyed by period date, and requires each key to
 * equal its value's own periodDate. Equality and hash come only from that map.
 */
package com.teltavo.model.report;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

public class PAFactorStatsFactor {
    private Map<LocalDate, PAFactorStatsFactorPeriodData> dataMap;

    public Map<LocalDate, PAFactorStatsFactorPeriodData> getDataMap() {
        return dataMap;
    }

    /**
     * Every entry is checked before the field is set, so a mismatch throws
     * IllegalArgumentException and leaves the old map in place. A null map, key or value throws
     * NullPointerException instead. The map is kept as passed, not copied.
     */
    public void setDataMap(Map<LocalDate, PAFactorStatsFactorPeriodData> dataMap) {
        Set<Map.Entry<LocalDate, PAFactorStatsFactorPeriodData>> entrySet = dataMap.entrySet();
        for (Map.Entry<LocalDate, PAFactorStatsFactorPeriodData> entry : entrySet) {
            Preconditions.checkArgument(entry.getKey().equals(entry.getValue().getPeriodDate()),
                    "use same date in map key and value");
        }

        this.dataMap = dataMap;
    }

   @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(dataMap);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        PAFactorStatsFactor other = (PAFactorStatsFactor) obj;
        equalsBuilder.append(dataMap, other.dataMap);
        return equalsBuilder.isEquals();
    }
}
