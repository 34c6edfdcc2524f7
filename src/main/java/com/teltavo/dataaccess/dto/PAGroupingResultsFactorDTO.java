package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

public class PAGroupingResultsFactorDTO extends ReportTenLevelsDTO {
	
	/**
	 * Boxed fields, null until set. The plain numeric setters apply only Utils.toNullIfNaN.
	 */
	private Integer reportDataId;
	private Double contribution;
	private Double avgWtdExp;
	private Double hitRate;
	private Double informationRatio;
	private Double risk;
	private Double tStat;

	/**
	 * 
	 * Gets the reportDataId.
	 * 
	 * @return the reportDataId
	 */
	public Integer getReportDataId() {
		return reportDataId;
	}
	
	/**
	 * 
	 * Sets the reportDataId.
	 * 
	 * @param reportDataId the reportDataId to set
	 */
	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}
	
	public Double getContribution() {
		return contribution;
	}

	public void setContribution(Double contribution) {
		this.contribution = Utils.toNullIfNaN(contribution);
	}
	
	/**
	 * 
	 * Gets the avgWtdExp.
	 * 
	 * @return the avgWtdExp
	 */
	public Double getAvgWtdExp() {
		return avgWtdExp;
	}

	/**
	 * 
	 * Sets the avgWtdExp.
	 * 
	 * @param avgWtdExp the avgWtdExp to set
	 */
	public void setAvgWtdExp(Double avgWtdExp) {
		this.avgWtdExp = Utils.toNullIfNaN(avgWtdExp);
	}

	/**
	 * 
	 * Gets the hitRate.
	 * 
	 * @return the hitRate
	 */
	public Double getHitRate() {
		return hitRate;
	}

	/**
	 * 
	 * Sets the hitRate.
	 * 
	 * @param hitRate the hitRate to set
	 */
	public void setHitRate(Double hitRate) {
		this.hitRate = Utils.toNullIfNaN(hitRate);
	}

	/**
	 * 
	 * Gets the informationRatio.
	 * 
	 * @return the informationRatio
	 */
	public Double getInformationRatio() {
		return informationRatio;
	}
	
	/**
	 * 
	 * Sets the informationRatio.
	 * 
	 * @param informationRatio the informationRatio to set
	 */
	public void setInformationRatio(Double informationRatio) {
		// The NaN filter runs first, and its result is what Utils.toNullIfInfinite receives, so
		// that call must accept whatever toNullIfNaN returns. Only this field and tStat get both
		// filters.
		this.informationRatio = Utils.toNullIfInfinite(Utils.toNullIfNaN(informationRatio));
	}		
	
	/**
	 * 
	 * Gets the risk.
	 * 
	 * @return the risk
	 */
	public Double getRisk() {
		return risk;
	}
	
	/**
	 * 
	 * Sets the risk.
	 * 
	 * @param risk the risk to set
	 */
	public void setRisk(Double risk) {
		this.risk = Utils.toNullIfNaN(risk);
	}	
	
	/**
	 * 
	 * Gets the tStat.
	 * 
	 * @return the tStat
	 */
	public Double getTStat() {
		return tStat;
	}
	
	/**
	 * 
	 * Sets the tStat.
	 * 
	 * @param tStat the tStat to set
	 */
	public void setTStat(Double tStat) {
		this.tStat = Utils.toNullIfInfinite(Utils.toNullIfNaN(tStat));
	}		

}
