/*
 * Holds one exposure figure, placed by three nullable Integer ids: report data, asset details and
 * factor. Only the exposure goes through a helper on the way in, and the ids are stored exactly as
 * given.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Risk analysis report: the exposure of one asset (of the asset details) to one factor.
 */
public class RAAssetDetailsFactorExposureDTO extends BaseDTO {

	private Integer reportDataId;
	private Integer assetDetailsId;
	private Integer factorId;
	private Double exposure;

	public Integer getReportDataId() {
		return reportDataId;
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public Integer getAssetDetailsId() {
		return assetDetailsId;
	}

	public void setAssetDetailsId(Integer assetDetailsId) {
		this.assetDetailsId = assetDetailsId;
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
		// The field holds what Utils.toNullIfNaN returns, not the raw argument, so getExposure can
		// differ from the value passed here.
		this.exposure = Utils.toNullIfNaN(exposure);
	}
}
