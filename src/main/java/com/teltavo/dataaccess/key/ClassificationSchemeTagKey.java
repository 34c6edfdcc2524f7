/*
 * Pairs a classification scheme name with a tag name, both fixed at construction. equals and
 * hashCode compare the two strings with String.equals, which is case-sensitive, so names that
 * differ only in letter case give different keys.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Key of classification scheme name and tag name.
 */
public class ClassificationSchemeTagKey extends BaseKey
{
    private String classificationSchemeName;
    private String tagName;
    
    public ClassificationSchemeTagKey(String classificationSchemeName, String tagName)
    {
        this.classificationSchemeName = classificationSchemeName;
        this.tagName = tagName;
    }
    
    public String getClassificationSchemeName()
    {
        return classificationSchemeName;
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
        // Only an object of exactly this class can be equal; a subclass fails here even with the
        // same names.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        ClassificationSchemeTagKey rhs = (ClassificationSchemeTagKey) obj;
        // Swapping the two names yields a different key, since each field is compared only with
        // its counterpart.
        return new EqualsBuilder()
            .append(this.classificationSchemeName, rhs.classificationSchemeName)
            .append(this.tagName, rhs.tagName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // Covers the same two fields as equals. A null name adds nothing beyond the multiplication
        // by the constant.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(classificationSchemeName).
            append(tagName).
            toHashCode();
    }
}
