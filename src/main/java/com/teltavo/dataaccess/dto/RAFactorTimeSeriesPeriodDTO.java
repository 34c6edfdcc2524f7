/*
 * Carries one row of factor figures for a period. Three Integer ids name the period, the report
 * data and the factor, and six Double measures come in plain and active pairs. Each Double setter
 * passes its argument through Utils.toNullIfNaN and stores the result. The id setters store their
 * arguments unchanged, so the getters return the helper's output for measures and the raw values
 * for ids.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Risk analysis report: the figures of one factor in one period of the time series.
 */
public class RAFactorTimeSeriesPeriodDTO extends BaseDTO {

	/**
	 * The three ids together place the row, and none of them is checked here, so any may be null.
	 */
	private Integer periodId;
	private Integer reportDataId;
	private Integer factorId;
	private Double exposure;
	private Double activeExposure;
	private Double risk;
	private Double activeRisk;
	private Double percentOfVariance;
	private Double activePercentOfVariance;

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

	public Integer getFactorId() {
		return factorId;
	}

	public void setFactorId(Integer factorId) {
		this.factorId = factorId;
	}

	public Double getExposure() {
		return exposure;
	}

	public void setExposure(Double exposure) {
		// Every measure setter in this class follows this pattern: the field keeps the helper's
		// result, not the argument.
		this.exposure = Utils.toNullIfNaN(exposure);
	}

	public Double getActiveExposure() {
		return activeExposure;
	}

	public void setActiveExposure(Double activeExposure) {
		this.activeExposure = Utils.toNullIfNaN(activeExposure);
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

	public Double getPercentOfVariance() {
		return percentOfVariance;
	}

	public void setPercentOfVariance(Double percentOfVariance) {
		// No range is enforced on the percentage figures; whatever the helper returns is stored.
		this.percentOfVariance = Utils.toNullIfNaN(percentOfVariance);
	}

	public Double getActivePercentOfVariance() {
		return activePercentOfVariance;
	}

	public void setActivePercentOfVariance(Double activePercentOfVariance) {
		this.activePercentOfVariance = Utils.toNullIfNaN(activePercentOfVariance);
	}
}
