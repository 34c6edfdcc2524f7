/*
 * Mutable key of an account name plus a tag name, with equals and hashCode defined over exactly
 * those two fields so it can index hash collections. Both fields are mutable and hashed, so
 * populate them before storing the key.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AccountTagKey  extends BaseKey
{
    private String tagName_;
    private String accountName_;
    
    /**
     * Leaves both names null; callers fill them through the setters.
     */
    public AccountTagKey()
    {
    }
    
    public String getAccountName()
    {
        return accountName_;
    }
    
    public void setAccountName(String accountName)
    {
        accountName_ = accountName;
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
        AccountTagKey rhs = (AccountTagKey) obj;
        return new EqualsBuilder()
            .append(this.accountName_, rhs.accountName_)
            .append(this.tagName_, rhs.tagName_)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(accountName_).
            append(tagName_).
            toHashCode();
    }
}
