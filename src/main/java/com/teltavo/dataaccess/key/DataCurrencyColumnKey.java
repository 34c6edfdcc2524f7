/*
 * Holds a column display name, a currency ISO code and a date. The column name can be changed
 * afterward through a setter, while the code and date are fixed at construction. Equality and
 * hashing cover all three fields.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a currency column value: column display name, currency ISO code and date.
 */
public class DataCurrencyColumnKey extends BaseKey
{
    private String columnDisplayName;
    private String isoCode;
    private LocalDate date;
    
    /**
     * The two String arguments come first and are easy to swap by mistake. Pass the column name
     * first, then the ISO code.
     */
    public DataCurrencyColumnKey(String columnDisplayName, String isoCode, LocalDate date)
    {
        this.columnDisplayName = columnDisplayName;
        this.isoCode = isoCode;
        this.date = date;
    }
    
    public String getColumnDisplayName()
    {
        return columnDisplayName;
    }
    
    /**
     * Changing the column name changes both equals and hashCode. Do not call this while the key
     * sits in a hash set or map, or its entry becomes unreachable.
     */
    public void setColumnDisplayName(String columnDisplayName)
    {
        this.columnDisplayName = columnDisplayName;
    }
    
    public String getIsoCode()
    {
        return isoCode;
    }
    
    public LocalDate getDate()
    {
        return date;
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
        if (obj.getClass() != getClass())
        {
            return false;
        }
        DataCurrencyColumnKey rhs = (DataCurrencyColumnKey) obj;
        // The key is equal only when column, code and date all match. Two nulls in a field count
        // as equal.
        return new EqualsBuilder()
            .append(this.columnDisplayName, rhs.columnDisplayName)
            .append(this.isoCode, rhs.isoCode)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is ((S*T + h(column))*T + h(code))*T + h(date) for the builder constants S and
        // T, and a null field adds zero.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(columnDisplayName).
            append(isoCode).
            append(date).
            toHashCode();
    }
}
