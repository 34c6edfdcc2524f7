/*
 * Runs a command-line tool that lists, exports, imports, deletes and runs stored tasks through the
 * inherited data controller, and can also evaluate a script file with a javax.script engine.
 * runMain builds an instance from the arguments, checks the options in a fixed order and acts only
 * on the first one present, so that order decides precedence when several are given. Running a
 * task loads the full task, names the current thread after it, and dispatches by task type to an
 * import, analysis, risk model machine or report path. Most paths record a TaskInstance as RUNNING
 * and then FAILED or SUCCEEDED, and all of them return 0 or 1 as the exit code. The asset
 * resolver, the currency resolver and one logging event observer are built once in the constructor
 * and shared by every importer, job and runner.
 */
package com.teltavo.taskcommander;

import com.teltavo.attribution.factorbased.FactorPAResultsWriter;
import com.teltavo.attribution.jobs.FactorPAJob;
import com.teltavo.attribution.jobs.FactorPAParameters;
import com.teltavo.attribution.jobs.ITimeseriesJob;
import com.teltavo.attribution.jobs.RAJob;
import com.teltavo.attribution.jobs.RAParameters;
import com.teltavo.attribution.jobs.ReturnsPAJob;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
import com.teltavo.attribution.returnsbased.ReturnsPAResultsWriter;
import com.teltavo.attribution.riskanalysis.RiskAnalysisResultsWriter;
import com.teltavo.command.CommandContext;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.derby.command.chain.BulkTeltavoDataImporter;
import com.teltavo.datapump.importer.derby.command.chain.BulkTeltavoDataImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParameters;
import com.teltavo.datapump.importer.flatfile.command.MultiCompositeImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.chain.BulkGenericMultiAttributeImporter;
import com.teltavo.datapump.importer.flatfile.command.chain.BulkGenericSingleAttributeImporter;
import com.teltavo.datapump.importer.flatfile.command.chain.BulkImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.chain.BulkMultiCompositeImporter;
import com.teltavo.datapump.importer.flatfile.command.chain.BulkPortfolioImporter;
import com.teltavo.datapump.importer.result.writer.ImportResultWriter;
import com.teltavo.datapump.util.AssetAliasHelper;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceResult;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.AssetAlias;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.resolver.asset.MultimapAssetResolver;
import com.teltavo.rmm.chain.RMMRunner;
import com.teltavo.rmm.command.BaseRMMCommandParameters;
import com.teltavo.rmm.command.RMMCommandContext;
import com.teltavo.rmm.util.RMMUtils;
import com.teltavo.taskcommander.component.TaskFinder;
import com.teltavo.taskcommander.component.TaskImporterExporter;
import com.teltavo.taskcommander.internal.util.ReportTaskUtil;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.utils.ObjectXMLUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Command Line Runner for working with imports and exports of Tasks.
 */
public final class TaskCommander extends BaseCommandLineRunner {
	/** Path to the user task commander property file relative to the user's documents (or home) directory.
	 * It is used to load value of command line parameter numberOfRMMProcesses */
	public static final String USER_TASK_COMMANDER_PROPERTY_FILE =
			"Teltavo/Teltavo Portfolio-Analytics/configs/TaskCommander.properties";

	private static final Logger LOG = Logger.getLogger(TaskCommander.class);
	/**
	 * Exit codes returned by runMain and by every run path; the verbose messages compare against
	 * SUCCESS to print either successful or failed.
	 */
	private static final int SUCCESS = 0;
	private static final int ERROR = 1;
	/**
	 * Prefix joined to the task name to name each importer, giving names of the form
	 * ScheduledTask- followed by the task name.
	 */
	private static final String SCHEDULED_TASK_STRING = "ScheduledTask-";
	private static final String NULL_TASK_MSG = "task cannot be null";

	/**
	 * Static base directory for the user property file lookup, read each time
	 * getUserDefinedTaskCommanderPropertyFile runs and replaceable through setUserHome;
	 * configureAssetAliases reads the user.home system property directly instead.
	 */
	private static String userHome = System.getProperty("user.home");

	private final TaskImporterExporter taskImporterExporter;
	private final TaskFinder taskFinder;
	/**
	 * A single observer instance is passed to every importer, job, RMM runner and report run, so
	 * all their events end up in this class's log.
	 */
	private final IEventObserver<Void> observer;
	/**
	 * Shared by all four flat-file importers; the Teltavo data importer is not given it.
	 */
	private final IAssetResolver assetResolver;
	private final CurrencyResolver currencyResolver;

	/**
	 * Created on first use by getReportTaskUtil unless one is injected earlier through
	 * setReportTaskUtil.
	 */
	private ReportTaskUtil reportTaskUtil;

	/**
	 * Constructor - populate this instance from the <code>args</code>.  It is the client's responsibility to ensure that
	 * the command line arguments are valid.
	 *
	 * @param args command line arguments
	 */
	TaskCommander(String[] args) {
		// The superclass parses args against the options built by TaskCommanderOptionsCreator and
		// provides commandLine and dataController, which every field set below depends on.
		super(TaskCommander.class.getSimpleName(), TaskCommanderOptionsCreator.createOptions(), args);
		taskImporterExporter = new TaskImporterExporter(dataController);
		taskFinder = new TaskFinder(dataController);
		// Observer logs the received events
		observer = new IEventObserver<Void>() {
			@Override
			public void receiveEvent(Event<Void> event) {
				// Only logging
				if (event.getPriority().equals(EventPriority.ERROR)) {
					LOG.error(event.getPriority() + " " + event.getType() + " " + event.getMessage());
				} else {
					LOG.info(event.getPriority() + " " + event.getType() + " " + event.getMessage());
				}
			}
		};

		// resolvers set up
		assetResolver = new MultimapAssetResolver(new DatabaseAssetIdProvider(dataController), null, configureAssetAliases());
		currencyResolver = new CurrencyResolver(dataController);
	}

