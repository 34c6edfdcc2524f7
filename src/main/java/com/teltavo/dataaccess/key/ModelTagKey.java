/*
 * Mutable key of a model name plus a tag name, with equals and hashCode over exactly those two
 * fields so it can index hash maps. Both fields are hashed, so set them before the key is stored.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ModelTagKey  extends BaseKey
{
    private String tagName_;
    private String modelName_;
    
    /**
     * Leaves both names null; callers fill them through the setters.
     */
    public ModelTagKey()
    {
    }
    
    public String getModelName()
    {
        return modelName_;
    }
    
    public void setModelName(String modelName)
    {
        modelName_ = modelName;
    }
    
    public String getTagName()
    {
        return tagName_;
    }
    
    public void setTagName(String tagName)
    {
        tagName_ = tagName;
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
        ModelTagKey rhs = (ModelTagKey) obj;
        // Null-safe: two null names are equal, and a null paired with a non-null name is not.
        return new EqualsBuilder()
            .append(this.modelName_, rhs.modelName_)
            .append(this.tagName_, rhs.tagName_)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(modelName_).
            append(tagName_).
            toHashCode();
    }
}
