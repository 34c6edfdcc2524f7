/*
 * Holds one parameter of a task instance as a name and value string pair, tied to the instance by
 * taskInstanceId. No ordering happens here; paramPosition only carries the position.
 */
package com.teltavo.dataaccess.dto;

/**
 * One parameter of a task instance: name and value, in parameter position order.
 */
public class TaskInstanceDataDTO extends BaseDTO {

	private Integer taskInstanceId;
	private String paramName;
	private String paramValue;
	/**
	 * A nullable Integer, so an unset position reads as null, not zero, and two entries may share
	 * a position.
	 */
	private Integer paramPosition;

	public Integer getTaskInstanceId() {
		return taskInstanceId;
	}

	public void setTaskInstanceId(Integer taskInstanceId) {
		this.taskInstanceId = taskInstanceId;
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
