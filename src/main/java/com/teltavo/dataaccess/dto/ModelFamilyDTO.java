package com.teltavo.dataaccess.dto;

/**
 * Model Family Directory.
 * 
 * <p>
 * Class representing a Model Family's information.
 * </p>
 */
public class ModelFamilyDTO extends BaseAuthorizationDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * The Primary Key (Model Family Id).
	 */
	private Integer modelFamilyId;

	/**
	 * Model Family Name.
	 */
	private String modelFamilyName;

	/**
	 * Returns the Model Family Id.
	 * 
	 * @return Model Family Id.
	 */
	public Integer getModelFamilyId() {
		return modelFamilyId;
	}

	/**
	 * Sets the Model Family Id.
	 * 
	 * @param modelFamilyId
	 *            Model Family Id.
	 */
	public void setModelFamilyId(Integer modelFamilyId) {
		this.modelFamilyId = modelFamilyId;
	}

	/**
	 * Returns the Model Family Name.
	 * 
	 * @return Model Family Name.
	 */
	public String getModelFamilyName() {
		return modelFamilyName;
	}

	/**
	 * Sets the Model Family Name.
	 * 
	 * @param modelFamilyName
	 *            Model Family Name.
	 */
	public void setModelFamilyName(String modelFamilyName) {
		this.modelFamilyName = modelFamilyName;
	}
}
