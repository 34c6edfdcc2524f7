package com.teltavo.dataaccess.dto;

/**
 * Model Directory.
 * 
 * <p>
 * Class representing a Model's information.
 * </p>
 */
public class ModelDirectoryDTO extends BaseAuthorizationDTO implements
		IEntityGenerationalDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * The Primary Key (Model Id).
	 */
	private Integer modelId;

	/**
	 * Encryption Type Name.
	 */
	private String encryptionTypeName;

	private String columnDisplayName;

	/**
	 * Backs the lastModifiedByUser property. The field name differs from the property name.
	 */
	private String lastModifiedByUsername;

	/**
	 * Model Type Name.
	 */
	private String modelType;

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName(String columnDisplayName) {
		this.columnDisplayName = columnDisplayName;
	}

	/**
	 * Returns the Model Id.
	 * 
	 * @return Model Id.
	 */
	public Integer getModelId() {
		return modelId;
	}

	/**
	 * Sets the Model Id.
	 * 
	 * @param modelId
	 *            Model Id.
	 */
	public void setModelId(Integer modelId) {
		this.modelId = modelId;
	}

	/**
	 * Gets the Encryption Type Name, or "NONE" if none is set.
	 * 
	 * @return Encryption Type Name.
	 */
	public String getEncryptionTypeName() {
		// A null value reads as "NONE". Callers therefore cannot tell an unset value from an
		// explicit "NONE".
		if (encryptionTypeName == null) {
			return "NONE";
		} else {
			return encryptionTypeName;
		}
	}

	/**
	 * Sets the Encryption Type Name.
	 * 
	 * @param encryptionTypeName
	 *            Encryption Type Name.
	 */
	public void setEncryptionTypeName(String encryptionTypeName) {
		this.encryptionTypeName = encryptionTypeName;
	}

	/**
	 * Gets the Last Modified By User.
	 * 
	 * @return Last Modified By User.
	 */
	@Override
	public String getLastModifiedByUser() {
		return lastModifiedByUsername;
	}

	/**
	 * Sets the Last Modified By User.
	 * 
	 * @param username
	 *            Last Modified By User.
	 */
	@Override
	public void setLastModifiedByUser(String username) {
		lastModifiedByUsername = username;
	}

	@Override
	public String getCacheKey() {
		// The cache key is the inherited name, not modelId. This fits the String key type of
		// IEntityGenerationalDTO.
		return getName();
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
}
