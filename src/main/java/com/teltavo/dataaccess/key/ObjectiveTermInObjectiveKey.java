/*
 * Mutable three-part key of strategy name, objective name and objective term name, so the same
 * term under different objectives or strategies gives distinct keys. Equality and hashing cover
 * all three fields. Set them before storing the key in a hash collection.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ObjectiveTermInObjectiveKey extends BaseKey
{

    private String strategyName;
    
    private String objectiveName;
    
    private String objectiveTermName;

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

    public void setObjectiveName(String objectiveName)
    {
        this.objectiveName = objectiveName;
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
        ObjectiveTermInObjectiveKey rhs = (ObjectiveTermInObjectiveKey) obj;
        // Compares objective, term, then strategy. The order differs from the field declarations
        // but matches hashCode, which is what keeps the two consistent.
        return new EqualsBuilder()
            .append(this.getObjectiveName(), rhs.getObjectiveName())
            .append(this.getObjectiveTermName(), rhs.getObjectiveTermName())
            .append(this.getStrategyName(), rhs.getStrategyName())
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(getObjectiveName()).
            append(getObjectiveTermName()).
            append(getStrategyName()).
            toHashCode();
    }
    
}
