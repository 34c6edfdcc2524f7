/*
 * Holds a table display name, a currency ISO code and a date, all set by the constructor with no
 * setters. equals and hashCode use the same three fields, so the key behaves consistently in
 * hash-based collections.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a data currency row: table display name, currency ISO code and date.
 */
public class DataCurrencyKey extends BaseKey
{
    private String tableDisplayName;
    private String isoCode;
    private LocalDate date;
    
    /**
     * The first two arguments are both Strings, so the compiler cannot catch a swapped table name
     * and ISO code.
     */
    public DataCurrencyKey(String tableDisplayName, String isoCode, LocalDate date)
    {
        this.tableDisplayName = tableDisplayName;
        this.isoCode = isoCode;
        this.date = date;
    }
    
    public String getTableDisplayName()
    {
        return tableDisplayName;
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
        // The exact class must match, so subclasses never compare equal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        DataCurrencyKey rhs = (DataCurrencyKey) obj;
        // Compares table, then code, then date. It returns false as soon as one differs and treats
        // two nulls as a match.
        return new EqualsBuilder()
            .append(this.tableDisplayName, rhs.tableDisplayName)
            .append(this.isoCode, rhs.isoCode)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is ((S*T + h(table))*T + h(code))*T + h(date) for the builder constants S and
        // T.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(tableDisplayName).
            append(isoCode).
            append(date).
            toHashCode();
    }
}
