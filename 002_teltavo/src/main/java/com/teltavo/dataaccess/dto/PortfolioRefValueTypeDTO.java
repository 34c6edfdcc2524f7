/*
 * Adds a numeric id for a portfolio reference-value type to the name and description held by
 * BaseNameDescDTO.
 */
package com.teltavo.dataaccess.dto;

public class PortfolioRefValueTypeDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;
	
	private Integer portfolioRefValueTypeId_;

	public Integer getPortfolioRefValueTypeId() {
		return portfolioRefValueTypeId_;
	}

	public void setPortfolioRefValueTypeId(Integer portfolioRefValueTypeId) {
		this.portfolioRefValueTypeId_ = portfolioRefValueTypeId;
	}	
	
}
