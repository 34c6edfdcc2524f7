/*
 * Mutable key of a strategy name and an objective name, compared and hashed on both so it can
 * index hash collections. Fill both fields first, because changing one while the key is stored
 * alters its hash.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ObjectiveKey extends BaseKey
{

    private String strategyName;
    
    private String objectiveName;

    public String getStrategyName()
    {
        return strategyName;
    }

    public void setStrategyName(String strategyName)
    {
        this.strategyName = strategyName;
    }

    public String getObjectiveName()
    {
        return objectiveName;
    }

    /**
     * The argument is stored as the objective name.
     */
    public void setObjectiveName(String objectiveId)
    {
        this.objectiveName = objectiveId;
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
        // Fields are read through the getters; two null values count as equal, and a null against
        // a non-null value does not.
        ObjectiveKey rhs = (ObjectiveKey) obj;
        return new EqualsBuilder()
            .append(this.getStrategyName(), rhs.getStrategyName())
            .append(this.getObjectiveName(), rhs.getObjectiveName())
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(getStrategyName()).
            append(getObjectiveName()).
            toHashCode();
    }
    
}
