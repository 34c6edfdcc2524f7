package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of portfolio (id or name) and date. All are mutable and feed hashCode, so set them before
 * storing the key in a hash collection.
 */
public class PortfolioDataKey  extends BaseKey
{
    private Integer portfolioId;
    private String portfolioName;
    private LocalDate portfolioDate;
    
    
    public Integer getPortfolioId()
    {
        return portfolioId;
    }
    
    public void setPortfolioId(Integer portfolioId)
    {
        this.portfolioId = portfolioId;
    }
    
    public String getPortfolioName()
    {
        return portfolioName;
    }
    
    public void setPortfolioName(String portfolioName)
    {
        this.portfolioName = portfolioName;
    }
    
    public LocalDate getPortfolioDate()
    {
        return portfolioDate;
    }
    
    public void setPortfolioDate(LocalDate date)
    {
        portfolioDate = date;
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
        // Exact class match, so subclasses are never equal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        PortfolioDataKey rhs = (PortfolioDataKey) obj;
        // LocalDate equality compares the calendar date. A null id or date matches only null.
        return new EqualsBuilder()
            .append(this.portfolioId, rhs.portfolioId)
            .append(this.portfolioName, rhs.portfolioName)
            .append(this.portfolioDate, rhs.portfolioDate)
            .isEquals();
    }
    
    /**
     * Same fields as equals. With both null the hash is 17*37*37 = 23273.
     */
    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(portfolioId).
            append(portfolioName).
            append(portfolioDate).
            toHashCode();
    }
}
