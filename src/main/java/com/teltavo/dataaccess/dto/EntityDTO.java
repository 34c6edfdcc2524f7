package com.teltavo.dataaccess.dto;

/**
 * An entity (a named, non-asset object that task instance results are kept for).
 */
public class EntityDTO extends BaseDTO {

	private Integer entityId;
	private String entityName;
	private String description;

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
