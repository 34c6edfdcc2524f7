/*
 * Names a constraint within a strategy by two strings. Unlike the constructor-built keys, it
 * starts empty and is filled through setters. equals and hashCode read the fields at call time, so
 * the key only identifies a constraint once both names are set.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Key of a constraint within a strategy: constraint name and strategy name. Filled through its
 * setters.
 */
public class ConstraintStrategyKey extends BaseKey
{
    private String constraintName;
    private String strategyName;
    
    /**
     * Leaves both names null, and two keys still in that state are equal to each other.
     */
    public ConstraintStrategyKey()
    {
    }
    
    public String getConstraintName()
    {
        return constraintName;
    }
    
    /**
     * Changing a name after the key is stored in a HashMap or HashSet changes its hash, and the
     * entry can then no longer be found by this key.
     */
    public void setConstraintName(String constraintName)
    {
        this.constraintName = constraintName;
    }
    
    public String getStrategyName()
    {
        return strategyName;
    }
    
    public void setStrategyName(String strategyName)
    {
        this.strategyName = strategyName;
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
        // Both names are compared with null-safe equals.
        ConstraintStrategyKey rhs = (ConstraintStrategyKey) obj;
        return new EqualsBuilder()
            .append(this.constraintName, rhs.constraintName)
            .append(this.strategyName, rhs.strategyName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(constraintName).
            append(strategyName).
            toHashCode();
    }
}
