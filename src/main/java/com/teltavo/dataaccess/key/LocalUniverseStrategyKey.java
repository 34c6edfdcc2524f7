/*
 * Mutable key of a strategy name and an element position, compared and hashed on those two values
 * so it can index hash collections. Set both through the setters before storing the key, since
 * either change afterwards alters its hash.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LocalUniverseStrategyKey extends BaseKey
{
    private String strategyName_;
    /**
     * This is a primitive int that defaults to 0 when never set, so an unset position is
     * indistinguishable from position 0.
     */
    private int elementPosition_;
    
    /**
     * Leaves the name null and the position 0 until the setters run.
     */
    public LocalUniverseStrategyKey()
    {
        
    }
    
    public String getStrategyName()
    {
        return strategyName_;
    }
    public void setStrategyName(String strategyName)
    {
        this.strategyName_ = strategyName;
    }
    public int getElementPosition()
    {
        return elementPosition_;
    }
    public void setElementPosition(int elementPosition)
    {
        this.elementPosition_ = elementPosition;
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
        LocalUniverseStrategyKey rhs = (LocalUniverseStrategyKey) obj;
        return new EqualsBuilder()
            .append(this.getStrategyName(), rhs.getStrategyName())
            .append(this.getElementPosition(), rhs.getElementPosition())
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(getStrategyName()).
            append(getElementPosition()).
            toHashCode();
    }

}
