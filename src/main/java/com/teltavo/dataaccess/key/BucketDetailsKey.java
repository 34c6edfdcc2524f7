/*
 * Mutable key of a classification name and a bucket position id, compared and hashed on exactly
 * those two fields so it can index hash collections. Set both before insertion, because changing
 * either after storing moves the key's hash and leaves the entry unfindable.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BucketDetailsKey extends BaseKey
{
    private String classificationName_;
    private Integer bucketPositionId_;
    
    public String getClassificationName()
    {
        return classificationName_;
    }
    public void setClassificationName(String classificationName)
    {
        this.classificationName_ = classificationName;
    }
    public Integer getBucketPositionId()
    {
        return bucketPositionId_;
    }
    public void setBucketPositionId(Integer bucketPositionId)
    {
        bucketPositionId_ = bucketPositionId;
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
        // Requires an exact class match, so a subclass with identical fields is still unequal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        BucketDetailsKey rhs = (BucketDetailsKey) obj;
        // Integer ids compare with equals, not ==, so equal values outside the small Integer cache
        // still match.
        return new EqualsBuilder()
            .append(this.classificationName_, rhs.classificationName_)
            .append(this.bucketPositionId_, rhs.bucketPositionId_)
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(classificationName_).
            append(bucketPositionId_).
            toHashCode();
    }

}
