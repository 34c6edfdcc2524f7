/*
 * Identifies one asset column value by column display name, primary symbol and Joda-Time
 * LocalDate, all fixed at construction. equals and hashCode use the three fields, so one column
 * for the same symbol on another date is a separate key.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of an asset column value: column display name, primary symbol and date.
 */
public class DataAssetColumnKey extends BaseKey
{
    private String columnDisplayName;
    private String primarySymbol;
    private LocalDate date;
    
    /**
     * Both leading parameters are Strings, so passing symbol and display name in the wrong order
     * compiles but yields a key that never matches.
     */
    public DataAssetColumnKey(String columnDisplayName, String primarySymbol, LocalDate date)
    {
        this.columnDisplayName = columnDisplayName;
        this.primarySymbol = primarySymbol;
        this.date = date;
    }
    
    public String getColumnDisplayName()
    {
        return columnDisplayName;
    }
    
    public String getPrimarySymbol()
    {
        return primarySymbol;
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
        // An exact class match is required, so subclass keys never compare equal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        DataAssetColumnKey rhs = (DataAssetColumnKey) obj;
        // Null fields match only null fields, and the date comparison follows Joda-Time
        // LocalDate.equals.
        return new EqualsBuilder()
            .append(this.columnDisplayName, rhs.columnDisplayName)
            .append(this.primarySymbol, rhs.primarySymbol)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same three fields as equals, so equal keys land in the same bucket.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(columnDisplayName).
            append(primarySymbol).
            append(date).
            toHashCode();
    }
}
