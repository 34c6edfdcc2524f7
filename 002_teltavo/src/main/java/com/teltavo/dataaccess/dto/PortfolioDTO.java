/*
 * Holds one portfolio's id, the names and descriptions of its type and reference-value type, and
 * the name of the user who last changed it, on top of the holdings-column state inherited from
 * PortfolioBaseAuthotizationDTO. The last-modified user is kept as a string name to satisfy
 * IEntityGenerationalDTO. The cache key comes from the inherited getName rather than from the id.
 */
package com.teltavo.dataaccess.dto;

public class PortfolioDTO extends PortfolioBaseAuthotizationDTO implements IEntityGenerationalDTO {

	private static final long serialVersionUID = 1L;
	
	private Integer portfolioId_;
	private String portfolioTypeName_;	
	private String portfolioTypeDescription_;
	private String portfolioRefValueTypeName_;	
	private String portfolioRefValTypeDescription_;	
	private String lastModifiedByUsername;
	
	public Integer getPortfolioId(){
		return portfolioId_;
	}

	public void setPortfolioId(Integer portfolioId){
		this.portfolioId_ = portfolioId;
	}
	
	public String getPortfolioTypeName() {
		return portfolioTypeName_;
	}

	public void setPortfolioTypeName(String portfolioTypeName) {
		this.portfolioTypeName_ = portfolioTypeName;
	}

	public String getPortfolioTypeDescription() {
		return portfolioTypeDescription_;
	}

	public void setPortfolioTypeDescription(String portfolioTypeDescription) {
		this.portfolioTypeDescription_ = portfolioTypeDescription;
	}
	
	public void setPortfolioRefValueTypeName(String portfolioRefValueTypeName) {
		this.portfolioRefValueTypeName_ = portfolioRefValueTypeName;
	}

	public String getPortfolioRefValueTypeName() {
		return portfolioRefValueTypeName_;
	}

	public void setPortfolioRefValueTypeDescription(String portfolioRefValTypeDescription) {
		this.portfolioRefValTypeDescription_ = portfolioRefValTypeDescription;
	}
	
	public String getPortfolioRefValueTypeDescription() {
		return portfolioRefValTypeDescription_;
	}
	
	@Override
	public String getLastModifiedByUser() {
		return lastModifiedByUsername;
	}

	@Override
	public void setLastModifiedByUser(String username) {
		lastModifiedByUsername = username;
	}
	
	/**
	 * Keys the cache on the inherited name, so two instances with the same name but different
	 * portfolioId values produce the same key, and a change of name changes the key.
	 */
	@Override
	public String getCacheKey(){
		return getName();
	}

}
