/*
 * Adds the id of a portfolio reference value type to the fields of BaseNameDescDTO; the id is null
 * until set.
 */
package com.teltavo.dataaccess.dto;

public class PortfolioRefValueTypeDTO extends BaseNameDescDTO
{  
    private Integer portfolioRefValueTypeId_;

    public Integer getPortfolioRefValueTypeId() 
    {
        return portfolioRefValueTypeId_;
    }

    public void setPortfolioRefValueTypeId(Integer id) 
    {
        portfolioRefValueTypeId_ = id;
    }
}
