/*
 * Adds a status id to the inherited name and description. Its setter is named setTaskStatusId, not
 * setTaskInstanceStatusId.
 */
package com.teltavo.dataaccess.dto;

public class TaskInstanceStatusDTO extends BaseNameDescDTO {

	private Integer taskInstanceStatusId;

	public Integer getTaskInstanceStatusId() {
		return taskInstanceStatusId;
	}

	public void setTaskStatusId(Integer taskStatusId) {
		this.taskInstanceStatusId = taskStatusId;
	}
}
