/*
 * Adds a portfolio type id to the fields of BaseNameDescDTO; the id is null until set.
 */
package com.teltavo.dataaccess.dto;

public class PortfolioTypeDTO extends BaseNameDescDTO
{  
    private Integer portfolioTypeId_;

    public Integer getPortfolioTypeId() 
    {
        return portfolioTypeId_;
    }

    public void setPortfolioTypeId(Integer id) 
    {
        portfolioTypeId_ = id;
    }    
}
