package com.teltavo.dataaccess.dto;

/**
 * Ties a factor id to a model name and a column display name, on top of the inherited state.
 */
public class FactorDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Integer, so it stays null until assigned.
	 */
	private Integer factorId;
	private String modelName;
	private String columnDisplayName;

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName(String columnDisplayName) {
		this.columnDisplayName = columnDisplayName;
	}

	/**
	 * Returns the Factor Id.
	 * 
	 * @return Factor Id.
	 */
	public Integer getFactorId() {
		return factorId;
	}

	/**
	 * Sets the Factor Id.
	 * 
	 * @param factorId
	 *            Factor Id.
	 */
	public void setFactorId(Integer factorId) {
		this.factorId = factorId;
	}

	/**
	 * Returns the Model Name for this DTO.
	 * 
	 * @return Model Name for this DTO.
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * Sets the Model Name for this DTO.
	 * 
	 * @param modelName
	 *            Model Name for this DTO.
	 */
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
