/*
 * Key naming one dependency edge: a parent task by name and type, and a child task by name and
 * type. All four values decide equality and the hash. The constructor takes the parent first,
 * while the fields and comparisons list the child first. Equals and hashCode only need to agree
 * with each other.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TaskDependenciesKey extends BaseKey
{
    private String childName;

    private String childTypeName;

    private String parentName;

    private String parentTypeName;

    /**
     * Argument order is parent name, parent type, child name, child type. Swapping parent and
     * child yields a different key, because the fields are compared by position.
     */
    public TaskDependenciesKey(String parentName, String parentTypeName, String childName, String childTypeName)
    {
        this.childName = childName;
        this.childTypeName = childTypeName;
        this.parentName = parentName;
        this.parentTypeName = parentTypeName;
    }

    public String getChildName()
    {
        return childName;
    }

    public String getChildTypeName()
    {
        return childTypeName;
    }

    public String getParentName()
    {
        return parentName;
    }

    public String getParentTypeName()
    {
        return parentTypeName;
    }

    /**
     * Setters let the key change after construction; change nothing while it is stored in a hash
     * collection.
     */
    public void setChildName(String childName)
    {
        this.childName = childName;
    }

    public void setChildTypeName(String childTypeName)
    {
        this.childTypeName = childTypeName;
    }

    public void setParentName(String parentName)
    {
        this.parentName = parentName;
    }

    public void setParentTypeName(String parentTypeName)
    {
        this.parentTypeName = parentTypeName;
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
        TaskDependenciesKey rhs = (TaskDependenciesKey) obj;
        // Comparing all four values means the same child under two different parents gives two
        // distinct keys.
        return new EqualsBuilder().append(this.childName, rhs.childName).append(this.childTypeName, rhs.childTypeName)
                .append(this.parentName, rhs.parentName).append(this.parentTypeName, rhs.parentTypeName).isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).append(childName).append(childTypeName).append(parentName).append(parentTypeName)
                .toHashCode();
    }
}
