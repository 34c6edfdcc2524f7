/*
 * Holds a table display name, a primary symbol and a date, all set once by the constructor and
 * read back through getters, with no setters. Equality and hashing run through the Commons Lang
 * builders over the same three fields, so equal keys always hash alike and the key can be used in
 * hash maps and sets.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a data asset row: table display name, primary symbol and date.
 */
public class DataAssetKey extends BaseKey
{
    private String tableDisplayName;
    private String primarySymbol;
    private LocalDate date;
    
    public DataAssetKey(String tableDisplayName, String primarySymbol, LocalDate date)
    {
        this.tableDisplayName = tableDisplayName;
        this.primarySymbol = primarySymbol;
        this.date = date;
    }
    
    public String getTableDisplayName()
    {
        return tableDisplayName;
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
        // This compares the exact class rather than using instanceof, so an instance of any
        // subclass is never equal to a DataAssetKey, even when its fields match.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        DataAssetKey rhs = (DataAssetKey) obj;
        return new EqualsBuilder()
            .append(this.tableDisplayName, rhs.tableDisplayName)
            .append(this.primarySymbol, rhs.primarySymbol)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // For the builder constants S and T the result is ((S*T + h(table))*T + h(symbol))*T +
        // h(date). A null field adds zero. HashCodeBuilder rejects even constants.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(tableDisplayName).
            append(primarySymbol).
            append(date).
            toHashCode();
    }
}
