package com.teltavo.datapump.importer.summary.task;

import org.joda.time.LocalDate;

/**
 * AbstractTaskSummaryItem stores the fields common to all task summary items:
 * the task name and the date the task was run.
 */
public abstract class AbstractTaskSummaryItem implements ITaskSummaryItem {

	private String taskName;
	private LocalDate dateTimeRun;

	/** {@inheritDoc} */
	@Override
	public String getTaskName() {
		return taskName;
	}

	/** {@inheritDoc} */
	@Override
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/** {@inheritDoc} */
	@Override
	public LocalDate getDateTimeRun() {
		return dateTimeRun;
	}

	/** {@inheritDoc} */
	@Override
	public void setDateTimeRun(LocalDate dateTimeRun) {
		this.dateTimeRun = dateTimeRun;
	}
}
