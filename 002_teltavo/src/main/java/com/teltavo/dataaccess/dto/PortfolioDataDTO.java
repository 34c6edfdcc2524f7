/*
 * Records a portfolio's reference size for one date: the size value, the id of its currency, and
 * the numeric id of the user who last changed it. As an IInstanceGenerationalDTO it exposes a
 * cache key made of the date and the portfolio id.
 */
package com.teltavo.dataaccess.dto;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 *
 * DTO class for Portfolio Data 
 *
 */
public class PortfolioDataDTO extends BaseDTO implements IInstanceGenerationalDTO{

	private static final long serialVersionUID = 1L;
	
	private Integer portfolioId;
	private LocalDate portfolioDate;
	private Double portfolioRefSizeValue;
	private Integer portfolioRefSizeCurrencyId;
	private Integer lastModifiedByUser;
	
	public Integer getPortfolioId() {
		return portfolioId;
	}

	public void setPortfolioId(Integer portfolioId) {
		this.portfolioId = portfolioId;
	}

	public Integer getPortfolioRefSizeCurrencyId() {
		return portfolioRefSizeCurrencyId;
	}

	public void setPortfolioRefSizeCurrencyId(Integer portfolioRefSizeCurrencyId) {
		this.portfolioRefSizeCurrencyId = portfolioRefSizeCurrencyId;
	}

	public LocalDate getPortfolioDate() {
		return portfolioDate;
	}

	public void setPortfolioDate(LocalDate portfolioDate) {
		this.portfolioDate = portfolioDate;
	}
	
	public Double getPortfolioRefSizeValue() {
		return portfolioRefSizeValue;
	}

	public void setPortfolioRefSizeValue(Double referenceSizeValue) {
		this.portfolioRefSizeValue = referenceSizeValue;
	}
	
	@Override
	public Integer getLastModifiedByUser() {
		return lastModifiedByUser;
	}

	@Override
	public void setLastModifiedByUser(Integer user) {
		lastModifiedByUser = user;
	}

	/**
	 * Builds a new Pair with the date first and the portfolio id second. The size value and
	 * currency are not part of it, so two records for the same portfolio on the same date share a
	 * key even if their sizes differ.
	 */
	@Override
	public Pair<LocalDate, Integer> getCacheKey() {
		return Pair.of(getPortfolioDate(), getPortfolioId());
	}
	
}
