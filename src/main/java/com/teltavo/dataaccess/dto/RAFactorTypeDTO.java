package com.teltavo.dataaccess.dto;

/**
 * Risk analysis report: a factor type (a group of factors), by name.
 */
public class RAFactorTypeDTO extends BaseNameDescDTO {

	private Integer factorTypeId;

	public Integer getFactorTypeId() {
		return factorTypeId;
	}

	public void setFactorTypeId(Integer factorTypeId) {
		this.factorTypeId = factorTypeId;
	}
}
