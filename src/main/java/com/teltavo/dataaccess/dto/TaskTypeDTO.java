/*
 * Adds an Integer task type id, null until set, to the inherited name and description.
 */
package com.teltavo.dataaccess.dto;

public class TaskTypeDTO extends BaseNameDescDTO {

	private Integer taskTypeId;

	public Integer getTaskTypeId() {
		return taskTypeId;
	}

	public void setTaskTypeId(Integer taskTypeId) {
		this.taskTypeId = taskTypeId;
	}
}
