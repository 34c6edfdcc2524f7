/*
 * Holds one task parameter as a name and value string pair, tied to its task by taskId. Nothing is
 * sorted here; paramPosition only carries the position.
 */
package com.teltavo.dataaccess.dto;

/**
 * One parameter of a task: name and value, in parameter position order.
 */
public class TaskDataDTO extends BaseDTO {

	private Integer taskId;
	private String paramName;
	private String paramValue;
	/**
	 * Integer, so an unset position is null rather than zero, and duplicate positions are not
	 * rejected.
	 */
	private Integer paramPosition;

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public Integer getParamPosition() {
		return paramPosition;
	}

	public void setParamPosition(Integer paramPosition) {
		this.paramPosition = paramPosition;
	}
}
