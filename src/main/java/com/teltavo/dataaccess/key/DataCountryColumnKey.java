/*
 * Holds a country code, a date and a column display name, all fixed at construction and read
 * through getters. Equality and hashing cover all three fields through the Commons Lang builders,
 * so equal keys always hash alike.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a country column value: ISO country code, date and column display name.
 */
public class DataCountryColumnKey extends BaseKey
{
    private String isoCountryCode2;
    private LocalDate date;
    private String columnDisplayName;
    
    /**
     * Both the code and the column name are Strings, so calling (column, date, code) still
     * compiles but builds a different key. Keep to the order code, date, column.
     */
    public DataCountryColumnKey(String isoCountryCode2, LocalDate date, String columnDisplayName)
    {
        this.isoCountryCode2 = isoCountryCode2;
        this.date = date;
        this.columnDisplayName = columnDisplayName;
    }
    
    public String getIsoCountryCode2()
    {
        return isoCountryCode2;
    }
    
    public LocalDate getDate()
    {
        return date;
    }
    
    public String getColumnDisplayName()
    {
        return columnDisplayName;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        // The exact class check means a subclass instance is never equal, even with the same three
        // values.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        DataCountryColumnKey rhs = (DataCountryColumnKey) obj;
        // The comparison stops at the first field that differs. All three must match, and two
        // nulls in the same field count as a match.
        return new EqualsBuilder()
            .append(this.isoCountryCode2, rhs.isoCountryCode2)
            .append(this.date, rhs.date)
            .append(this.columnDisplayName, rhs.columnDisplayName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is ((S*T + h(code))*T + h(date))*T + h(column) for the builder constants S and
        // T.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(isoCountryCode2).
            append(date).
            append(columnDisplayName).
            toHashCode();
    }
}
