/*
 * Contract for a task summary: a settable task name and run date, held as a LocalDate without
 * time.
 */
package com.teltavo.datapump.importer.summary.task;

import org.joda.time.LocalDate;

public interface ITaskSummaryItem {

	public String getTaskName();

	public void setTaskName(String taskName);

	public LocalDate getDateTimeRun();

	public void setDateTimeRun(LocalDate dateTimeRun);
}
