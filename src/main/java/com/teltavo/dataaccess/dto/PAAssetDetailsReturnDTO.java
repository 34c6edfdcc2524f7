/*
 * Holds one asset's details within a classification node for attribution: identifiers, a changed
 * flag, total return, portfolio, benchmark and active weights with their contributions, selection
 * effect, hit rate, captured return, periods held and a top-or-bottom marker. It extends BaseDTO
 * but has no key method. Each Double setter passes its argument through Utils.toNullIfNaN before
 * storing; Integer, String, Boolean and Character setters store what they receive.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Return, weight and contribution details for a specific asset and its classification node.
 */
public class PAAssetDetailsReturnDTO extends BaseDTO {

	// Asset Identification
	private Integer reportDataId;
	private String teltavoId;
	private String assetSymbol;
	private String name;
	/**
	 * Plain string stored unchanged; nothing here ties it to a classification scheme or checks it
	 * against the asset.
	 */
	private String classificationNode;
	/**
	 * Boolean wrapper, so besides true and false it stays null until setChanged is called.
	 */
	private Boolean changed;
	private Double totalReturn;

	// Asset Weights
	private Double portfolioWeight;
	private Double portfolioContrib;
	private Double benchmarkWeight;
	private Double benchmarkContrib;
	private Double activeWeight;
	/**
	 * Weight and contribution are held per side; nothing computes active values from portfolio and
	 * benchmark, so each must be set.
	 */
	private Double activeContrib; 
	
	// Additional information
	private Double selectionEffect;
	private Double hitRate;
	private Double capturedReturn;
	private Integer numPeriodInPortfolio;
	/**
	 * Single Character with no validation; any char, or null, is accepted by the setter.
	 */
	private Character topOrBottomAsset;
	

	public Integer getReportDataId() {
		return reportDataId;
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public String getTeltavoId() {
		return teltavoId;
	}

	public void setTeltavoId(String teltavoId) {
		this.teltavoId = teltavoId;
	}

	public String getAssetSymbol() {
		return assetSymbol;
	}

	public void setAssetSymbol(String assetSymbol) {
		this.assetSymbol = assetSymbol;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassificationNode() {
		return classificationNode;
	}

	public void setClassificationNode(String classificationNode) {
		this.classificationNode = classificationNode;
	}
	
	public Boolean getChanged() {
		return changed;
	}

	public void setChanged(Boolean changed) {
		this.changed = changed;
	}

	public Double getTotalReturn() {
		return totalReturn;
	}

	public void setTotalReturn(Double totalReturn) {
		// Routing through Utils.toNullIfNaN here, rather than in the getter, means the stored
		// field already holds the filtered value.
		this.totalReturn = Utils.toNullIfNaN(totalReturn);
	}

	public Double getPortfolioWeight() {
		return portfolioWeight;
	}

	public void setPortfolioWeight(Double portfolioWeight) {
		this.portfolioWeight = Utils.toNullIfNaN(portfolioWeight);
	}
	
	public Double getPortfolioContrib() {
		return portfolioContrib;
	}
	
	public void setPortfolioContrib(Double portfolioContrib) {
		this.portfolioContrib = Utils.toNullIfNaN(portfolioContrib);
	}

	public Double getBenchmarkWeight() {
		return benchmarkWeight;
	}

	public void setBenchmarkWeight(Double benchmarkWeight) {
		this.benchmarkWeight = Utils.toNullIfNaN(benchmarkWeight);
	}
	
	public Double getBenchmarkContrib() {
		return benchmarkContrib;
	}

	public void setBenchmarkContrib(Double benchmarkContrib) {
		this.benchmarkContrib = Utils.toNullIfNaN(benchmarkContrib);
	}

	public Double getActiveWeight() {
		return activeWeight;
	}

	public void setActiveWeight(Double activeWeight) {
		this.activeWeight = Utils.toNullIfNaN(activeWeight);
	}
	
	public Double getActiveContrib() {
		return activeContrib;
	}

	public void setActiveContrib(Double activeContrib) {
		this.activeContrib = Utils.toNullIfNaN(activeContrib);
	}

	public Double getSelectionEffect() {
		return selectionEffect;
	}

	public void setSelectionEffect(Double selectionEffect) {
		this.selectionEffect = Utils.toNullIfNaN(selectionEffect);
	}

	public Double getHitRate() {
		return hitRate;
	}

	public void setHitRate(Double hitRate) {
		this.hitRate = Utils.toNullIfNaN(hitRate);
	}

	public Double getCapturedReturn() {
		return capturedReturn;
	}
	
	public void setCapturedReturn(Double capturedReturn) {
		this.capturedReturn = Utils.toNullIfNaN(capturedReturn);
	}
	
	public Integer getNumPeriodInPortfolio() {
		return numPeriodInPortfolio;
	}

	public void setNumPeriodInPortfolio(Integer numPeriodInPortfolio) {
		// Integer values skip the NaN filter because only the Double setters apply it.
		this.numPeriodInPortfolio = numPeriodInPortfolio;
	}

	public Character getTopOrBottomAsset() {
		return topOrBottomAsset;
	}

	public void setTopOrBottomAsset(Character topOrBottomAsset) {
		// Stored exactly as passed, with no range or allowed-value check.
		this.topOrBottomAsset = topOrBottomAsset;
	}
}
