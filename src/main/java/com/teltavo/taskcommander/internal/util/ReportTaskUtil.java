/*
 * Links an analysis task to a companion report task and runs that report. loadOrCreateReportTask
 * finds the report task named in the base task's reportTaskId entry. When none is stored, it
 * creates one from the base task's data, links the two and saves both. runReportTask records a
 * task instance for the report and marks it cancelled, failed or running. It then runs a report
 * generation command with the configured HTTP and DB connection parameters and saves the final
 * status. All storage goes through the data controller taken from the ConfigurationReader in the
 * constructor.
 */
package com.teltavo.taskcommander.internal.util;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.entity.IDataControllerReport;
import com.teltavo.event.EventPriority;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.reportgenerator.GenerateReportCommand;
import com.teltavo.reportgenerator.GenerateReportCommandContext;
import com.teltavo.reportgenerator.parameters.GenerateReportCommandParameters;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class ReportTaskUtil {

	/**
	 * Key in the base task's data whose value is the name of its report task.
	 */
	public static final String REPORT_TASK_ID = "reportTaskId";
	private final ConfigurationReader configurationReader;
	private final IDataController dataController;
	private final Logger log;
	
	public ReportTaskUtil(ConfigurationReader configurationReader, Logger log) {
		this.configurationReader = configurationReader;
		// Captured once; if the reader could not create a controller, this field stays null.
		this.dataController = configurationReader.getDataController();
		this.log = log;
	}

	public Task loadOrCreateReportTask(Task task, DateTime dateTime) {
		Task reportTask = null;
		final String reportId = task.get(REPORT_TASK_ID);
		// An id whose report task is no longer stored counts as missing, so a fresh report task is
		// created and the id is overwritten.
		if (reportId == null || dataController.getTaskHeaders(reportId, TaskType.REPORT, false).isEmpty()) {//we don't have a report associated to task
			log.debug(String.format("Task %s does not have report task associated. Creating new reporting task", task.getName()));
			reportTask = createReportTask(task, dateTime);
			saveReportTask(reportTask, task);
		} else {
			// This probe task only supplies a name and type for the lookup; its description is
			// left empty.
			reportTask = dataController.getTask(new Task(reportId, "", TaskType.REPORT));
		}
		
		return reportTask;
	}

	public void runReportTask(Task reportTask, ITaskType baseTaskType, DateTime dateTime, IEventObserver<Void> observer, TaskInstanceStatus taskInstanceStatus ) {
		ReportSettingsParameters reportSettingsParameters = new ReportSettingsParameters();
		// The settings are rebuilt from the stored report task's data, so changes saved on the
		// report task apply to the next run.
		reportSettingsParameters.fromStringMultimap(reportTask.getAll());
		
		TaskInstance taskInstance = getReportTaskInstance(reportTask, dateTime, reportSettingsParameters.isCatchUp());
		
		// Order of precedence: a missing report server configuration cancels the run even when the
		// base task failed. After that, a failed base task marks the report failed without
		// generating it.
		if (!configurationReader.isContainsReportServerConfiguration()) {
		    taskInstance.setStatus(TaskInstanceStatus.CANCELLED);
		    dataController.saveTaskInstance(taskInstance);
		    log.warn("Report task not run. Report configuration is missing");
		} else if (TaskInstanceStatus.FAILED.equals(taskInstanceStatus)) {
		    taskInstance.setStatus(TaskInstanceStatus.FAILED);
		    taskInstance.setFinishDateTime(null);
		    dataController.saveTaskInstance(taskInstance);
		} else {
		    // RUNNING is saved, with the finish time cleared, before the command starts, so the
		    // stored instance shows that the run is in progress.
		    taskInstance.setStatus(TaskInstanceStatus.RUNNING);
			taskInstance.setFinishDateTime(null);
		    dataController.saveTaskInstance(taskInstance);
		    
		    try {         
			    final String taskname = reportTask.getName();
		        final GenerateReportCommandParameters reportCommandParameters = new GenerateReportCommandParameters(configurationReader.getHttpConnectionParameters(), configurationReader.getDbConnectionParameters(), reportSettingsParameters);
		        reportCommandParameters.setForceExportReportData(true);
		        GenerateReportCommand reportCommand = createGenerateReportCommand(taskname, dataController, configurationReader.getReportDataController(), reportCommandParameters, baseTaskType);
		        reportCommand.addObserver(observer);
		        GenerateReportCommandContext context = new GenerateReportCommandContext();
		        reportCommand.execute(context);
		        // The command reports problems as events rather than exceptions, and any
		        // ERROR-priority event in the context fails the instance. The finish time is set
		        // only on success.
		        boolean thereWereNoErrors = context.getEventsByPriority(EventPriority.ERROR).isEmpty();
		        if (thereWereNoErrors) {
		            taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
				    taskInstance.setFinishDateTime(new DateTime());
		        } else {
		            taskInstance.setStatus(TaskInstanceStatus.FAILED);
		        }
		        dataController.saveTaskInstance(taskInstance);
		    } catch (Exception e) {
		        taskInstance.setStatus(TaskInstanceStatus.FAILED);
		        dataController.saveTaskInstance(taskInstance);
		        log.error(e.getMessage(), e);
		    }
		}
	}
	
	/**
	 * Protected so a subclass can return a different command.
	 */
	protected GenerateReportCommand createGenerateReportCommand(String taskName, IDataController dc, IDataControllerReport dcReport, GenerateReportCommandParameters reportCommandParameters, ITaskType baseTaskType) {
	    return new GenerateReportCommand(taskName, dc, dcReport, reportCommandParameters, baseTaskType);
	}
	
	private void saveReportTask(Task reportTask, Task task) {
		//associate base task and report task - add report task id to task
		task.removeAll(REPORT_TASK_ID);
		// Old ids are removed first, so the key holds exactly one report name. The base task is
		// saved before the report task.
		task.put(REPORT_TASK_ID, reportTask.getName());
		dataController.saveTask(task);
		//save the report task
		dataController.saveTask(reportTask);
	}
	
	private Task createReportTask(Task task, DateTime dateTime) {
		// For example, a base task Daily whose type prints as RISK_ANALYSIS gives
		// Daily_RISK_ANALYSIS_Report. The same base task always yields the same report name.
		String reportId = getReportTaskNameFromTaskName(task.getName(), task.getType().toString());
		Task reportTask = new Task(reportId, TaskType.REPORT);

		// The data controller is passed to the factory because risk analysis settings need it for
		// date and alpha lookups.
		ReportSettingsParametersFactory factory = new ReportSettingsParametersFactory(dataController);
		ReportSettingsParameters reportSettingsParamters = factory.createReportSettingsParameters(task.getType(), task.getAll());
		reportTask.putAll(reportSettingsParamters.toStringMultimap());
		
		return reportTask;
	}
	
	private TaskInstance getReportTaskInstance(Task task, DateTime dateTime, Boolean catchUp) {
		DateTime startTime = dateTime;
		TaskInstance taskInstance = null;
		// In catch-up mode the latest stored instance is reused: its data is replaced with the
		// task's current data and its own start time is kept. Otherwise, or when no instance is
		// stored, a new instance starts at dateTime.
		if (catchUp) {
			taskInstance = dataController.getLatest(task);
			if (taskInstance != null) {
                taskInstance.setDescription(task.getDescription());
				taskInstance.clear();
				taskInstance.putAll(task.getAll());
				startTime = taskInstance.getStartDateTime();
			} 
		}
				
		if (taskInstance == null) {
			taskInstance = new TaskInstance(task, startTime);
		}
				
		return taskInstance;
	}

	private static String getReportTaskNameFromTaskName(String taskName, String taskType) {
		return taskName+"_"+taskType+"_Report";
	}

}
