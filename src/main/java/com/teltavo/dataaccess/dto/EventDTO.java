/*
 * Records one event from a task instance: its ids, a timestamp, priority and event types, a
 * command name, a message and progress as a current and total iteration count.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.DateTime;

public class EventDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private Integer taskInstanceEventId;

	private Integer taskInstanceId;

	/**
	 * A Joda DateTime, so it keeps a time of day and zone, unlike the LocalDate fields in the
	 * other DTOs.
	 */
	private DateTime eventDateTime;

	private String priorityType;

	private String eventType;

	private String commandName;

	private String message;

	/**
	 * Primitive ints default to 0 and cannot be null, whereas the Integer ids above start as null.
	 * A fresh event therefore reads as iteration 0 of 0.
	 */
	private int currentIteration;

	private int totalIterations;

	public Integer getTaskInstanceEventId() {
		return taskInstanceEventId;
	}

	public void setTaskInstanceEventId(Integer taskInstanceEventId) {
		this.taskInstanceEventId = taskInstanceEventId;
	}

	public Integer getTaskInstanceId() {
		return taskInstanceId;
	}

	public void setTaskInstanceId(Integer taskInstanceId) {
		this.taskInstanceId = taskInstanceId;
	}

	public DateTime getEventDateTime() {
		return eventDateTime;
	}

	public void setEventDateTime(DateTime eventDateTime) {
		this.eventDateTime = eventDateTime;
	}

	public String getCommandName() {
		return commandName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCurrentIteration() {
		return currentIteration;
	}

	public void setCurrentIteration(int currentIteration) {
		this.currentIteration = currentIteration;
	}

	public int getTotalIterations() {
		return totalIterations;
	}

	public void setTotalIterations(int totalIterations) {
		this.totalIterations = totalIterations;
	}

	public String getPriorityType() {
		return priorityType;
	}

	public void setPriorityType(String priorityType) {
		this.priorityType = priorityType;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

}
