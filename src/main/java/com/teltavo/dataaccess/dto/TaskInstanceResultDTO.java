/*
 * Pairs a task instance id with its result data, held as a single String. Both fields start null
 * and the setters store them as given.
 */
package com.teltavo.dataaccess.dto;

public class TaskInstanceResultDTO extends BaseDTO {

	private Integer taskInstanceId;
	private String resultData;

	public Integer getTaskInstanceId() {
		return taskInstanceId;
	}

	public void setTaskInstanceId(Integer taskInstanceId) {
		this.taskInstanceId = taskInstanceId;
	}

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
}
