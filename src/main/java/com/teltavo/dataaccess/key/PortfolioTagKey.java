/*
 * Mutable key of a portfolio name plus a tag name, with equals and hashCode over exactly those two
 * fields so it can index hash maps. Both fields are hashed, so populate them before the key is
 * stored.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PortfolioTagKey  extends BaseKey
{
    private String tagName_;
    private String portfolioName_;
    
    /**
     * Leaves both names null; callers fill them through the setters.
     */
    public PortfolioTagKey()
    {
    }
    
    public String getPortfolioName()
    {
        return portfolioName_;
    }
    
    public void setPortfolioName(String portfolioName)
    {
        portfolioName_ = portfolioName;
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
        PortfolioTagKey rhs = (PortfolioTagKey) obj;
        // Null-safe: two null names are equal, and a null paired with a non-null name is not.
        return new EqualsBuilder()
            .append(this.portfolioName_, rhs.portfolioName_)
            .append(this.tagName_, rhs.tagName_)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(portfolioName_).
            append(tagName_).
            toHashCode();
    }
}
