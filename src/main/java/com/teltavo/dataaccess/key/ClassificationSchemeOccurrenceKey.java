/*
 * Pairs a classification scheme id with a Joda-Time LocalDate to name one dated occurrence of that
 * scheme. Both are fixed at construction and have no setters. Equality and hashing cover both
 * fields, so one scheme on two dates gives two distinct keys, while repeated lookups for the same
 * scheme and date hit the same map entry.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of a classification scheme occurrence: scheme id and date.
 */
public class ClassificationSchemeOccurrenceKey extends BaseKey
{
    private Integer classificationSchemeId;
    private LocalDate classificationSchemeDate;
    
    public ClassificationSchemeOccurrenceKey(Integer classificationSchemeId, LocalDate classificationSchemeDate)
    {
        this.classificationSchemeId = classificationSchemeId;
        this.classificationSchemeDate = classificationSchemeDate;
    }
    
    public Integer getClassificationSchemeId()
    {
        return classificationSchemeId;
    }
    
    public LocalDate getClassificationSchemeDate()
    {
        return classificationSchemeDate;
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
        // The exact class comparison, rather than instanceof, means a subclass key never equals
        // this one.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        ClassificationSchemeOccurrenceKey rhs = (ClassificationSchemeOccurrenceKey) obj;
        // Two null ids, or two null dates, count as equal here, so partly empty keys can still
        // match each other.
        return new EqualsBuilder()
            .append(this.classificationSchemeId, rhs.classificationSchemeId)
            .append(this.classificationSchemeDate, rhs.classificationSchemeDate)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same fields in the same order as equals, which keeps equal keys in the same
        // hash bucket.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(classificationSchemeId).
            append(classificationSchemeDate).
            toHashCode();
    }
}
