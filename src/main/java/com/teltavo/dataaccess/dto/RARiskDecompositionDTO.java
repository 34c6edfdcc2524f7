/*
 * Carries one entry of a risk decomposition. Its place in the tree comes from the ten level names
 * inherited from ReportTenLevelsDTO, and this class adds a report data id and nine Double figures.
 * Each Double setter runs its argument through Utils.toNullIfNaN and stores the result, while
 * setReportDataId stores its argument as given. No figure is derived from another here, so any mix
 * of set and unset values is accepted.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Risk analysis report: one entry of the risk decomposition tree, placed by its levels.
 */
public class RARiskDecompositionDTO extends ReportTenLevelsDTO {

	/**
	 * This is the only id declared here; which tree entry the row describes is given by the
	 * inherited level1 to level10 strings.
	 */
	private Integer reportDataId;
	private Double factorVolatility;
	private Double netExposure;
	private Double activeExposure;
	/**
	 * factorMctr and factorMcar are stored like the other measures. No relation between them and
	 * the exposures is computed or checked in this class.
	 */
	private Double factorMctr;
	private Double factorMcar;
	private Double riskDecompStdDev;
	private Double riskDecompPctVariance;
	private Double riskDecompCovDistConVar;
	private Double riskDecompCovDistPctVar;

	public Integer getReportDataId() {
		return reportDataId;
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public Double getFactorVolatility() {
		return factorVolatility;
	}

	public void setFactorVolatility(Double factorVolatility) {
		// Every setter from here down stores what Utils.toNullIfNaN returns for its argument.
		this.factorVolatility = Utils.toNullIfNaN(factorVolatility);
	}

	public Double getNetExposure() {
		return netExposure;
	}

	public void setNetExposure(Double netExposure) {
		this.netExposure = Utils.toNullIfNaN(netExposure);
	}

	public Double getActiveExposure() {
		return activeExposure;
	}

	public void setActiveExposure(Double activeExposure) {
		this.activeExposure = Utils.toNullIfNaN(activeExposure);
	}

	public Double getFactorMctr() {
		return factorMctr;
	}

	public void setFactorMctr(Double factorMctr) {
		this.factorMctr = Utils.toNullIfNaN(factorMctr);
	}

	public Double getFactorMcar() {
		return factorMcar;
	}

	public void setFactorMcar(Double factorMcar) {
		this.factorMcar = Utils.toNullIfNaN(factorMcar);
	}

	public Double getRiskDecompStdDev() {
		return riskDecompStdDev;
	}

	public void setRiskDecompStdDev(Double riskDecompStdDev) {
		this.riskDecompStdDev = Utils.toNullIfNaN(riskDecompStdDev);
	}

	public Double getRiskDecompPctVariance() {
		return riskDecompPctVariance;
	}

	public void setRiskDecompPctVariance(Double riskDecompPctVariance) {
		this.riskDecompPctVariance = Utils.toNullIfNaN(riskDecompPctVariance);
	}

	public Double getRiskDecompCovDistConVar() {
		return riskDecompCovDistConVar;
	}

	public void setRiskDecompCovDistConVar(Double riskDecompCovDistConVar) {
		this.riskDecompCovDistConVar = Utils.toNullIfNaN(riskDecompCovDistConVar);
	}

	public Double getRiskDecompCovDistPctVar() {
		return riskDecompCovDistPctVar;
	}

	public void setRiskDecompCovDistPctVar(Double riskDecompCovDistPctVar) {
		this.riskDecompCovDistPctVar = Utils.toNullIfNaN(riskDecompCovDistPctVar);
	}
}
