/*
 * Extends TaskDTO with the state of one run of a task: its instance id, a status name, start and
 * finish times as Joda DateTime values, and a lifecycle id. All five fields start null, and
 * nothing here ties the finish time to the start time.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.DateTime;

/**
 *
 * Data tranfer object for Task Instance Information 
 *
 */
public class TaskInstanceDTO extends TaskDTO {

	private static final long serialVersionUID = 1L;

	private Integer taskInstanceId;
	private String statusName;
	private DateTime startDateTime;
	private DateTime finishDateTime;
	/**
	 * Stored as a String, unlike the numeric taskInstanceId.
	 */
	private String lifecycleId;

	public Integer getTaskInstanceId() {
		return taskInstanceId;
	}

	public void setTaskInstanceId(Integer taskInstanceId) {
		this.taskInstanceId = taskInstanceId;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public DateTime getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(DateTime startDateTime) {
		this.startDateTime = startDateTime;
	}

	public DateTime getFinishDateTime() {
		return finishDateTime;
	}

	public void setFinishDateTime(DateTime finishDateTime) {
		this.finishDateTime = finishDateTime;
	}

	public String getLifecycleId() {
		return lifecycleId;
	}

	public void setLifecycleId(String lifecycleId) {
		this.lifecycleId = lifecycleId;
	}

}
