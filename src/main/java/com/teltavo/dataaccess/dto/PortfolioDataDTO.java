/*
 * Holds one portfolio's data: name, description, type name, reference value type name, a date, and
 * a reference size value with its currency. Every setter stores its argument directly, so unlike
 * the results DTO this class keeps NaN values as they are.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

public class PortfolioDataDTO extends BaseDTO
{
    private String portfolioName_;
    private String portfolioDescription_;
    /**
     * Type and reference value type are held by name, not by id.
     */
    private String portfolioTypeName_;
    private String portfolioRefValueTypeName_;
    /**
     * A Joda LocalDate with no time or zone.
     */
    private LocalDate portfolioDate_;
    /**
     * The size value and its currency are separate fields. Nothing checks that a currency is set
     * whenever a value is, or the reverse.
     */
    private Double portfolioRefSizeValue_;
    private String portfolioRefSizeCurrency_;

    public String getPortfolioName() 
    {
        return portfolioName_;
    }

    public void setPortfolioName(String portfolioName)
    {
        portfolioName_ = portfolioName;
    }

    public String getPortfolioDescription() 
    {
        return portfolioDescription_;
    }

    public void setPortfolioDescription(String portfolioDescription) 
    {
        portfolioDescription_ = portfolioDescription;
    }

    public String getPortfolioTypeName() 
    {
        return portfolioTypeName_;
    }

    public void setPortfolioTypeName(String portfolioTypeName) 
    {
        portfolioTypeName_ = portfolioTypeName;
    }

    public void setPortfolioRefValueTypeName(String portfolioRefValueTypeName) 
    {
        portfolioRefValueTypeName_ = portfolioRefValueTypeName;
    }

    public String getPortfolioRefValueTypeName() 
    {
        return portfolioRefValueTypeName_;
    }

    public LocalDate getPortfolioDate() 
    {
        return portfolioDate_;
    }

    public void setPortfolioDate(LocalDate portfolioDate) 
    {
        portfolioDate_ = portfolioDate;
    }

    public Double getPortfolioRefSizeValue() 
    {
        return portfolioRefSizeValue_;
    }

    /**
     * Unlike the setters in the results DTO, this one does not pass through Utils.toNullIfNaN, so
     * Double.NaN is stored and returned as NaN.
     */
    public void setPortfolioRefSizeValue(Double referenceSizeValue) 
    {
        portfolioRefSizeValue_ = referenceSizeValue;
    }

    /**
     * Any string is accepted; there is no check against a currency list.
     */
    public void setPortfolioRefSizeCurrency(String portfolioRefSizeCurrency) 
    {
        portfolioRefSizeCurrency_ = portfolioRefSizeCurrency;
    }

    public String getPortfolioRefSizeCurrency() 
    {
        return portfolioRefSizeCurrency_;
    }
    
}
