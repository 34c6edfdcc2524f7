/*
 * Holds one per-period row of factor statistics on top of the fields inherited from
 * ReportTenLevelsDTO: contribution, cumulative contribution, risk and exposure, keyed by a report
 * data id and a Joda LocalDate. Each of the four Double setters stores the result of
 * Utils.toNullIfNaN rather than the raw argument, while the id and the date are stored as given.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

import org.joda.time.LocalDate;

public class PAFactorStatsFactorDTO extends ReportTenLevelsDTO {
	
	private Integer reportDataId;
	/**
	 * Joda LocalDate is immutable, so keeping the caller's reference needs no defensive copy.
	 */
	private LocalDate periodDate;
	private Double contribution;
	private Double cumContribution;
	private Double risk;
	private Double exposure;
	
	public Integer getReportDataId() {
		return reportDataId;
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public LocalDate getPeriodDate() {
		return periodDate;
	}

	public void setPeriodDate(LocalDate periodDate) {
		this.periodDate = periodDate;
	}

	public Double getContribution() {
		return contribution;
	}

	public void setContribution(Double contribution) {
		this.contribution = Utils.toNullIfNaN(contribution);
	}

	public Double getCumContribution() {
		return cumContribution;
	}

	public void setCumContribution(Double cumContribution) {
		this.cumContribution = Utils.toNullIfNaN(cumContribution);
	}

	public Double getRisk() {
		return risk;
	}

	public void setRisk(Double risk) {
		this.risk = Utils.toNullIfNaN(risk); 
	}

	public Double getExposure() {
		return exposure;
	}

	public void setExposure(Double exposure) {
		this.exposure = Utils.toNullIfNaN(exposure);
	}
}
