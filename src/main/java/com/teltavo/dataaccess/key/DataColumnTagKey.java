/*
 * Holds a column display name and a tag name, both set only by the constructor. Two keys are equal
 * when both strings match exactly, case included, because EqualsBuilder uses String.equals.
 * Hashing covers the same pair.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Key of data column name and tag name.
 */
public class DataColumnTagKey extends BaseKey
{
    private String columnDisplayName;
    private String tagName;
    
    public DataColumnTagKey(String columnDisplayName, String tagName)
    {
        this.columnDisplayName = columnDisplayName;
        this.tagName = tagName;
    }
    
    public String getColumnDisplayName()
    {
        return columnDisplayName;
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
        DataColumnTagKey rhs = (DataColumnTagKey) obj;
        // The field order may differ from hashCode, but both methods must list the same fields.
        return new EqualsBuilder()
            .append(this.columnDisplayName, rhs.columnDisplayName)
            .append(this.tagName, rhs.tagName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // Example: a null tag name contributes zero, so the key ("c", null) hashes to (S*T +
        // h("c"))*T for the builder constants S and T.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(columnDisplayName).
            append(tagName).
            toHashCode();
    }
}
