/*
 * Adds a numeric portfolio-type id to the name and description inherited from BaseNameDescDTO.
 */
package com.teltavo.dataaccess.dto;

public class PortfolioTypeDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;
	
	private Integer portfolioTypeId_;

	public Integer getPortfolioTypeId() {
		return portfolioTypeId_;
	}

	public void setPortfolioTypeId(Integer portfolioTypeId) {
		this.portfolioTypeId_ = portfolioTypeId;
	}	
	
}
