/*
 * Identifies a classification builder node by three strings, set once by the constructor and only
 * read afterwards through getters. equals and hashCode use exactly these three fields. Two keys
 * built from the same strings therefore match in hash maps and sets, while nodes with the same
 * name under different parents stay distinct.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Key of a classification builder node: classification name, node name and parent node name.
 */
public class ClassificationBuilderKey extends BaseKey
{
    private String classificationName;
    private String nodeName;
    private String parentNodeName;
    
    public ClassificationBuilderKey(String classificationName, String nodeName, String parentNodeName)
    {
        this.classificationName = classificationName;
        this.nodeName = nodeName;
        this.parentNodeName = parentNodeName;
    }
    
    public String getClassificationName()
    {
        return classificationName;
    }
    
    public String getNodeName()
    {
        return nodeName;
    }
    
    public String getParentNodeName()
    {
        return parentNodeName;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // The checks run in this order: null, then identity, then exact class. A subclass instance
        // is never equal, even when its fields match.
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
        ClassificationBuilderKey rhs = (ClassificationBuilderKey) obj;
        // EqualsBuilder compares each pair with equals and treats two nulls as equal, so keys with
        // a null parentNodeName match when the other fields match.
        return new EqualsBuilder()
            .append(this.classificationName, rhs.classificationName)
            .append(this.nodeName, rhs.nodeName)
            .append(this.parentNodeName, rhs.parentNodeName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, so equal keys always hash alike. HashCodeBuilder
        // throws if the BaseKey constants are even or zero.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(classificationName).
            append(nodeName).
            append(parentNodeName).
            toHashCode();
    }
}
