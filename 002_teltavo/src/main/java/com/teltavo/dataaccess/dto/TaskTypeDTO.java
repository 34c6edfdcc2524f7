/*
 * Adds a numeric task-type id to the name and description inherited from BaseNameDescDTO.
 */
package com.teltavo.dataaccess.dto;

public class TaskTypeDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;
	
	private Integer taskTypeId;		

	public Integer getTaskTypeId() {
		return taskTypeId;
	}

	public void setTaskTypeId(Integer taskTypeId) {
		this.taskTypeId = taskTypeId;
	}
	
}
