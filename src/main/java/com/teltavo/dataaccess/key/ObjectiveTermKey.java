/*
 * Mutable key of a strategy name and an objective term name, compared and hashed on both so it can
 * index hash collections. Set both before insertion, since either change afterwards alters the
 * hash.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ObjectiveTermKey extends BaseKey
{

    private String strategyName;
    
    private String objectiveTermName;

    public String getStrategyName()
    {
        return strategyName;
    }

    public void setStrategyName(String strategyName)
    {
        this.strategyName = strategyName;
    }

    public String getObjectiveTermName()
    {
        return objectiveTermName;
    }

    /**
     * The argument is stored as the objective term name.
     */
    public void setObjectiveTermName(String objectiveId)
    {
        this.objectiveTermName= objectiveId;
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
        ObjectiveTermKey rhs = (ObjectiveTermKey) obj;
        // Null-safe on both fields: null matches only null.
        return new EqualsBuilder()
            .append(this.getStrategyName(), rhs.getStrategyName())
            .append(this.getObjectiveTermName(), rhs.getObjectiveTermName())
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(getStrategyName()).
            append(getObjectiveTermName()).
            toHashCode();
    }
    
}