	public static void main(String[] args) {
		// The process exit status is the value from runMain, either 0 or 1.
		System.exit(runMain(args));
	}

	/**
	 * Process the <code>args</code> as a TaskCommander command line call.
	 * @param args command line arguments that mimic a TaskCommander call
	 * @return exit code using 0 to indicate success and 1 to indicate failure
	 */
	public static int runMain(String[] args) {
		LOG.info("TaskCommander using args: " + Arrays.toString(args));
		TaskCommander taskCommander;
		try{
			// An IllegalArgumentException from construction is reported as an argument parse
			// failure; any other exception is reported together with its message.
			taskCommander = new TaskCommander(args);
		}catch(IllegalArgumentException e1){
			errput(String.format("ERROR: Could not parse command line arguments, '%s'", StringUtils.join(args, " ")));
			return ERROR;
		}catch(Exception e1){
			errput(String.format("ERROR: Could not initialize TaskCommander. Command line arguments: '%s'\nCause: %s.", StringUtils.join(args, " "), e1.getMessage()));
			return ERROR;
		}

		// getArgList holds arguments not bound to any option, and any of them ends the run with
		// ERROR; for example -r My Task binds My to r and leaves Task over, hence the hint about
		// quoting.
		if (taskCommander.commandLine.getArgList().size()>0){
			errput(String.format("ERROR: TaskCommander does not allow independent arguments: '%s'. Tip: if you provided an option's argument with spaces, use double quotes to encapsulate it", StringUtils.join(taskCommander.commandLine.getArgList(), " ")));
			return ERROR;
		}

		// Verbose mode only affects the run options, which then print the outcome and elapsed
		// time.
		boolean isVerbose = false;
		if (taskCommander.commandLine.hasOption("V")) {
			isVerbose = true;
		}

		// The validate flag is only used when importing a task file.
		boolean validateTask = false;
		if (taskCommander.commandLine.hasOption("a")) {
			validateTask = true;
		}

		ITaskType taskType = null;
		String taskTypeString = taskCommander.commandLine.getOptionValue("t");
		// A type containing '*' acts as a wildcard and leaves taskType null, meaning no filter, so
		// both * and IMPORT* select every type; an unknown name without '*' ends with ERROR.
		if ((taskTypeString != null) && !taskTypeString.contains("*")) {
			try {
				taskType = TaskType.valueOf(taskTypeString);
			} catch (IllegalArgumentException e) {
				errput(String.format("ERROR: Invalid task type specified '%s'.", taskTypeString));
				return ERROR;
			}
		}
		if (taskType != null) {
			LOG.info("TaskType for filter: " + taskType);
		} else {
			LOG.info("TaskType filter not set (all task types will be used)");
		}

		// The output file is only used by the export option; every other option ignores it.
		String outfile = null;
		if (taskCommander.commandLine.hasOption("o")){
			outfile = taskCommander.commandLine.getOptionValue("o");
		}

		// Version
		if (taskCommander.commandLine.hasOption("v")){
			output(taskCommander.getVersionInfo());
			return SUCCESS;
		}

		// Listing tasks
		if (taskCommander.commandLine.hasOption("l")) {
			// A null taskType lists the tasks of all types.
			output(taskCommander.taskFinder.getNumberedTaskInfo(taskType));
			return SUCCESS;
		}

		// Exporting a Task
		String taskExportName = taskCommander.commandLine.getOptionValue("e");
		if (taskExportName != null) {
			String exportedTask;
			try {
				// IllegalStateException from the exporter carries a message meant for the user,
				// which is printed as it is.
				exportedTask = taskCommander.taskImporterExporter.exportTaskAsString(taskExportName, taskType);
			} catch (IllegalStateException e) {
				errput(e.getMessage());
				return ERROR;
			}
			if (outfile == null) {
				output(exportedTask);
			} else {
				try {
					output(exportedTask, outfile);
				} catch (IOException e) {
					errput(String.format("ERROR Could not write to file '%s'.", outfile));
					return ERROR;
				}
			}
			return SUCCESS;
		}

		// Importing a Task or Tasks
		String taskFile = taskCommander.commandLine.getOptionValue("i");
		if (taskFile != null) {
			// A directory path is rejected before the importer is called.
			if (new File(taskFile).isDirectory()) {
				errput(String.format("ERROR: Cannot import a directory, '%s', as a task.", taskFile));
				return ERROR;
			}
			try {
				// The validate flag from option a is handed to the importer; the size of the
				// returned collection is only logged.
				Collection<Task> tasks = taskCommander.taskImporterExporter.importTask(validateTask, taskFile);
				LOG.info("Imported " + tasks.size() + " tasks from path: " + taskFile);
			} catch (IllegalArgumentException e) {
				LOG.error("ERROR: Task could not be imported.", e);
				errput(String.format("ERROR: Task could not be imported.\n%s\nSee log file for additional information.", e.getMessage()));
				return ERROR;
			}
			return SUCCESS;
		}

		// Running a script, the engine is chosen by the file extension
		String scriptFile = taskCommander.commandLine.getOptionValue("x");
		if (scriptFile != null) {
			if (new File(scriptFile).isDirectory()) {
				errput(String.format("ERROR: Cannot specify directory '%s', as a script.", scriptFile));
				return ERROR;
			}

			// The text after the last dot picks the engine; with no dot, lastIndexOf gives -1 and
			// the whole name becomes the extension, so run.js gives js while run gives run.
			int dot = scriptFile.lastIndexOf('.');
			String ext = scriptFile.substring(dot + 1);
			ScriptEngineManager factory = new ScriptEngineManager();
			ScriptEngine engine = factory.getEngineByExtension(ext);
			if (engine == null) {
				errput(String.format("ERROR: No script engine found for extension '%s'.", ext));
				return ERROR;
			}
			Reader reader;
			try {
				reader = new FileReader(scriptFile);
			} catch (FileNotFoundException e) {
				errput(String.format("ERROR: Could not read file containing script, '%s'.", scriptFile));
				return ERROR;
			}
			// The finally block closes the reader whether eval succeeds or throws; a failed close
			// is only logged and does not change the exit code.
			try {
				engine.eval(reader);
			} catch (ScriptException e) {
				e.printStackTrace();
				errput(String.format("ERROR: Could not run script, '%s'.\n%s", scriptFile, e.getMessage()));
				return ERROR;
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					LOG.warn("Could not close script file " + scriptFile, e);
				}
			}
			LOG.info(String.format("Executed script from '%s'.", scriptFile));
			return SUCCESS;
		}

