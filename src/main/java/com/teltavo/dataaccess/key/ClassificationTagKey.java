/*
 * Pairs a classification name with a tag name, set once by the constructor. Equality and hashing
 * use both strings, compared case-sensitively, so one classification with two tags gives two
 * distinct keys.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Key of classification name and tag name.
 */
public class ClassificationTagKey extends BaseKey
{
    private String classificationName;
    private String tagName;
    
    public ClassificationTagKey(String classificationName, String tagName)
    {
        this.classificationName = classificationName;
        this.tagName = tagName;
    }
    
    public String getClassificationName()
    {
        return classificationName;
    }
    
    public String getTagName()
    {
        return tagName;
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
        ClassificationTagKey rhs = (ClassificationTagKey) obj;
        return new EqualsBuilder()
            .append(this.classificationName, rhs.classificationName)
            .append(this.tagName, rhs.tagName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal keys are guaranteed equal hash codes.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(classificationName).
            append(tagName).
            toHashCode();
    }
}
