/*
 * Holds a column display name and a date. The key is created empty and filled through setters
 * instead of a constructor. Equality and hashing both read the two fields in the same order
 * through the Commons Lang builders.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a data column alias: column display name and date. Filled through its setters.
 */
public class DataColumnAliasKey extends BaseKey
{
    private String columnDisplayName;
    private LocalDate date;
    
    /**
     * Both fields start null. Two keys that are still empty are equal, because EqualsBuilder
     * treats two nulls as equal.
     */
    public DataColumnAliasKey()
    {
    }
    
    public String getColumnDisplayName()
    {
        return columnDisplayName;
    }
    
    /**
     * Set both fields before the key goes into a hash set or map. Changing one afterward changes
     * hashCode, and the entry can no longer be found.
     */
    public void setColumnDisplayName(String columnDisplayName)
    {
        this.columnDisplayName = columnDisplayName;
    }
    
    public LocalDate getDate()
    {
        return date;
    }
    
    public void setDate(LocalDate date)
    {
        this.date = date;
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
        DataColumnAliasKey rhs = (DataColumnAliasKey) obj;
        return new EqualsBuilder()
            .append(this.columnDisplayName, rhs.columnDisplayName)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The append order changes only the hash value, not equality.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(columnDisplayName).
            append(date).
            toHashCode();
    }
}
