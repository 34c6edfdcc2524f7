/*
 * Holds one entity result of type T, identified by entity name and column display name in addition
 * to the inherited task instance and date.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.TaskInstanceResultEntityDataColumnKey;

public class TaskInstanceResultEntityDataColumnDTO<T> extends AbstractBaseTaskInstanceResultDTO<T> {
	
	private String entityName;
	private String entityDataColumnDisplayName;
	
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	
	public String getEntityDataColumnDisplayName() {
		return entityDataColumnDisplayName;
	}

	public void setEntityDataColumnDisplayName(String entityDataColumnDisplayName) {
		this.entityDataColumnDisplayName = entityDataColumnDisplayName;
	}
	
	/**
	 * Builds a new key on every call from taskInstanceId, date, entityName and the display name;
	 * the T value is not part of it.
	 */
	public TaskInstanceResultEntityDataColumnKey toKey() {
		return new TaskInstanceResultEntityDataColumnKey(this.getTaskInstanceId(), this.getDate(), this.getEntityName(), this.getEntityDataColumnDisplayName());
	}

}
