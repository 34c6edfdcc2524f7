/*
 * Pairs a classification id with a Joda-Time LocalDate to name one dated occurrence. Both values
 * are set by the constructor and only read afterwards. equals and hashCode both use the two
 * fields, so the same classification on another date gives a different key.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a classification occurrence: classification id and date.
 */
public class ClassificationOccurrenceKey extends BaseKey
{
    private Integer classificationId;
    private LocalDate classificationDate;
    
    public ClassificationOccurrenceKey(Integer classificationId, LocalDate classificationDate)
    {
        this.classificationId = classificationId;
        this.classificationDate = classificationDate;
    }
    
    public Integer getClassificationId()
    {
        return classificationId;
    }
    
    public LocalDate getClassificationDate()
    {
        return classificationDate;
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
        // The exact class check keeps a subclass key from ever equalling this one, which keeps
        // equals symmetric.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        // Joda-Time LocalDate.equals also compares the chronology, so the same calendar date in
        // another chronology does not match.
        ClassificationOccurrenceKey rhs = (ClassificationOccurrenceKey) obj;
        return new EqualsBuilder()
            .append(this.classificationId, rhs.classificationId)
            .append(this.classificationDate, rhs.classificationDate)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // A null id or date only multiplies the running total, so such keys still hash without
        // error.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(classificationId).
            append(classificationDate).
            toHashCode();
    }
}
