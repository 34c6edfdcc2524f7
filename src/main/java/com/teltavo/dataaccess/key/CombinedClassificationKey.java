/*
 * Mutable key of a classification name and a position id, with equality and hashing over exactly
 * those two fields so it works in hash collections. Fill both fields before storing the key, since
 * either one changing afterwards changes its hash.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CombinedClassificationKey extends BaseKey
{
    private String classificationName_;
    private Integer positionId_;
    
    public String getClassificationName()
    {
        return classificationName_;
    }
    public void setClassificationName(String classificationName)
    {
        this.classificationName_ = classificationName;
    }
    public Integer getPositionId()
    {
        return positionId_;
    }
    public void setPositionId(Integer positionId)
    {
        positionId_ = positionId;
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
        // Requires an exact class match, so a subclass with the same values is never equal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        CombinedClassificationKey rhs = (CombinedClassificationKey) obj;
        return new EqualsBuilder()
            .append(this.classificationName_, rhs.classificationName_)
            .append(this.positionId_, rhs.positionId_)
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(classificationName_).
            append(positionId_).
            toHashCode();
    }

}