		// Deleting a Task
		String taskDeleteName = taskCommander.commandLine.getOptionValue("d");
		if (taskDeleteName != null) {
			try {
				// A DataException ends with ERROR; the message suggests checking that the task
				// exists and has no instance data.
				taskCommander.taskImporterExporter.deleteTask(taskDeleteName, taskType);
			} catch (DataException e) {
				errput("ERROR: The task could not be deleted. Tip: Verify that the task exists, and does not have associated instance data.\nTechnical detail: " + e.getMessage());
				return ERROR;
			}
			LOG.info("Deleted " + taskDeleteName);
			return SUCCESS;
		}

		// Run a Task
		String taskRunName = taskCommander.commandLine.getOptionValue("r");
		if (taskRunName != null) {
			// The header is looked up by name and the optional type filter; a null result means no
			// match and ends with ERROR before anything runs.
			Task taskHeader = taskCommander.taskFinder.getTaskHeader(taskRunName, taskType);
			if (taskHeader == null) {
				errput(String.format("Unable to find task using name '%s' of type '%s'", taskRunName, taskType));
				return ERROR;
			}
			// Elapsed milliseconds are divided by 1000.0 to get seconds, so 2345 ms prints as
			// 2.345 (s).
			long startTime = System.currentTimeMillis();
			int result = taskCommander.runTask(taskHeader);
			long elapsedTime = (System.currentTimeMillis() - startTime);
			if (isVerbose) {
				output(String.format("Task '%s' %s, elapsed time %.3f (s)", taskRunName,
					result == SUCCESS ? "successful" : "failed", elapsedTime/1000.0));
			}
			// The task's own exit code becomes the process exit code.
			return result;
		}

		// Run by filename
		String tasksFile = taskCommander.commandLine.getOptionValue("R");
		if (tasksFile != null) {
			return taskCommander.runTasksByFile(tasksFile, isVerbose);
		}

