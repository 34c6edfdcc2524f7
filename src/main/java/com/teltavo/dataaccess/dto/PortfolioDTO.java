/*
 * Holds a portfolio's id, its type name and description, its reference value type name and
 * description, and a holdings column display name, adding these fields to those of
 * BaseNameDescDTO. Each accessor reads or writes one underscore-suffixed field directly, with no
 * checks or conversion.
 */
package com.teltavo.dataaccess.dto;

public class PortfolioDTO extends BaseNameDescDTO
{        
    /**
     * Null until setPortfolioId is called.
     */
    private Integer portfolioId_;
    /**
     * Type name and description are independent strings; nothing keeps them matched to the same
     * type.
     */
    private String portfolioTypeName_;
    private String portfolioTypeDescription_;
    private String portfolioRefValueTypeName_;
    /**
     * The field is named with "RefVal", while its accessors use "RefValueTypeDescription".
     * Property-based mapping sees the accessor name, not the field name.
     */
    private String portfolioRefValTypeDescription_;
    private String holdingsColumnDisplayName_;
    
    public Integer getPortfolioId() 
    {
        return portfolioId_;
    }
    public void setPortfolioId(Integer id) 
    {
        portfolioId_ = id;
    }
    public String getPortfolioTypeName() 
    {
        return portfolioTypeName_;
    }
    public void setPortfolioTypeName(String portfolioTypeName) 
    {
        portfolioTypeName_ = portfolioTypeName;
    }
    public String getPortfolioTypeDescription() 
    {
        return portfolioTypeDescription_;
    }
    public void setPortfolioTypeDescription(String description)
    {
        portfolioTypeDescription_ = description;
    }
    public void setPortfolioRefValueTypeName(String refenceValueTypeName)
    {
        portfolioRefValueTypeName_ = refenceValueTypeName; 
    }

    public String getPortfolioRefValueTypeName()
    {
        return portfolioRefValueTypeName_;
    }

	/**
	 * Stores the argument as given, null included.
	 */
	public void setPortfolioRefValueTypeDescription(
			String refValueTypeDescription) {
		this.portfolioRefValTypeDescription_ = refValueTypeDescription;
	}

	public String getPortfolioRefValueTypeDescription() {
		return portfolioRefValTypeDescription_;
	}
	 /**
	  * A display string for the holdings column, stored and returned unchanged.
	  */
	 public String getHoldingsColumnDisplayName() {
			return holdingsColumnDisplayName_;
	}
	 public void setHoldingsColumnDisplayName(String holdingsColumnDisplayName) {
			this.holdingsColumnDisplayName_ = holdingsColumnDisplayName;
	}
	 
}
