/*
 * Pairs a model name with a date, both fixed at construction. equals and hashCode cover the same
 * two fields, keeping the key consistent in hash maps and sets.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a model occurrence: model name and date.
 */
public class ModelOccurrenceKey extends BaseKey
{
    private String modelName;
    private LocalDate date;
    
    public ModelOccurrenceKey(String modelName, LocalDate date)
    {
        this.modelName = modelName;
        this.date = date;
    }
    
    public String getModelName()
    {
        return modelName;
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
        // The exact class comparison means a subclass with the same fields is still unequal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        ModelOccurrenceKey rhs = (ModelOccurrenceKey) obj;
        // The name is compared first, then the date. Two nulls in a field count as a match.
        return new EqualsBuilder()
            .append(this.modelName, rhs.modelName)
            .append(this.date, rhs.date)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The result is (S*T + h(model))*T + h(date) for the builder constants S and T.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(modelName).
            append(date).
            toHashCode();
    }
}
