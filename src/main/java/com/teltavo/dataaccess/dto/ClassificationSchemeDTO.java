/*
 * Adds a nullable Integer classification scheme id to the state inherited from BaseNameDescDTO.
 */
package com.teltavo.dataaccess.dto;

public class ClassificationSchemeDTO extends BaseNameDescDTO
{
	private Integer classificationSchemeId;

	public Integer getClassificationSchemeId() {
		return classificationSchemeId;
	}

	public void setClassificationSchemeId( Integer schemeId ) {
		this.classificationSchemeId = schemeId;
	}

}
