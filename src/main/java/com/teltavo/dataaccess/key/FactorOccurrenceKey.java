/*
 * Holds a model name, a factor name and a date, fixed at construction. equals and hashCode read
 * the same fields in the same order, so keys that are equal always share a hash.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a factor occurrence: model name, factor name and date.
 */
public class FactorOccurrenceKey extends BaseKey
{
    private String modelName;
    private String factorName;
    private LocalDate date;
    
    /**
     * The model name comes before the factor name. Both are Strings, so the compiler will not
     * catch them reversed.
     */
    public FactorOccurrenceKey(String modelName, String factorName, LocalDate date)
    {
        this.modelName = modelName;
        this.factorName = factorName;
        this.date = date;
    }
    
    public String getModelName()
    {
        return modelName;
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
        // The exact class check keeps equality symmetric between this class and any subclass.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        FactorOccurrenceKey rhs = (FactorOccurrenceKey) obj;
        // The key is equal only when model, factor and date all match. Two nulls in a field match.
        return new EqualsBuilder()
            .append(this.modelName, rhs.modelName)
            .append(this.factorName, rhs.factorName)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is ((S*T + h(model))*T + h(factor))*T + h(date) for the builder constants S and
        // T.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(modelName).
            append(factorName).
            append(date).
            toHashCode();
    }
}
