/*
 * Holds performance attribution results for one asset: identifiers and classification, return,
 * average weights, contributions split by market, stock selection, style and industry, hit rate
 * and periods held. Every Double setter passes its argument through Utils.toNullIfNaN before
 * storing, while String and Integer setters store as given; getters return fields unchanged. It
 * does not extend BaseDTO and has no key method.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 *  Represents performance attribution results for a specific set of assets 
 *  for a specific date range and factor.
 */
public class PAAssetContributionFactorDTO {
	
	// Asset Identification
	private Integer reportDataId;
	/**
	 * Kept as a string and never parsed here; reportDataId above is the only Integer identifier.
	 */
	private String teltavoId;
	private String assetSymbol;
	private String name;
	private String industry;
	private String sector;
	/**
	 * Only the setter filters through Utils.toNullIfNaN, so assigning the field directly inside
	 * this class would skip that step.
	 */
	private Double totalReturn;
	
	// Asset Weights
	private Double avgPortfolioWeight;
	private Double avgBenchmarkWeight;
	/**
	 * All three average weights are stored independently; nothing here derives active weight from
	 * portfolio and benchmark weight, so callers supply each value.
	 */
	private Double avgActiveWeight;
	
	// Factor Contribution
	private Double totalContrib;
	private Double activeContrib;
	private Double marketContrib;
	private Double stockSelectionContrib;
	private Double styleContrib;
	/**
	 * Six contribution figures stored side by side; no setter checks that the parts add up to
	 * totalContrib or activeContrib.
	 */
	private Double industryContrib;

	// Additional information
	private Double hitRate;
	/**
	 * An Integer, so it is stored without the NaN filter the Double setters apply.
	 */
	private Integer numPeriodInPortfolio;
	
	
	public Double getActiveContrib() {
		return activeContrib;
	}

	public String getAssetSymbol() {
		return assetSymbol;
	}

	public Double getAvgActiveWeight() {
		return avgActiveWeight;
	}

	public Double getAvgBenchmarkWeight() {
		return avgBenchmarkWeight;
	}

	public Double getAvgPortfolioWeight() {
		return avgPortfolioWeight;
	}

	public String getTeltavoId() {
		return teltavoId;
	}

	public Double getHitRate() {
		return hitRate;
	}

	public String getIndustry() {
		return industry;
	}

	public Double getIndustryContrib() {
		return industryContrib;
	}

	public String getName() {
		return name;
	}

	public Integer getNumPeriodInPortfolio() {
		return numPeriodInPortfolio;
	}

	public Integer getReportDataId() {
		return reportDataId;
	}

	public String getSector() {
		return sector;
	}

	public Double getStockSelectionContrib() {
		return stockSelectionContrib;
	}

	public Double getStyleContrib() {
		return styleContrib;
	}

	public Double getTotalContrib() {
		return totalContrib;
	}

	public Double getTotalReturn() {
		return totalReturn;
	}
	
	public void setActiveContrib(Double activeContrib) {
		// Same pattern as each Double setter: the argument goes through Utils.toNullIfNaN and its
		// result is what getActiveContrib later returns.
		this.activeContrib = Utils.toNullIfNaN(activeContrib);
	}

	public void setAssetSymbol(String assetSymbol) {
		this.assetSymbol = assetSymbol;
	}

	public void setAvgActiveWeight(Double avgActiveWeight) {
		this.avgActiveWeight = Utils.toNullIfNaN(avgActiveWeight);
	}

	public void setAvgBenchmarkWeight(Double avgBenchmarkWeight) {
		this.avgBenchmarkWeight = Utils.toNullIfNaN(avgBenchmarkWeight);
	}

	public void setAvgPortfolioWeight(Double avgPortfolioWeight) {
		this.avgPortfolioWeight = Utils.toNullIfNaN(avgPortfolioWeight);
	}

	public void setTeltavoId(String teltavoId) {
		this.teltavoId = teltavoId;
	}

	public void setHitRate(Double hitRate) {
		this.hitRate = Utils.toNullIfNaN(hitRate);
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public void setIndustryContrib(Double industryContrib) {
		this.industryContrib = Utils.toNullIfNaN(industryContrib);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumPeriodInPortfolio(Integer numPeriodInPortfolio) {
		this.numPeriodInPortfolio = numPeriodInPortfolio;
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public void setStockSelectionContrib(Double stockSelectionContrib) {
		this.stockSelectionContrib = Utils.toNullIfNaN(stockSelectionContrib);
	}

	public void setStyleContrib(Double styleContrib) {
		this.styleContrib = Utils.toNullIfNaN(styleContrib);
	}

	public void setTotalContrib(Double totalContrib) {
		this.totalContrib = Utils.toNullIfNaN(totalContrib);
	}

	public void setTotalReturn(Double totalReturn) {
		this.totalReturn = Utils.toNullIfNaN(totalReturn);
	}

	public Double getMarketContrib() {
		return marketContrib;
	}

	public void setMarketContrib(Double marketContrib) {
		this.marketContrib = Utils.toNullIfNaN(marketContrib);
	}

}
