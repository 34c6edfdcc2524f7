/*
 * Carries one row of figures for a factor type in a period. Integer ids name the period, the
 * report data and the factor type, and four Double measures hold the factor return, the risk and
 * their active forms. The four Double setters store the result of Utils.toNullIfNaN, while the id
 * setters keep their arguments unchanged.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Risk analysis report: the figures of one factor type in one period of the time series.
 */
public class RAFactorTypeTimeSeriesDTO extends BaseDTO {

	private Integer periodId;
	private Integer reportDataId;
	/**
	 * This is a factor type id, not a factor id, so each row belongs to a group of factors rather
	 * than to a single factor.
	 */
	private Integer factorTypeId;
	private Double factorReturn;
	private Double activeFactorReturn;
	private Double risk;
	private Double activeRisk;

	public Integer getPeriodId() {
		return periodId;
	}

	public void setPeriodId(Integer periodId) {
		this.periodId = periodId;
	}

	public Integer getReportDataId() {
		return reportDataId;
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public Integer getFactorTypeId() {
		return factorTypeId;
	}

	public void setFactorTypeId(Integer factorTypeId) {
		this.factorTypeId = factorTypeId;
	}

	public Double getFactorReturn() {
		return factorReturn;
	}

	public void setFactorReturn(Double factorReturn) {
		// A later getFactorReturn reflects that call's result rather than the raw argument.
		this.factorReturn = Utils.toNullIfNaN(factorReturn);
	}

	public Double getActiveFactorReturn() {
		return activeFactorReturn;
	}

	public void setActiveFactorReturn(Double activeFactorReturn) {
		this.activeFactorReturn = Utils.toNullIfNaN(activeFactorReturn);
	}

	public Double getRisk() {
		return risk;
	}

	public void setRisk(Double risk) {
		this.risk = Utils.toNullIfNaN(risk);
	}

	public Double getActiveRisk() {
		return activeRisk;
	}

	public void setActiveRisk(Double activeRisk) {
		this.activeRisk = Utils.toNullIfNaN(activeRisk);
	}
}
