/*
 * Pairs a task instance id with that instance's result data held as one string; both start null
 * and are set only through the accessors.
 */
package com.teltavo.dataaccess.dto;

/**
 *
 * Data tranfer object for task instance result 
 *
 */
public class TaskInstanceResultDTO extends BaseDTO{

	private static final long serialVersionUID = 1L;
	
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
