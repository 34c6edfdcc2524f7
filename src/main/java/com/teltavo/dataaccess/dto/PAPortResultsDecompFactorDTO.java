/*
 * Holds one factor-decomposition row of portfolio results on top of ReportTenLevelsDTO: a report
 * data id with decomposition return, risk, information ratio and t-statistic. Each Double setter
 * stores a Utils helper's result rather than the raw argument.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * PA Portfolio Results Summary factors decomposition data return row object
 *
 */

public class PAPortResultsDecompFactorDTO extends ReportTenLevelsDTO {
	
	private Integer reportDataId;
	private Double decompositionReturn;
	private Double risk;
	private Double informationRatio;
	private Double tStat;

	public Integer getReportDataId() {
		return reportDataId;
	}
	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}
	public Double getDecompositionReturn() {
		return decompositionReturn;
	}
	public void setDecompositionReturn(Double decompositionReturn) {
		this.decompositionReturn = Utils.toNullIfNaN(decompositionReturn);
	}
	public Double getRisk() {
		return risk;
	}
	public void setRisk(Double risk) {
		this.risk = Utils.toNullIfNaN(risk);
	}
	public Double getInformationRatio() {
		return informationRatio;
	}
	/**
	 * The two ratio setters chain two helpers, feeding the result of toNullIfNaN into
	 * toNullIfInfinite, whereas return and risk go only through toNullIfNaN. The tStat setter
	 * below chains them the same way.
	 */
	public void setInformationRatio(Double informationRatio) {
		this.informationRatio = Utils.toNullIfInfinite(Utils.toNullIfNaN(informationRatio));
	}
	public Double getTStat() {
		return tStat;
	}
	public void setTStat(Double tstat) {
		this.tStat = Utils.toNullIfInfinite(Utils.toNullIfNaN(tstat));
	}

		
}