		// Reached only when none of the action options was given.
		errput("No arguments matched, nothing to do");
		return ERROR;
	}

	// Run the tasks listed in a file, one "taskname,tasktype" per line
	private int runTasksByFile(String tasksByFilePath, boolean verbose) {
		// The first failing line sets exitCode to ERROR and later successes never reset it, so the
		// file returns 0 only when every line it attempts to run succeeds; bad lines are reported
		// and the loop moves on.
		int exitCode = SUCCESS;

		File impFile = new File(tasksByFilePath);
		try (Scanner scanner = new Scanner(impFile)) {
			int count = 0;
			// count is the 1-based line number used in the log and error messages, raised before
			// each line is read.
			while (scanner.hasNext()) {
				count++;
				String line = scanner.nextLine();
				// skip comment and blank/empty lines
				if (line.isEmpty() || (line.charAt(0) == '#') || !line.contains(",")) {
					LOG.info("Skipping line " + count + " from import file " + tasksByFilePath + " (because it is doesn't contain taskname,tasktype).");
					continue;
				}
				// Only lines that split into exactly two fields run; Daily, risk_analysis gives
				// name Daily and type RISK_ANALYSIS after trimming and upper-casing, a,b,c gives
				// three fields, and Daily, gives one field because split drops trailing empty
				// strings, so both are skipped without a message.
				String[] params = line.split(",");
				if ((params != null) && (params.length == 2)) {
					String tName = params[0].trim();
					String tTypeName = params[1].trim().toUpperCase();
					LOG.info("processing task " + tName + " " + tTypeName + " for line " + count + " from file " + tasksByFilePath);

					TaskType tType = null;
					try {
						// An unknown type name marks the file run as failed and moves on to the
						// next line.
						tType = TaskType.valueOf(tTypeName);
					} catch (IllegalArgumentException e) {
						errput("ERROR, invalid task type specified " + tTypeName);
						exitCode = ERROR;
						continue;
					}

					// Uses the same header lookup as the r option, but always with a concrete
					// type.
					Task taskHeader = taskFinder.getTaskHeader(tName, tType);
					if (taskHeader == null) {
						errput(String.format("ERROR, Skipping line %d, unable to find task using name '%s' and type '%s'.", count, tName, tType));
						exitCode = ERROR;
						continue;
					}
					long startTime = System.currentTimeMillis();
					int eCode = runTask(taskHeader);
					long elapsedTime = (System.currentTimeMillis() - startTime);
					if (verbose) {
						output(String.format("Task '%s' %s, elapsed time %.3f (s)", tName,
							eCode == SUCCESS ? "successful" : "failed", elapsedTime/1000.0));
					}
					// Only the first non-success code is kept; later results never change exitCode
					// back.
					if ((exitCode == SUCCESS) && (eCode != SUCCESS)) {
						exitCode = eCode;
					}
				}
			}
			scanner.close();
		} catch (FileNotFoundException e) {
			// A missing file means no task runs at all and the result is ERROR.
			LOG.error("Unable to load tasks file " + tasksByFilePath, e);
			return ERROR;
		}
		LOG.info("Completed all tasks from file " + tasksByFilePath);
		return exitCode;
	}

	/**
	 * Runs one task by type and returns SUCCESS or ERROR; the header from TaskFinder is used only
	 * for its name and to fetch the full task.
	 */
	private int runTask(Task taskHeader) {
		Preconditions.checkNotNull(taskHeader, "taskHeader cannot be null");

		LOG.info("Running task " + taskHeader.getName());

		int exitCode = SUCCESS;
		// The header is exchanged for the full task from the data controller; the single now value
		// names the thread and is passed on to the chosen path as the run's date-time.
		Task task = dataController.getTask(taskHeader);
		DateTime now = new DateTime();
		setThreadName(task, now);

		// Four import types share runImportTask and three analysis types share runRATask; any type
		// not listed here is reported as unsupported.
		if (task.getType() == TaskType.IMPORT_TELTAVO_DATA ||
			task.getType().equals(TaskType.IMPORT_PORTFOLIO_DATA) ||
			task.getType().equals(TaskType.IMPORT_ATTRIBUTE_DATA) ||
			task.getType().equals(TaskType.IMPORT_COMPOSITE_DATA)) {
			exitCode = runImportTask(task, now);
		} else if (task.getType().equals(TaskType.RISK_ANALYSIS) ||
				   task.getType().equals(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR) ||
				   task.getType().equals(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS)) {
			exitCode = runRATask(task, now);
		} else if (task.getType().equals(TaskType.RISK_MODEL_MACHINE)) {
			exitCode = runRiskModelMachineTask(task, now);
		} else if (task.getType().equals(TaskType.REPORT)) {
			exitCode = runReportTask(task, now);
		} else {
			errput("Unsupported task type - " + task.getType());
			exitCode = ERROR;
		}

		// Clear caches after each run
		dataController.clearCaches();
		if (exitCode == SUCCESS) {
			LOG.info("Completed running task " + taskHeader.getName() + " normally");
		} else {
			// A failure is also printed to the error stream so it is visible without the log.
			errput("Failed to run task " + taskHeader.getName());
		}
		return exitCode;
	}

	private int runImportTask(Task task, DateTime dateTime) {
		Preconditions.checkNotNull(task, NULL_TASK_MSG);

		int exitCode = SUCCESS;

		// A new instance is created for every import run; unlike the analysis and RMM paths there
		// is no reuse of the latest instance.
		TaskInstance taskInstance = new TaskInstance(task, dateTime);
		taskInstance.setStatus(TaskInstanceStatus.RUNNING);
		// Any latestFileTimestamp entry is removed from the instance before the RUNNING state is
		// saved; the task's own value is only updated after a successful import further below.
		taskInstance.removeAll("latestFileTimestamp");

		// Saving here records the RUNNING state before the importer starts; the
		// ImportResultWriters built later are bound to this same instance.
		dataController.saveTaskInstance(taskInstance);

		long maxFileTimestamp = 0L;
		// The context collects the status, events and import result from whichever importer runs,
		// and it is read after the try block even when an importer threw.
		ImporterCommandContext context = new ImporterCommandContext();
		try	{
			if (task.getType().equals(TaskType.IMPORT_TELTAVO_DATA)) {
				runTeltavoDataImport(task, context);
			} else if (task.getType().equals(TaskType.IMPORT_PORTFOLIO_DATA)) {
				runPortfolioImport(task, context, taskInstance);
			} else if (task.getType().equals(TaskType.IMPORT_COMPOSITE_DATA)) {
				runMultiCompositeImport(task, context, taskInstance);
			} else if (task.getType().equals(TaskType.IMPORT_ATTRIBUTE_DATA)) {
				// Attribute imports need importFileType; single or multi in any case picks the
				// importer, and any other value throws, which the catch below turns into ERROR.
				if (!task.containsKey("importFileType")) {
					throw new IllegalArgumentException("Unable to determine IMPORT_ATTRIBUTE_DATA sub-type from type data (SINGLE or MULTI), cannot continue");
				}
				String type = task.get("importFileType");
				if (type.equalsIgnoreCase("single")) {
					runGenericSingleImport(task, context, taskInstance);
				} else if (type.equalsIgnoreCase("multi")) {
					runGenericMultiImport(task, context, taskInstance);
				} else {
					throw new IllegalArgumentException("Unknown IMPORT_ATTRIBUTE_DATA sub-type '" + type + "' (expected SINGLE or MULTI), cannot continue");
				}
			} else {
				errput("Unsupported task type " + task.getType());
				exitCode = ERROR;
			}
		} catch (RuntimeException re) {
			LOG.error(re.getMessage(), re);
			exitCode =  ERROR;
		}

		// this will hold the largest last-modified timestamp encountered on any flat file
		maxFileTimestamp = context.getImportResult() == null ? 0L : context.getImportResult().getMaxFileTimestamp();
		// latestFileTimestamp is stored on the task only when a timestamp was found and the
		// context reports SUCCESS; a largest file time of 1500 with status SUCCESS saves the
		// string 1500, while a failed run keeps the previous value.
		if (maxFileTimestamp > 0 && (ICommandContext.Status.SUCCESS.equals(context.getStatus()))) {
			task.replace("latestFileTimestamp", Long.toString(maxFileTimestamp));
			dataController.saveTask(task);
		}

		if (task.getType().equals(TaskType.IMPORT_TELTAVO_DATA)){
			// Only Teltavo data imports store a serialized result with the instance; the other
			// importers write results through their ImportResultWriter.
			exitCode = saveTeltavoDataImport(task, exitCode, taskInstance, context);
		} else {
			exitCode = updateTaskInstanceStatus(exitCode, taskInstance, context);
		}

		return exitCode;
	}

	/**
	 * Serializes the import result to XML, settles the instance status, and then stores the XML as
	 * the instance result.
	 */
	private int saveTeltavoDataImport(Task task, int exitCode, TaskInstance taskInstance, ImporterCommandContext context) {
		String xmlResult = null;
		int result = exitCode;
		try {
			if (context.getImportResult() != null) {
				xmlResult = ObjectXMLUtil.toXML(context.getImportResult());
			}
		} catch (OutOfMemoryError ome) {
			result = ERROR;
			EventFactory<Void> factory = new EventFactory<>(task.getName(), task.getName());
			Event<Void> event = factory.getGeneralErrorEvent(null, "Out of memory error while saving results for task: " + task.getName());
			List<Event<Void>> eventList = new ArrayList<Event<Void>>();
			eventList.add(event);
			context.addEvents(eventList);
			errput("Out of memory error while saving results for task: " + task.getName());
		}

		// The status is settled before the result is saved, so a stored XML result belongs to an
		// instance already marked SUCCEEDED or FAILED.
		result = updateTaskInstanceStatus(result, taskInstance, context);
		if (xmlResult != null) {
			TaskInstanceResult taskInstanceResult = new TaskInstanceResult(xmlResult);
			dataController.saveTaskInstanceResult(taskInstance, taskInstanceResult);
		}
		return result;
	}

	/**
	 * Merges the exit code with the context status: any non-null status other than SUCCESS forces
	 * ERROR, while a null status leaves the exit code as given; only SUCCEEDED gets a finish time.
	 */
	private int updateTaskInstanceStatus(int exitCode, TaskInstance taskInstance, ImporterCommandContext context) {
		int retVal = exitCode;
		if ((context.getStatus() != null) && !context.getStatus().equals(ICommandContext.Status.SUCCESS)) {
			retVal = ERROR;
		}
		if (retVal == ERROR){
			taskInstance.setStatus(TaskInstanceStatus.FAILED);
		} else if (retVal == SUCCESS) {
			taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
			taskInstance.setFinishDateTime(new DateTime());
		}
		dataController.saveTaskInstance(taskInstance);
		return retVal;
	}

	/**
	 * Runs the risk model machine for a task, reusing the latest instance in catch-up mode, and
	 * records the outcome on that instance.
	 */
	private int runRiskModelMachineTask(Task task, DateTime dateTime) {
		Preconditions.checkNotNull(task, NULL_TASK_MSG);
		int exitCode = SUCCESS;

		// Only the exact, case-sensitive value catchUp selects catch-up; any other historyStyle
		// starts a new instance.
		boolean isCatchup = task.get("historyStyle").equals("catchUp");
		TaskInstance taskInstance = dataController.getLatest(task);

		// Catch-up reuses the latest stored instance after refreshing it from the task and names
		// the thread after that instance's start time; with no earlier instance, or without
		// catch-up, a new instance starting at dateTime is used.
		if ((taskInstance != null) && isCatchup) {
			updateRMMTaskInstanceDataBeforeRunning(task, taskInstance);

			// Thread name is set based on the start date-time of the latest task instance
			DateTime catchupDT = taskInstance.getStartDateTime();
			setThreadName(taskInstance, catchupDT);
		} else {
			taskInstance = new TaskInstance(task, dateTime);
		}

		taskInstance.setStatus(TaskInstanceStatus.RUNNING);
		dataController.saveTaskInstance(taskInstance);

		RMMCommandContext context = new RMMCommandContext();
		// An exception from the run turns into ERROR here instead of escaping, so the instance
		// status is still recorded below.
		try {
			runRiskModelMachine(taskInstance, context);
		} catch (RuntimeException re) {
			re.printStackTrace();
			LOG.error(re.getMessage(), re);
			exitCode = ERROR;
		}

		// A context status other than SUCCESS also fails the task even when no exception was
		// thrown.
		if (!context.getStatus().equals(ICommandContext.Status.SUCCESS)) {
			exitCode = ERROR;
		}

		// Only a successful run gets a finish time; a failed one keeps the time cleared during
		// catch-up preparation, if any.
		if (exitCode == ERROR) {
			taskInstance.setStatus(TaskInstanceStatus.FAILED);
		} else if (exitCode == SUCCESS) {
			taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
			taskInstance.setFinishDateTime(new DateTime());
		}

		dataController.saveTaskInstance(taskInstance);

		return exitCode;
	}

	/**
	 * Clears the finish time so a reused instance does not carry the previous run's end while it
	 * runs again.
	 */
	private void updateTaskInstanceBeforeRunning(TaskInstance taskInstance) {
		// The following needs to be cleared for catch up
		taskInstance.setFinishDateTime(null);
	}

	// Update/edit data in taskInstance
	private void updateRMMTaskInstanceDataBeforeRunning(Task task, TaskInstance taskInstance) {
		// update latest task instance with data for catch up
		updateTaskInstanceBeforeRunning(taskInstance);

		// The following needs to be set for catch up
		taskInstance.replace("historyStyle", "catchUp");

		// Dates are cleared
		taskInstance.removeAll("startDate");
		taskInstance.removeAll("endDate");

		// Update the description from the loaded task
		taskInstance.setDescription(task.getDescription());

		// Paths follow the task: an empty or missing task value removes the key from the instance
		// and any other value replaces it, so a path deleted from the task does not linger from an
		// earlier run.
		if (StringUtils.isEmpty(task.get("flatfilePath"))) {
			taskInstance.removeAll("flatfilePath");
		} else {
			taskInstance.replace("flatfilePath", task.get("flatfilePath"));
		}

		if (StringUtils.isEmpty(task.get("reportPath"))) {
			taskInstance.removeAll("reportPath");
		} else {
			taskInstance.replace("reportPath", task.get("reportPath"));
		}
	}

	/**
	 * Runs a risk analysis or one of the two performance attribution jobs and records the outcome
	 * on the chosen instance, then runs the linked report task on both success and failure.
	 */
	private int runRATask(Task task, DateTime dateTime) {
		Preconditions.checkNotNull(task, NULL_TASK_MSG);
		// The time-series parameters are built once from all task data and shared by the instance
		// lookup and the job.
		TSParameters tsParams = TSParameters.getInstance(task.getAll());
		TaskInstance taskInstance = getRAPATaskInstance(tsParams, task, dateTime);

		// null means catch-up was refused, because the latest instance is still RUNNING or its
		// data differ from the task; nothing is saved and no report runs.
		if (taskInstance == null) {
			return ERROR;
		}

		// The finish time is cleared before the RUNNING save, whether the instance is new or
		// reused.
		updateTaskInstanceBeforeRunning(taskInstance);
		taskInstance.setStatus(TaskInstanceStatus.RUNNING);
		dataController.saveTaskInstance(taskInstance);

		ITimeseriesJob rajob = null;
		try {
			ITaskType type = task.getType();
			String taskname = task.getName();
			// Each analysis type gets its own job and a matching results writer bound to this
			// instance; all of them receive the same time-series parameters and data controller.
			if (type.equals(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR)) {
				rajob = new FactorPAJob(taskname, tsParams, FactorPAParameters.getInstance(task.getAll()), dataController, new FactorPAResultsWriter(taskInstance, dataController));
			} else if (type.equals(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS)) {
				rajob = new ReturnsPAJob(taskname, tsParams, ReturnsPAParameters.getInstance(task.getAll()), dataController, new ReturnsPAResultsWriter(taskInstance, dataController));
			} else if (type.equals(TaskType.RISK_ANALYSIS)) {
				rajob = new RAJob(taskname, tsParams, RAParameters.getInstance(task.getAll()), dataController, new RiskAnalysisResultsWriter(taskInstance, dataController));
			}
			rajob.addObserver(observer);
			// The job runs with a fresh context, then postExecute works on the task, which is
			// saved before the instance is marked SUCCEEDED.
			rajob.execute(new CommandContext<>());
			rajob.postExecute(task);
			dataController.saveTask(task);
		} catch (Exception e) {
			taskInstance.setStatus(TaskInstanceStatus.FAILED);
			dataController.saveTaskInstance(taskInstance);
			runLinkedReportTask(task, dateTime, taskInstance.getStatus());
			LOG.error(e.getMessage(), e);
			return ERROR;
		}
		taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
		taskInstance.setFinishDateTime(new DateTime());
		dataController.saveTaskInstance(taskInstance);
		// The linked report runs only after the instance status is final, and it receives that
		// status.
		runLinkedReportTask(task, dateTime, taskInstance.getStatus());
		return SUCCESS;
	}


	/**
	 * Loads or creates the report task tied to task and hands ReportTaskUtil the analysis type,
	 * the run's date-time, the shared observer and the final status.
	 */
	private void runLinkedReportTask(Task task, DateTime dateTime, TaskInstanceStatus taskInstanceStatus) {
		ReportTaskUtil reportTaskUtil = getReportTaskUtil();
		Task reportTask = reportTaskUtil.loadOrCreateReportTask(task, dateTime);
		reportTaskUtil.runReportTask(reportTask, task.getType(), dateTime, observer, taskInstanceStatus);
	}

	private int runReportTask(Task reportTask, DateTime dateTime) {
		ReportTaskUtil reportTaskUtil = getReportTaskUtil();
		// A standalone report task has no linked task type, so it runs as if the linked task succeeded
		reportTaskUtil.runReportTask(reportTask, null, dateTime, observer, TaskInstanceStatus.SUCCEEDED);
		// The exit code is SUCCESS whenever runReportTask returns normally.
		return SUCCESS;
	}

	/**
	 * Picks the instance an analysis run writes to: with catch-up, the latest stored instance is
	 * reused unless it is RUNNING or its data disagree with the task, otherwise a new instance
	 * starting at dateTime is made; returns null when catch-up is refused.
	 */
	private TaskInstance getRAPATaskInstance(TSParameters tsParams, Task task, DateTime dateTime) {
		boolean catchup = tsParams.getCatchUp();

		TaskInstance taskInstance = null;

		if (catchup) {
			taskInstance = dataController.getLatest(task);
			if ((taskInstance != null) && taskInstance.getStatus().equals(TaskInstanceStatus.RUNNING)) {
				LOG.info("Can't run catch up: latest task instance is already in running status");
				return null;
			}
		}
		// When catch-up finds no earlier instance, a new one is created here and is still checked
		// against the task below.
		if (taskInstance == null) {
			taskInstance = new TaskInstance(task, dateTime);
		}
		if (catchup) {
			// Task data must match the latest task instance
			boolean isValid = validateCatchUp(taskInstance, task);
			if (!isValid) {
				LOG.info("Can't run catch up: task data differ from latest task instance");
				return null;
			}
			// Thread name is set based on the start date-time of the latest task instance
			DateTime catchupDT = taskInstance.getStartDateTime();
			setThreadName(taskInstance, catchupDT);

			// update latest task instance with data for catch up
			taskInstance.clear();
			// After clear, the instance holds exactly the task's current key data.
			taskInstance.putAll(task.getAll());
		}

		// Some of the data in taskInstance might be invalid from latest task instance and needs to be removed
		taskInstance.removeAll("mergedFactorClassificationSchemeName");
		taskInstance.removeAll("latestDayWithSavedPeriodResults");

		return taskInstance;
	}

	/**
	 * Every instance key except catchUp, endDate and mostRecentDate must exist on the task with
	 * the same value, ignoring case, while keys present only on the task are not checked; instance
	 * value usd against task value USD passes, but a task lacking that key fails.
	 */
	private boolean validateCatchUp(TaskInstance taskInstance, Task task) {
		List<String> instanceKeys = new ArrayList<String>(taskInstance.getKeyNames());

		// These keys are left out of the comparison, so they may differ between the latest
		// instance and the task.
		instanceKeys.remove("catchUp");
		instanceKeys.remove("endDate");
		instanceKeys.remove("mostRecentDate");

		for (String key : instanceKeys) {
			String instanceValue = taskInstance.get(key);
			String taskValue = task.get(key);
			if (taskValue == null || (!instanceValue.equalsIgnoreCase(taskValue))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds the bulk parameters from all task data and runs the importer into the shared context;
	 * the returned catch-up flag comes from the parameter template.
	 */
	private boolean runTeltavoDataImport(Task task, ImporterCommandContext context) {
		BulkTeltavoDataImporterParameters params = BulkTeltavoDataImporterParameters.getInstance(task.getAll());

		BulkTeltavoDataImporter importer = new BulkTeltavoDataImporter(SCHEDULED_TASK_STRING + task.getName(), dataController, params, observer);
		importer.execute(context);
		return params.getParamTemplate().isCatchUp();
	}

	private boolean runRiskModelMachine(TaskInstance taskInstance, RMMCommandContext context) {
		// create, validate and run the risk model machine
		boolean ok = false;

		BaseRMMCommandParameters params = createRMMCommandParameters(taskInstance);
		// The data source properties come from the inherited configuration reader.
		DataSourceProperties dsp = getConfigurationReader().getDataSourceProperties();

		RMMRunner runner = new RMMRunner(taskInstance, params, dsp, observer, EventRetentionStrategy.RETAIN);
		runner.validate(context);

		// Validation errors recorded in the context stop the run before execute, leaving ok false.
		List<Event<Void>> errs = context.getEventsByTypeAndPriority(EventType.VALIDATION, EventPriority.ERROR);
		if (errs.isEmpty()) {
			ok = runner.execute(context);
		}

		return ok;
	}

	/**
	 * Builds type-specific RMM parameters from the instance data and sets the process count from
	 * loadNumberOfRMMProcessParameter.
	 */
	BaseRMMCommandParameters createRMMCommandParameters(TaskInstance taskInstance) {
		BaseRMMCommandParameters params = loadRMMParameters(taskInstance);
		int numberOfRMMProcesses = loadNumberOfRMMProcessParameter();
		LOG.info("run RMM with " + numberOfRMMProcesses + " processes");
		params.setNumberOfRMMProcessesToUse(numberOfRMMProcesses);
		return params;
	}

	private int loadNumberOfRMMProcessParameter() {
		// The lookup order is: 0) default value=1, 1) system property, 2) user TaskCommander.properties file
		int numProcesses = 1;
		// A set system property wins outright: a non-number or a value below 1 falls back to 1
		// without reading the file, so 4 gives 4 while 0 and abc both give 1.
		String numberOfRMMProcesses = System.getProperty("numberOfRMMProcesses");
		if (numberOfRMMProcesses != null) {
			try {
				numProcesses = Integer.valueOf(numberOfRMMProcesses);
			} catch (NumberFormatException nfe) {
				LOG.info("Value of command line parameter[numberOfRMMProcesses]=" + numberOfRMMProcesses +
						" is not a valid number. Default value is used.");
				return 1;
			}
			if (numProcesses < 1) {
				LOG.info("Value of command line parameter[numberOfRMMProcesses]=" + numProcesses +
						"." + " It is not allowed to be less than 1. Default value is used.");
				return 1;
			}
			LOG.info("Use parameter[numberOfRMMProcesses]=" + numProcesses + " from system property.");
		} else {
			//Load numberOfRMMProcesses value from the user defined TaskCommander property file.
			String fileName = getUserDefinedTaskCommanderPropertyFile();
			File file = new File(fileName);
			String invalidValueMsg = " Default value is used.";
			if (file.exists() && file.canRead()) {
				numberOfRMMProcesses = getNumOfRMMProcessesPropertyFromFile(file);
				if (numberOfRMMProcesses != null) {
					try {
						numProcesses = Integer.valueOf(numberOfRMMProcesses);
					} catch (NumberFormatException nfe) {
						LOG.info("Value of property file parameter[numberOfRMMProcesses]=" +
								numberOfRMMProcesses + " is not a valid number. Default value is used.");
						return 1;
					}
					if (numProcesses < 1) {
						LOG.info("Value of property file parameter[numberOfRMMProcesses]=" + numProcesses +
								". It is not allowed to be less than 1. Default value is used.");
						return 1;
					}
					LOG.info("Use parameter[numberOfRMMProcesses]=" + numProcesses
							+ " from user task commander property file: " + file.getAbsolutePath());
					return numProcesses;
				} else {
					LOG.info("Value of property file parameter[numberOfRMMProcesses] is null." +
							invalidValueMsg);
				}
			} else {
				LOG.info("File: " + fileName + (file.exists() ? " can't be read." : " doesn't exist.") + invalidValueMsg);
			}
			LOG.info("No configured value for parameter[numberOfRMMProcesses] is found." +
					invalidValueMsg);
		}
		return numProcesses;
	}

	/**
	 * If there is a My Documents or Documents directory in the user home directory, the file resides under it.
	 * Otherwise, it resides directly under the user home directory.
	 * @return the absolute user defined (need to be created by user) property file of TaskCommander module
	 */
	public static String getUserDefinedTaskCommanderPropertyFile() {
		// With userHome /home/u and only a Documents folder, the file is
		// /home/u/Documents/Teltavo/Teltavo Portfolio-Analytics/configs/TaskCommander.properties.
		// With neither folder it sits directly under /home/u.
		String pathName = userHome + File.separator + "My Documents";
		// My Documents takes priority over Documents when both exist.
		if (!new File(pathName).exists()) {
			pathName = userHome + File.separator + "Documents";
			if (!new File(pathName).exists()) {
				pathName = null;
			}
		}
		if (pathName != null) {
			return pathName + File.separator + USER_TASK_COMMANDER_PROPERTY_FILE;
		}
		return userHome + File.separator + USER_TASK_COMMANDER_PROPERTY_FILE;
	}

	private String getNumOfRMMProcessesPropertyFromFile(File file) {
		PropertiesConfiguration properties = loadPropertyConfigurationFromFile(file);
		// properties is null when the file failed to load, which gives null here and the default
		// process count upstream.
		if (properties != null) {
			return (String) properties.getProperty("numberOfRMMProcesses");
		}
		return null;
	}

	/**
	 * Any load failure is logged as a warning and returned as null, so callers fall back to
	 * defaults.
	 */
	PropertiesConfiguration loadPropertyConfigurationFromFile(File file) {
		try {
			return new PropertiesConfiguration(file);
		} catch (Exception e) {
			LOG.warn("ERROR loading property file: " + file.getAbsolutePath() + ". " + e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Called with a TaskInstance, so the instance's own data, including any catch-up edits, drive
	 * the parameters.
	 */
	private BaseRMMCommandParameters loadRMMParameters(Task task) {
		Multimap<String, String> allParams = task.getAll();
		return RMMUtils.getTypeSpecificRMMParameters(dataController, allParams);
	}

	private boolean runPortfolioImport(Task task, ImporterCommandContext context, TaskInstance taskInstance) {
		BulkImporterParameters<PortfolioImporterParameters> params = BulkImporterParameters.getInstance(task.getAll(), PortfolioImporterParameters.class);
		// Like the other flat-file importers, it is named with the scheduled-task prefix, shares
		// the resolvers and observer, and writes results through an ImportResultWriter bound to
		// this instance.
		BulkPortfolioImporter importer = new BulkPortfolioImporter(
			SCHEDULED_TASK_STRING + task.getName(), dataController, assetResolver, currencyResolver, params, observer, new ImportResultWriter(taskInstance, dataController));
		importer.execute(context);
		return params.isCatchUp();
	}

	private boolean runMultiCompositeImport(Task task, ImporterCommandContext context, TaskInstance taskInstance) {
		BulkImporterParameters<MultiCompositeImporterParameters> params = BulkImporterParameters.getInstance(task.getAll(), MultiCompositeImporterParameters.class);

		// Unlike the other importers, this one is given EventRetentionStrategy.RETAIN.
		BulkMultiCompositeImporter importer = new BulkMultiCompositeImporter(SCHEDULED_TASK_STRING + task.getName(), dataController, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, new ImportResultWriter(taskInstance, dataController));
		importer.execute(context);
		return params.isCatchUp();
	}

	private boolean runGenericSingleImport(Task task, ImporterCommandContext context, TaskInstance taskInstance) {
		BulkImporterParameters<AttributeImporterSingleFormatParameters> params = BulkImporterParameters.getInstance(task.getAll(), AttributeImporterSingleFormatParameters.class);
		LOG.debug("params - " + params);
		BulkGenericSingleAttributeImporter importer = new BulkGenericSingleAttributeImporter(SCHEDULED_TASK_STRING +
																							task.getName(),
																							dataController,
																							assetResolver,
																							currencyResolver,
																							params,
																							observer,
																							new ImportResultWriter(taskInstance, dataController));
		importer.execute(context);
		return params.isCatchUp();
	}

	private boolean runGenericMultiImport(Task task, ImporterCommandContext context, TaskInstance taskInstance) {
		// The multi-attribute importer takes the base attribute parameters instead of a
		// single-format class.
		BulkImporterParameters<AttributeImporterBaseParameters> params = BulkImporterParameters.getInstance(task.getAll(), AttributeImporterBaseParameters.class);
		BulkGenericMultiAttributeImporter importer = new BulkGenericMultiAttributeImporter(SCHEDULED_TASK_STRING +
																							task.getName(),
																							dataController,
																							assetResolver,
																							currencyResolver,
																							params,
																							observer,
																							new ImportResultWriter(taskInstance, dataController));
		importer.execute(context);
		return params.isCatchUp();
	}

	private List<AssetAlias> configureAssetAliases() {
		StringBuffer path = new StringBuffer(100);
		// user.home is read directly here, so setUserHome does not change this path.
		path.append(System.getProperty("user.home"))
			.append(File.separator)
			.append("My Documents")
			.append(File.separator)
			.append("Teltavo")
			.append(File.separator)
			.append("Teltavo Portfolio-Analytics")
			.append(File.separator)
			.append("configs")
			.append(File.separator)
			.append("asset_alias.xml");

		File file = new File(path.toString());

		// if the file does not exist in the My Documents location,
		// fall back to the plain asset_alias.xml name
		if (!file.exists()) {
			// When the My Documents file is absent, the relative name asset_alias.xml is used; no
			// Documents folder is tried here.
			path = new StringBuffer("asset_alias.xml");
		}

		try {
			return AssetAliasHelper.getAssetAliases(path.toString());
		} catch (DataException ex) {
			// A read failure is logged and null is returned, which the constructor passes on to
			// the asset resolver.
			LOG.error(String.format("Error reading asset alias file [%s]", path.toString()), ex);
			return null;
		}
	}

	/**
	 * Names the current thread shortType.name@year-month-day.hour:minute without zero padding;
	 * with month 3, day 5, hour 9 and minute 7 the suffix reads -3-5.9:7 after the year.
	 */
	private void setThreadName(Task task, DateTime dateTime) {
		String taskName = task.getName();
		String taskType = task.getType().getShortName();
		String newThreadName = taskType + '.' + taskName  + '@' +
							   dateTime.getYear() + '-' + dateTime.getMonthOfYear() + '-' + dateTime.getDayOfMonth() + '.' +
							   dateTime.getHourOfDay() + ':' + dateTime.getMinuteOfHour();
		Thread.currentThread().setName(newThreadName);
	}

	/**
	 * An injected helper replaces the one getReportTaskUtil would otherwise create.
	 */
	public void setReportTaskUtil(ReportTaskUtil reportTaskUtil) {
		this.reportTaskUtil = reportTaskUtil;
	}

	/**
	 * Creates the helper on first use from the configuration reader and this class's logger, then
	 * keeps it for all later report runs.
	 */
	public ReportTaskUtil getReportTaskUtil() {
		if (reportTaskUtil == null) {
			reportTaskUtil = new ReportTaskUtil(getConfigurationReader(), LOG);
		}
		return reportTaskUtil;
	}

	/**
	 * Changes the static base directory for every later property file lookup in this process.
	 */
	public static void setUserHome(String userHomePath) {
		userHome = userHomePath;
	}
}
