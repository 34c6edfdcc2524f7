/*
 * Mutable key of a factor column display name, a factor name and a date, compared and hashed on
 * all three. It does not extend BaseKey, so toString falls back to Object's form of class name and
 * hash rather than a dump of the fields.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Simple Key for holding associated dataUniverseColumn, factor and date.
 *
 */
public class DataFactorColumnKey
{
    private String factorColumnDisplayName;
    
    private String factorName;
    
    private LocalDate date;
    
    /**
     * The constructor sets all three values. Setters exist too, but altering a field while the key
     * sits in a hash collection breaks lookup of that entry.
     */
    public DataFactorColumnKey(String factorColumnDisplayName, String factorName, LocalDate date)
    {
        this.factorColumnDisplayName = factorColumnDisplayName;
        this.factorName = factorName;
        this.date = date;
    }
    

    public String getFactorName()
    {
        return factorName;
    }
    public void setFactorName(String factorName)
    {
        this.factorName = factorName;
    }
    public LocalDate getDate()
    {
        return date;
    }
    public void setDate(LocalDate date)
    {
        this.date = date;
    }

    public String getFactorColumnDisplayName()
    {
        return factorColumnDisplayName;
    }


    public void setFactorColumnDisplayName(String factorColumnDisplayName)
    {
        this.factorColumnDisplayName = factorColumnDisplayName;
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
        DataFactorColumnKey rhs = (DataFactorColumnKey) obj;
        // Joda LocalDate compares with equals, so the same calendar day built separately still
        // matches.
        return new EqualsBuilder()
            .append(this.factorColumnDisplayName, rhs.factorColumnDisplayName)
            .append(this.factorName, rhs.factorName)
            .append(this.date, rhs.date)
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(factorColumnDisplayName).
            append(factorName).
            append(date).
            toHashCode();
    }

}
