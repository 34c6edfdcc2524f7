/*
 * Pairs a column display name with a date, both fixed at construction. equals and hashCode read
 * the same two fields, which keeps them consistent for hash-based collections.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a data column occurrence: column display name and date.
 */
public class DataColumnOccurrenceKey extends BaseKey
{
    private String columnDisplayName;
    private LocalDate date;
    
    public DataColumnOccurrenceKey(String columnDisplayName, LocalDate date)
    {
        this.columnDisplayName = columnDisplayName;
        this.date = date;
    }
    
    public String getColumnDisplayName()
    {
        return columnDisplayName;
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
        // Using getClass instead of instanceof keeps equality symmetric, because a subclass
        // instance never matches.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        DataColumnOccurrenceKey rhs = (DataColumnOccurrenceKey) obj;
        // Fields are compared name first, then date. A null on one side against a value on the
        // other is unequal. Two nulls are equal.
        return new EqualsBuilder()
            .append(this.columnDisplayName, rhs.columnDisplayName)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The result is (S*T + h(name))*T + h(date), where S and T are the two builder constants.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(columnDisplayName).
            append(date).
            toHashCode();
    }
}
