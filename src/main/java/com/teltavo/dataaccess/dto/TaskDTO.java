/*
 * Holds a task row: the inherited name and description, plus a nullable Integer id, the task type
 * name, the owner's username and an archive flag. The flag is a primitive boolean, so a new
 * instance reads as not archived until the flag is set.
 */
package com.teltavo.dataaccess.dto;

/**
 * A task: name, description, task type name, owner username and archive flag.
 */
public class TaskDTO extends BaseNameDescDTO {

	private Integer taskId;
	private String typeName;
	private String username;
	private boolean archiveFlag;

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isArchiveFlag() {
		return archiveFlag;
	}

	public void setArchiveFlag(boolean archiveFlag) {
		this.archiveFlag = archiveFlag;
	}
}
