package com.teltavo.dataaccess.dto;

/**
 * DTO to hold the contents of a Model Directory record. 
 * A Model Directory entry is created for each model. 
 * The encryption type name is null if the model is not encrypted; the getter then returns "NONE".
 *
 */
public class ModelDirectoryDTO extends BaseNameDescDTO {
	
	private Integer modelId;
	/**
	 * Null marks a model without encryption; read it through the getter to get the "NONE" value
	 * instead.
	 */
	private String encryptionTypeName;
	private String columnDisplayName;

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName(String columnDisplayName) {
		this.columnDisplayName = columnDisplayName;
	}

	public Integer getModelId() {
		return modelId;
	}

	public void setModelId(Integer modelId) {
		this.modelId = modelId;
	}

	public String getEncryptionTypeName() {
		// The getter never returns null, while the setter still stores null exactly as given.
		if (encryptionTypeName == null) {
			return "NONE";
		} else {
			return encryptionTypeName;
		}
	}

	public void setEncryptionTypeName(String encryptionTypeName) {
		this.encryptionTypeName = encryptionTypeName;
	}
	
}
