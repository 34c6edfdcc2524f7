/*
 * Exposes task, task-instance and task-result persistence by forwarding each call to one of six
 * injected managers. Each call adds the current user's name from the inherited context, and most
 * writes and deletes also add its active-transaction flag. Read methods pass ResultType.HEADER for
 * header lookups and ResultType.FULL for full objects, with otherwise identical arguments. Name
 * listings fetch header sets with null name filters and reduce them to sorted, distinct names
 * through one shared function. The controller keeps no state beyond its managers, and clearCaches
 * reaches a static cache on the entity-data manager class.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.datacontroller.internal.manager.TaskInstanceManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultAssetDataManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultEntityDataManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultSummaryDataManager;
import com.teltavo.datacontroller.internal.manager.TaskManager;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceResult;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public final class DataControllerTask extends AbstractDataController implements IDataControllerTask
{
	/**
	 * Shared, stateless mapping from a task to its name. It is also applied to TaskInstance sets,
	 * which compiles only because TaskInstance is a Task subtype. It calls getName on each element
	 * without a null check.
	 */
	private static final Function<Task, String> TRANSFORM_NAMES_ONLY = new Function<Task, String>()
	{
		@Override
		public String apply(Task input)
		{
			return input.getName();
		}
	};

	/**
	 * The managers are final and assigned once in the constructor, so every call on this
	 * controller goes to the same instances.
	 */
	private final TaskManager taskManager;
	private final TaskInstanceManager taskInstanceManager;
	private final TaskInstanceResultManager taskInstanceResultManager;
	private final TaskInstanceResultSummaryDataManager taskInstanceResultSummaryDataManager;
	private final TaskInstanceResultAssetDataManager taskInstanceResultAssetDataManager;
	private final TaskInstanceResultEntityDataManager taskInstanceResultEntityDataManager;

	/*
	 * ---------- Constructors ----------
	 */
	@Inject
	private DataControllerTask(
			TaskManager taskManager,
			TaskInstanceManager taskInstanceManager,
			TaskInstanceResultManager taskInstanceResultManager,
			TaskInstanceResultSummaryDataManager taskInstanceResultDataManager,
			TaskInstanceResultAssetDataManager taskInstanceResultAssetDataManager,
			TaskInstanceResultEntityDataManager taskInstanceResultFactorDataManager)
	{
		// Guice can call this private constructor because it is marked @Inject, so instances are
		// obtained through the injector.
		this.taskManager = taskManager;
		this.taskInstanceManager = taskInstanceManager;
		this.taskInstanceResultManager = taskInstanceResultManager;
		// The parameter taskInstanceResultDataManager fills the summary-data field, and
		// taskInstanceResultFactorDataManager fills the entity-data field; keep this mapping if
		// the parameters are reordered.
		this.taskInstanceResultSummaryDataManager = taskInstanceResultDataManager;
		this.taskInstanceResultAssetDataManager = taskInstanceResultAssetDataManager;
		this.taskInstanceResultEntityDataManager = taskInstanceResultFactorDataManager;
	}

	@Override
	public void clearCaches()
	{
		// clearEntityCache is a static call, so it clears state held at class level and shared by
		// every user of that manager class, not just this controller's injected instance.
		TaskInstanceResultEntityDataManager.clearEntityCache();
	}

	@Override
	public void deleteTask(Task task)
	{
		// Writes and deletes read the username and transaction flag fresh from the context at call
		// time. No argument checks are done here, so a null task is handed to the manager
		// unchanged.
		this.taskManager.delete(task, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void deleteTaskInstance(TaskInstance taskInstance)
	{
		this.taskInstanceManager.delete(taskInstance, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void deleteTaskInstanceResultAssetData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate)
	{
		// This is the date-range overload: the instance, both dates and the context values go
		// straight to the manager, which decides how the bounds apply.
		this.taskInstanceResultAssetDataManager.delete(taskInstance, startDate, endDate, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void deleteTaskInstanceResultAssetData(TaskInstance taskInstance, PeriodAssetData periodAssetData)
	{
		this.taskInstanceResultAssetDataManager.delete(taskInstance, periodAssetData, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void deleteTaskInstanceResultEntityData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate)
	{
		this.taskInstanceResultEntityDataManager.delete(taskInstance, startDate, endDate, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void deleteTaskInstanceResultEntityDataByType(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, TypeOfData typeOfData)
	{
		// This is the same range delete with a type filter added, passed last after the
		// transaction flag to match the manager's argument order.
		this.taskInstanceResultEntityDataManager.delete(taskInstance, startDate, endDate, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction(), typeOfData);
	}

	@Override
	public void deleteTaskInstanceResultEntityData(TaskInstance taskInstance, PeriodEntityData periodEntityData)
	{
		// Delegates to the typed overload with a null type, so the untyped and typed paths share
		// one manager call.
		this.deleteTaskInstanceResultEntityDataByType(taskInstance, periodEntityData, null);
	}

	@Override
	public void deleteTaskInstanceResultEntityDataByType(TaskInstance taskInstance, PeriodEntityData periodEntityData, TypeOfData typeOfData)
	{
		this.taskInstanceResultEntityDataManager.delete(taskInstance, periodEntityData, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction(), typeOfData);
	}

	@Override
	public void deleteTaskInstanceResultSummaryData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate)
	{
		// Summary data follows the same two delete forms as asset and entity data: a date range,
		// or one period record.
		this.taskInstanceResultSummaryDataManager.delete(taskInstance, startDate, endDate, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void deleteTaskInstanceResultSummaryData(TaskInstance taskInstance, PeriodSummaryData periodSummaryData)
	{
		this.taskInstanceResultSummaryDataManager.delete(taskInstance, periodSummaryData, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public TaskInstance getLatest(Task task)
	{
		// Reads pass only the username; the transaction flag is supplied on writes and deletes
		// alone.
		return this.taskInstanceManager.getLatest(task, this.getContext().getUserCredentials().getUsername());
	}
	
	@Override
	public TaskInstance getLatest(Task task, TaskInstanceStatus status)
	{
		return this.taskInstanceManager.getLatest(task, status, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public Task getTask(Task taskHeader)
	{
		// Turns a header, such as one returned by getTaskHeaders, into the full task through the
		// manager.
		return this.taskManager.getFromHeader(taskHeader, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<Task> getTaskHeaders(String name, ITaskType taskType, Boolean archiveFlag)
	{
		// getTasks makes the identical call with FULL instead of HEADER. getTaskNames calls this
		// method with null for both name and type.
		return this.taskManager.getSet(name, taskType, ResultType.HEADER, archiveFlag, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<Task> getTaskHeadersByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
	{
		// The parameter-based search keeps the caller's argument order except that the result type
		// is inserted before the archive flag.
		return this.taskManager.getSetByParamNameAndOrValue(paramName, paramValue, ResultType.HEADER, archiveFlag, taskType, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public TaskInstance getTaskInstance(TaskInstance taskInstanceHeader)
	{
		return this.taskInstanceManager.getFromHeader(taskInstanceHeader, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public int getTaskInstanceCount(Task taskHeader, Boolean archiveFlag)
	{
		// Counts by fetching the whole header set and taking its size, so the cost grows with the
		// number of instances. Instances that the sorted set orders as equal are counted once.
		return this.getTaskInstanceHeaders(taskHeader, archiveFlag).size();
	}

	@Override
	public SortedSet<TaskInstance> getTaskInstanceHeaders(String name, ITaskType taskType, Boolean archiveFlag)
	{
		return this.taskInstanceManager.getSet(name, taskType, ResultType.HEADER, archiveFlag, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<TaskInstance> getTaskInstanceHeaders(Task task, Boolean archiveFlag)
	{
		// Unpacks the task's name and type into the name/type query, so a null task throws
		// NullPointerException here. Instances are matched by name and type, not by task identity.
		return this.taskInstanceManager.getSet(task.getName(), task.getType(), ResultType.HEADER, archiveFlag, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<TaskInstance> getTaskInstanceHeadersByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
	{
		return this.taskInstanceManager.getSetByParamNameAndOrValue(
				paramName,
				paramValue,
				ResultType.HEADER,
				archiveFlag,
				taskType,
				this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<String> getTaskInstanceNames(Boolean archiveFlag)
	{
		// Passes null for name and type, so the archive flag is the only filter argument set.
		Set<TaskInstance> taskInstances = this.getTaskInstanceHeaders(null, null, archiveFlag);
		// The TreeSet sorts names in natural String order and drops duplicates: instances named b,
		// a, b give [a, b]. A null name would make the TreeSet throw NullPointerException.
		return Sets.newTreeSet(Iterables.transform(taskInstances, TRANSFORM_NAMES_ONLY));
	}

	@Override
	public SortedSet<String> getTaskInstanceNamesForType(ITaskType taskType, Boolean archiveFlag)
	{
		// Only the type argument differs from getTaskInstanceNames; the name mapping and
		// de-duplication are the same.
		Set<TaskInstance> taskInstances = this.getTaskInstanceHeaders(null, taskType, archiveFlag);
		return Sets.newTreeSet(Iterables.transform(taskInstances, TRANSFORM_NAMES_ONLY));
	}

	@Override
	public TaskInstanceResult getTaskInstanceResult(TaskInstance taskInstanceHeader)
	{
		// This pairs with saveTaskInstanceResult, which also passes the instance and username to
		// the same manager.
		return this.taskInstanceResultManager.get(taskInstanceHeader, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public Collection<PeriodAssetData> getTaskInstanceResultAssetData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, Asset asset)
	{
		return this.taskInstanceResultAssetDataManager.getAssetData(taskInstanceHeader, startDate, endDate, asset, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public Map<LocalDate, ?> getTaskInstanceResultAssetData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, Asset asset, String statisticName)
	{
		// The statistic-name overload returns values keyed by date instead of whole period
		// records, and the value type is left open.
		return this.taskInstanceResultAssetDataManager.getAssetData(taskInstanceHeader, startDate, endDate, asset, statisticName, this.getContext().getUserCredentials().getUsername());
	}
	
	@Override
	public Map<LocalDate, Map<String,?>> getTaskInstanceResultAllAssetsData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String statisticName)
	{
		// Covers every asset at once: the outer map is keyed by date and the inner map by a string
		// key produced by the manager.
		return this.taskInstanceResultAssetDataManager.getAllAssetsData(taskInstanceHeader, startDate, endDate, statisticName, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String factorName, int rowLimit)
	{
		// rowLimit is passed after the username, unlike the asset queries, which have no limit
		// argument.
		return this.taskInstanceResultEntityDataManager.getEntityData(taskInstanceHeader, startDate, endDate, factorName, this.getContext().getUserCredentials().getUsername(), rowLimit);
	}
	
	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader, LocalDate endDate, String factorName, int dateLimit) 
	{
		// Takes only an end date and a dateLimit instead of a start date and row limit; the
		// username still precedes the limit.
		return this.taskInstanceResultEntityDataManager.getEntityDataWithDateLimit(taskInstanceHeader, endDate, factorName, this.getContext().getUserCredentials().getUsername(), dateLimit);
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(
			TaskInstance taskInstanceHeader,
			LocalDate startDate,
			LocalDate endDate,
			String entityName,
			TypeOfData typeOfData,
			int rowLimit)
	{
		// This is the typed form of the range query; the type is inserted between the username and
		// rowLimit.
		return this.taskInstanceResultEntityDataManager.getEntityDataByType(taskInstanceHeader, startDate, endDate, entityName, this.getContext().getUserCredentials().getUsername(), typeOfData, rowLimit);
	}
	
	@Override	
	public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(
			TaskInstance taskInstanceHeader,
			LocalDate endDate,
			String entityName,
			TypeOfData typeOfData,
			int dateLimit)
	{
		// The typed date-limit query uses the same ordering: username, then type, then dateLimit.
		return this.taskInstanceResultEntityDataManager.getEntityDataByTypeWithDateLimit(taskInstanceHeader, endDate, entityName, this.getContext().getUserCredentials().getUsername(), typeOfData, dateLimit);
	}

	@Override
	public Map<LocalDate, ?> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String factorName, String statisticName, int rowLimit)
	{
		// Selecting one statistic changes the return type from period records to values keyed by
		// date.
		return this.taskInstanceResultEntityDataManager.getEntityData(taskInstanceHeader, startDate, endDate, factorName, statisticName, this.getContext().getUserCredentials().getUsername(), rowLimit);
	}
	
	@Override
	public Map<LocalDate, ?> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader, LocalDate endDate, String factorName, String statisticName, int dateLimit)
	{
		return this.taskInstanceResultEntityDataManager.getEntityDataWithDateLimit(taskInstanceHeader, endDate, factorName, statisticName, this.getContext().getUserCredentials().getUsername(), dateLimit);
	}

	@Override
	public Map<LocalDate, Map<String, ?>> getTaskInstanceResultEntityStatisticData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String statisticName)
	{
		// Covers one statistic across entities: the outer map is keyed by date and the inner map
		// by a string key produced by the manager.
		return this.taskInstanceResultEntityDataManager.getEntityStatisticData(taskInstanceHeader, startDate, endDate, statisticName, this.getContext().getUserCredentials().getUsername());
	}
	
	@Override
	public Map<String, Map<String, ?>> getTaskInstanceResultEntityData(TaskInstance taskInstance, LocalDate date, Set<String> columnDisplayNames, int rowLimit)
	{
		// A single-date query restricted to the given column display names; results are keyed
		// first by one string and then by another.
		return this.taskInstanceResultEntityDataManager.getEntityData(taskInstance, date, columnDisplayNames, this.getContext().getUserCredentials().getUsername(), rowLimit);
	}

	@Override
	public Collection<PeriodSummaryData> getTaskInstanceResultSummaryData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, int rowLimit)
	{
		// Summary data follows the same range-plus-rowLimit pattern as entity data.
		return this.taskInstanceResultSummaryDataManager.getSummary(taskInstance, startDate, endDate, this.getContext().getUserCredentials().getUsername(), rowLimit);
	}

	@Override
	public Map<LocalDate, ?> getTaskInstanceResultSummaryData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String statisticName, int rowLimit)
	{
		// Naming a statistic returns values keyed by date instead of summary records.
		return this.taskInstanceResultSummaryDataManager.getSummary(taskInstance, startDate, endDate, statisticName, this.getContext().getUserCredentials().getUsername(), rowLimit);
	}

	@Override
	public SortedSet<TaskInstance> getTaskInstances(String name, ITaskType taskType, Boolean archiveFlag)
	{
		// This is the FULL counterpart of getTaskInstanceHeaders(String, ITaskType, Boolean), with
		// the same filters.
		return this.taskInstanceManager.getSet(name, taskType, ResultType.FULL, archiveFlag, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<TaskInstance> getTaskInstances(Task task, Boolean archiveFlag)
	{
		// As in the header version, a null task throws here and matching is by name and type.
		return this.taskInstanceManager.getSet(task.getName(), task.getType(), ResultType.FULL, archiveFlag, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<TaskInstance> getTaskInstancesByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
	{
		return this.taskInstanceManager.getSetByParamNameAndOrValue(paramName, paramValue, ResultType.FULL, archiveFlag, taskType, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<String> getTaskNames(Boolean archiveFlag)
	{
		Set<Task> tasks = this.getTaskHeaders(null, null, archiveFlag);
		// Task names are sorted and de-duplicated in the same way as instance names, through the
		// same shared function.
		return Sets.newTreeSet(Iterables.transform(tasks, TRANSFORM_NAMES_ONLY));
	}

	@Override
	public SortedSet<String> getTaskNames(ITaskType taskType, Boolean archiveFlag)
	{
		Set<Task> tasks = this.getTaskHeaders(null, taskType, archiveFlag);
		return Sets.newTreeSet(Iterables.transform(tasks, TRANSFORM_NAMES_ONLY));
	}

	@Override
	public SortedSet<Task> getTasks(String name, ITaskType taskType, Boolean archiveFlag)
	{
		return this.taskManager.getSet(name, taskType, ResultType.FULL, archiveFlag, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<Task> getTasksByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
	{
		return this.taskManager.getSetByParamNameAndOrValue(paramName, paramValue, ResultType.FULL, archiveFlag, taskType, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public void saveTask(Task task)
	{
		this.taskManager.save(task, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTaskInstance(TaskInstance taskInstance)
	{
		this.taskInstanceManager.save(taskInstance, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTaskInstanceResult(TaskInstance taskInstance, TaskInstanceResult result)
	{
		// Unlike the other saves, only the username is passed here; no transaction flag from the
		// context reaches the result manager.
		this.taskInstanceResultManager.save(taskInstance, result, this.getContext().getUserCredentials().getUsername());
	}

	@Override
	public void saveTaskInstanceResultAssetData(TaskInstance taskInstance, PeriodAssetData result)
	{
		this.taskInstanceResultAssetDataManager.save(taskInstance, result, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTaskInstanceResultAssetData(TaskInstance taskInstance, Set<PeriodAssetData> result)
	{
		// Single-record and set saves go to the separate manager methods save and saveSet, with
		// the same context values.
		this.taskInstanceResultAssetDataManager.saveSet(taskInstance, result, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, PeriodEntityData result)
	{
		// The single-record entity save takes no type; only the set overloads carry one.
		this.taskInstanceResultEntityDataManager.save(taskInstance, result, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result)
	{
		// Delegates with a null type, so both set saves share one manager call.
		this.saveTaskInstanceResultEntityData(taskInstance, result, null);
	}

	@Override
	public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result, TypeOfData typeOfData)
	{
		this.taskInstanceResultEntityDataManager.saveSet(taskInstance, result, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction(), typeOfData);
	}

	@Override
	public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, PeriodSummaryData result)
	{
		this.taskInstanceResultSummaryDataManager.save(taskInstance, result, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, Set<PeriodSummaryData> result)
	{
		this.taskInstanceResultSummaryDataManager.saveSet(taskInstance, result, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTaskInstanceSet(Set<TaskInstance> taskInstances)
	{
		// Instance sets and task sets are saved through saveSet in one call each, rather than one
		// call per element from here.
		this.taskInstanceManager.saveSet(taskInstances, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTaskSet(Set<Task> tasks)
	{
		this.taskManager.saveSet(tasks, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public boolean taskExists(String taskName, ITaskType taskType)
	{
		// An existence check by name and type for the current user; like the other reads, it
		// passes no transaction flag.
		return this.taskManager.exists(taskName, taskType, this.getContext().getUserCredentials().getUsername());
	}
}
