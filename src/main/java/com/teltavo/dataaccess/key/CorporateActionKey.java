/*
 * Identifies a corporate action by primary symbol, LocalDate and sequence number. The key starts
 * empty and is filled through setters. equals and hashCode use all three fields at call time, so
 * the fields should be set before the key is stored in a hashed collection. Without the sequence
 * number, two actions for the same symbol and date would give equal keys.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a corporate action: primary symbol, date and sequence number. Filled through its setters.
 */
public class CorporateActionKey extends BaseKey
{
    private String primarySymbol;
    private LocalDate date;
    private Integer sequenceNumber;
    
    /**
     * All three fields start null, and empty keys equal each other.
     */
    public CorporateActionKey()
    {
    }
    
    public String getPrimarySymbol()
    {
        return primarySymbol;
    }
    
    public void setPrimarySymbol(String primarySymbol)
    {
        this.primarySymbol = primarySymbol;
    }
    
    public LocalDate getDate()
    {
        return date;
    }
    
    public void setDate(LocalDate date)
    {
        this.date = date;
    }
    
    public Integer getSequenceNumber()
    {
        return sequenceNumber;
    }
    
    /**
     * Changing this, or any other field, after the key is in a hash map moves its hash and strands
     * the entry.
     */
    public void setSequenceNumber(Integer sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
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
        CorporateActionKey rhs = (CorporateActionKey) obj;
        return new EqualsBuilder()
            .append(this.primarySymbol, rhs.primarySymbol)
            .append(this.date, rhs.date)
            .append(this.sequenceNumber, rhs.sequenceNumber)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // All three fields are hashed in the same order as equals compares them.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(primarySymbol).
            append(date).
            append(sequenceNumber).
            toHashCode();
    }
}
