package com.teltavo.dataaccess.dto;

/**
 * DTO to hold the contents of a Factor Directory record. 
 * A FactorDirectory entry is created for each discrete factor that has data as part of a factor model. 
 * 
 */
public class FactorDTO extends BaseNameDescDTO {
	
	/**
	 * Boxed, so a factor not yet assigned an id holds null rather than zero.
	 */
	private Integer factorId;
	/**
	 * The model is referenced here by name, not by id.
	 */
	private String modelName;
	private String columnDisplayName;
	
	
	
	public String getColumnDisplayName() {
		return columnDisplayName;
	}
	public void setColumnDisplayName(String columnDisplayName) {
		this.columnDisplayName = columnDisplayName;
	}
	public Integer getFactorId() {
		return factorId;
	}
	public void setFactorId(Integer factorId) {
		this.factorId = factorId;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	
}
