/*
 * Adds one string, the holdings column display name, to the state inherited from
 * BaseAuthorizationDTO; PortfolioDTO extends this class.
 */
package com.teltavo.dataaccess.dto;

public class PortfolioBaseAuthotizationDTO extends BaseAuthorizationDTO {

	private static final long serialVersionUID = -3452970902011071046L;
	private String holdingsColumnDisplayName_;

	public String getHoldingsColumnDisplayName() {
		return holdingsColumnDisplayName_;
	}

	public void setHoldingsColumnDisplayName(String holdingsColumnDisplayName) {
		this.holdingsColumnDisplayName_ = holdingsColumnDisplayName;
	}	
	
}
