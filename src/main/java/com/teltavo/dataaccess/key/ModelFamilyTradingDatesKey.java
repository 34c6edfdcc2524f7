/*
 * Pairs a model family name with a date, both set by the constructor with no setters. Equality and
 * hashing use exactly these two fields through the Commons Lang builders.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a model family trading date: model family name and date.
 */
public class ModelFamilyTradingDatesKey extends BaseKey
{
    private String modelFamilyName;
    private LocalDate date;
    
    public ModelFamilyTradingDatesKey(String modelFamilyName, LocalDate date)
    {
        this.modelFamilyName = modelFamilyName;
        this.date = date;
    }
    
    public String getModelFamilyName()
    {
        return modelFamilyName;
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
        // Subclass instances never match, because the classes must be identical.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        ModelFamilyTradingDatesKey rhs = (ModelFamilyTradingDatesKey) obj;
        // Both name and date must match, and two nulls count as equal.
        return new EqualsBuilder()
            .append(this.modelFamilyName, rhs.modelFamilyName)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is (S*T + h(family))*T + h(date), and a null name contributes zero.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(modelFamilyName).
            append(date).
            toHashCode();
    }
}
