package com.teltavo.taskcommander;

import com.teltavo.model.task.ITaskType;

/**
 * One entry of the numbered task listing: the task's name and type, the user who lists it, and
 * its number in the list.
 */
public class TaskInfo {

	private final String taskName;
	private final String userName;
	private final ITaskType taskType;
	private final int number;

	public TaskInfo(String taskName, String userName, ITaskType taskType, int number) {
		this.taskName = taskName;
		this.userName = userName;
		this.taskType = taskType;
		this.number = number;
	}
}
