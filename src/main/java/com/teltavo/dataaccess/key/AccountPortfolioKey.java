/*
 * Mutable key pairing an account name with a portfolio name, so it can index hash maps and sets.
 * Equals and hashCode both read exactly these two fields, so separately built keys with equal
 * names match. Both fields feed the hash, so set them before inserting the key; changing one
 * afterwards leaves the stored entry unreachable.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AccountPortfolioKey  extends BaseKey
{
    private String accountName_;
    private String portfolioName_;
    
    
    public String getAccountName()
    {
        return accountName_;
    }
    
    public void setAccountName(String accountName)
    {
        accountName_ = accountName;
    }
    
    public String getPortfolioName()
    {
        return portfolioName_;
    }
    
    public void setPortfolioName(String portfolioName)
    {
        portfolioName_ = portfolioName;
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
        AccountPortfolioKey rhs = (AccountPortfolioKey) obj;
        // The comparison is null-safe: two null names count as equal, while a null and a non-null
        // name do not.
        return new EqualsBuilder()
            .append(this.accountName_, rhs.accountName_)
            .append(this.portfolioName_, rhs.portfolioName_)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(accountName_).
            append(portfolioName_).
            toHashCode();
    }
}
