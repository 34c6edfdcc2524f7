/*
 * Holds a table display name, a factor name and a date, fixed by the constructor and read through
 * getters. Equality and hashing both run over these three fields through the Commons Lang
 * builders.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a data factor row: table display name, factor name and date.
 */
public class DataFactorKey extends BaseKey
{
    private String tableDisplayName;
    private String factorName;
    private LocalDate date;
    
    /**
     * Table and factor name are both Strings, so swapping them compiles but yields a key that
     * matches nothing intended.
     */
    public DataFactorKey(String tableDisplayName, String factorName, LocalDate date)
    {
        this.tableDisplayName = tableDisplayName;
        this.factorName = factorName;
        this.date = date;
    }
    
    public String getTableDisplayName()
    {
        return tableDisplayName;
    }
    
    public String getFactorName()
    {
        return factorName;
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
        // The class must match exactly. A subclass with equal fields is still unequal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        DataFactorKey rhs = (DataFactorKey) obj;
        // All three fields must match. A null field equals only another null in the same field.
        return new EqualsBuilder()
            .append(this.tableDisplayName, rhs.tableDisplayName)
            .append(this.factorName, rhs.factorName)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is ((S*T + h(table))*T + h(factor))*T + h(date) for the builder constants S and
        // T, and a null field adds zero.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(tableDisplayName).
            append(factorName).
            append(date).
            toHashCode();
    }
}
