package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceResult;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public class TaskControllerMock extends DataControllerUnsupported{

	/**
	 * Holds both plain tasks and TaskInstance objects, grouped per type; each set is a HashSet, so
	 * iteration order within a type is unspecified.
	 */
	Map<TaskType,Set<Task>> tasks = Maps.newHashMap();
	/**
	 * One result per instance; a later save for an equal instance replaces the earlier result.
	 */
	Map<TaskInstance,TaskInstanceResult> taskInstancesResults = Maps.newHashMap();
	
	// Results
	Multimap<TaskInstance,PeriodSummaryData> taskInstancesPeriodSummaries = LinkedHashMultimap.create();
	/**
	 * Filled by the single-argument entity saves; the typed save and typed read use the three
	 * multimaps below instead.
	 */
	Multimap<TaskInstance,PeriodEntityData> taskInstancesPeriodFactors = LinkedHashMultimap.create();
	Multimap<TaskInstance,PeriodEntityData> taskInstancesAssetDetails = LinkedHashMultimap.create();
	Multimap<TaskInstance,PeriodEntityData> taskInstancesFileSummaries = LinkedHashMultimap.create();
	Multimap<TaskInstance,PeriodEntityData> taskInstancesCompositeAssetDetails = LinkedHashMultimap.create();

	@Override
	public Task getTask(Task task) {
		// Covers a null type and a type with nothing saved yet; both yield null.
		if(task.getType() == null || tasks.get(task.getType()) == null) {
			return null;
		}
		
		Iterator<Task> tasksById = tasks.get(task.getType()).iterator();
		
		while(tasksById.hasNext()) {
			Task t = tasksById.next();
			// Matching compares hashCode only, not equals, and the first stored task with the same
			// hash is returned.
			if(t.hashCode() == task.hashCode()) {
				return t;
			}
		}
		
		return null;
	}

	@Override
	public void deleteTask(Task task) {
		if(task.getType() == null || tasks.get(task.getType()) == null) {
			return;
		}
		
		Iterator<Task> tasksById = tasks.get(task.getType()).iterator();
		
		while(tasksById.hasNext()) {
			Task t = tasksById.next();
			// Every stored task whose hash matches is removed, not just the first, because the
			// loop keeps going after a removal.
			if(t.hashCode() == task.hashCode()) {
				tasksById.remove();
			}
		}
		
	}

	@Override
	public void saveTask(Task task) {
		// HashSet.add keeps an existing equal element, so the old copy is removed first to make
		// the new object the stored one.
		if(task.getType() != null && tasks.get(task.getType()) != null) {
			tasks.get(task.getType()).remove(task);
			tasks.get(task.getType()).add(task);
		} else {
			Set<Task> list = Sets.newHashSet();
			list.add(task);
			// The cast is needed because getType is declared with a wider type than the map key.
			tasks.put((TaskType)task.getType(), list);
		}
	}
	
		@Override
	public SortedSet<Task> getTasksByParamNameAndOrValue(String parameterName, String parameterValue, Boolean archiveFlag, TaskType taskType) {
		
		SortedSet<Task> tasksToReturn = Sets.newTreeSet();
		
		// Get returns tasks
		Set<Task> returnsTasks = null;

		// Only these three types are ever consulted; any other taskType leaves all three sets null
		// and the result empty.
		if(taskType.equals(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS)) {
			returnsTasks = this.tasks.get(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS);
		}
		
		// Get factor tasks
		Set<Task> factorTasks = null;
		if(taskType.equals(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR)) {
			factorTasks = this.tasks.get(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR);
		}
		
		// Get risk model machine tasks
		Set<Task> rmmTasks = null;
		if(taskType.equals(TaskType.RISK_MODEL_MACHINE)) {
			rmmTasks = this.tasks.get(TaskType.RISK_MODEL_MACHINE);
		}
		
		// Combine the tasks found
		SortedSet<Task> tasks = Sets.newTreeSet();
		if(returnsTasks != null)
			tasks.addAll(returnsTasks);
		if(factorTasks != null)
			tasks.addAll(factorTasks);
		if(rmmTasks != null)
			tasks.addAll(rmmTasks);
		
		// Both task headers and task instances of the type are scanned here, since no instanceof
		// filter is applied.
		for(Task task : tasks) {
			Multimap<String, String> taskData = task.getAll();
			
			// The task matches when parameterValue is one of the values held under parameterName,
			// for example value "A" among ["A","B"].
			boolean matchParameterValue = taskData.get(parameterName) != null && taskData.get(parameterName).contains(parameterValue);
			// A null archiveFlag accepts archived and unarchived tasks alike.
			boolean matchArchivedFlag = archiveFlag == null? true : archiveFlag.booleanValue() == task.isArchiveFlag();
			
			if(matchParameterValue && matchArchivedFlag) {
				tasksToReturn.add(task);
			}
					
		}
		
		return tasksToReturn;
	}

	@Override
	public SortedSet<Task> getTaskHeadersByParamNameAndOrValue(String parameterName, String parameterValue,
			Boolean archiveFlag, TaskType taskType) {
		// Headers are not distinguished from full tasks here, so this returns exactly what the
		// full lookup returns.
		return getTasksByParamNameAndOrValue(parameterName, parameterValue, archiveFlag, taskType);
	}

	@Override
	public SortedSet<String> getTaskNames(ITaskType taskType, Boolean archiveFlag) {
		SortedSet<String> tasksToReturn = Sets.newTreeSet();
		
		// Filter by task type
		Set<Task> tasksForType = tasks.get(taskType);
		if(tasksForType != null) {
			for(Task task : tasksForType) {		
				// Instances are skipped so only header names are listed; the TreeSet also
				// collapses duplicate names into one entry.
				if(!(task instanceof TaskInstance) &&
				   (archiveFlag == null || archiveFlag.booleanValue() == task.isArchiveFlag())) {
					tasksToReturn.add(task.getName());
				}
			}
		}
		
		return tasksToReturn;
	}

	@Override
	public SortedSet<Task> getTaskHeaders(String name, ITaskType taskType,
			Boolean archiveFlag) {
		SortedSet<Task> tasksToReturn = Sets.newTreeSet();
		
		// Copying into a TreeSet makes the scan run in the tasks' natural order, which the result
		// set keeps as well.
		SortedSet<Task> tasks = Sets.newTreeSet();
		
		Set<Task> returnsTasks = this.tasks.get(taskType);
		
		if(returnsTasks != null)
			tasks.addAll(returnsTasks);
		
		for(Task task : tasks) {
			if(!(task instanceof TaskInstance) && task.getName().equals(name)) {
				tasksToReturn.add(task);
			}
		}
		
		
		return tasksToReturn;
		
	}

	@Override
	public void saveTaskInstance(TaskInstance task) {
		// Same replace-by-remove-then-add rule as saveTask, storing the instance in the same
		// per-type set as the headers.
		if(task.getType() != null && tasks.get(task.getType()) != null) {
			tasks.get(task.getType()).remove(task);
			tasks.get(task.getType()).add(task);
		} else {
			Set<Task> list = Sets.newHashSet();
			list.add(task);
			tasks.put((TaskType)task.getType(), list);
		}
	}
	
	@Override
	public TaskInstance getLatest(Task task) {
		return getLatest(task, null);
	}
	
	@Override
	public TaskInstance getLatest(Task task, TaskInstanceStatus status) {
		Set<Task> tasksForType = tasks.get(task.getType());
		TaskInstance latestTaskInstance = null;
		
		if(tasksForType != null) {
			for(Task taskInstance : tasksForType) {
				// Keeps the instance with the strictly latest start among those sharing the
				// header's name and status; with starts at 10:00 and 11:00 the 11:00 one wins.
				if(taskInstance instanceof TaskInstance &&
				   taskInstance.getName().equals(task.getName()) &&
				   isLatest((TaskInstance)taskInstance, latestTaskInstance) && 
				   isStatusEqual((TaskInstance)taskInstance, status)) {
					
					latestTaskInstance = (TaskInstance)taskInstance;
				}
			}
		}
		
		return latestTaskInstance;
	}

	private boolean isLatest(TaskInstance taskInstance, TaskInstance latestTaskInstance) {
		// A start equal to the current best does not replace it, so ties keep whichever came first
		// in HashSet order.
		return latestTaskInstance == null || 
			   taskInstance.getStartDateTime().isAfter(latestTaskInstance.getStartDateTime());
	}
	
	private boolean isStatusEqual(TaskInstance taskInstance, TaskInstanceStatus status) {
		// A null status matches every instance.
		return status == null || status.equals(taskInstance.getStatus());
	}

	@Override
	public TaskInstance getTaskInstance(TaskInstance taskInstance) {
		if(taskInstance.getType() == null || tasks.get(taskInstance.getType()) == null) {
			return null;
		}
		
		Iterator<Task> tasksById = tasks.get(taskInstance.getType()).iterator();
		
		while(tasksById.hasNext()) {
			Task t = tasksById.next();
			// Same hash-based match as getTask, but plain task headers with a colliding hash are
			// passed over.
			if(t instanceof TaskInstance && t.hashCode() == taskInstance.hashCode()) {
				return (TaskInstance)t;
			}
		}
		
		return null;
	}

	@Override
	public SortedSet<String> getTaskInstanceNamesForType(ITaskType type, Boolean archiveFlag) {
		Set<Task> tasksForType = tasks.get(type);
		SortedSet<String> tasksToReturn = Sets.newTreeSet();
		if(tasksForType != null) {
			for(Task task : tasksForType) {
				// Only instances whose archive flag equals the given one are named; duplicates
				// collapse in the TreeSet.
				if(task instanceof TaskInstance && ((TaskInstance)task).isArchiveFlag() == archiveFlag) {
					tasksToReturn.add(task.getName());
				}
			}
		}
		
		return tasksToReturn;
	}

	@Override
	public void saveTaskInstanceResult(TaskInstance taskInstance, TaskInstanceResult result) {
		taskInstancesResults.put(taskInstance, result);
	}

	@Override
	public TaskInstanceResult getTaskInstanceResult(TaskInstance taskInstance) {
		return taskInstancesResults.get(taskInstance);
	}

	@Override
	public SortedSet<TaskInstance> getTaskInstances(String name, ITaskType taskType, Boolean archiveFlag) {
		Set<Task> tasksForType = tasks.get(taskType);
		SortedSet<TaskInstance> tasksToReturn = Sets.newTreeSet();
		if(tasksForType != null) {
			for(Task taskInstance : tasksForType) {
				// An instance must match the type, the exact name and the archive flag to be
				// returned.
				if(taskInstance instanceof TaskInstance && 
				   taskInstance.isArchiveFlag() == (archiveFlag) && 
				   taskInstance.getName().equals(name)) {
					tasksToReturn.add((TaskInstance)taskInstance);
				}
			}
		}
		return tasksToReturn;
	}

	@Override
	public int getTaskInstanceCount(Task taskHeader, Boolean archiveFlag) {
		// The count is the size of the same filtered set that getTaskInstances builds for the
		// header's name and type.
		return getTaskInstances(taskHeader.getName(), taskHeader.getType(),archiveFlag).size();
	}

	@Override
	public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, PeriodSummaryData result) {
		taskInstancesPeriodSummaries.put(taskInstance, result);
	}

	@Override
	public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, Set<PeriodSummaryData> result) {
		// Multimap.get returns a live view, so adding to it writes the entries into the multimap
		// even when the key had no values yet.
		taskInstancesPeriodSummaries.get(taskInstance).addAll(result);
	}

	@Override
	public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, PeriodEntityData result) {
		taskInstancesPeriodFactors.put(taskInstance, result);
	}

	@Override
	public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result) {
		taskInstancesPeriodFactors.get(taskInstance).addAll(result);
	}

	@Override
	public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result, IDataControllerTask.TypeOfData typeOfData) {
		// Each data type goes to its own multimap; a type other than these three stores nothing.
		if(typeOfData == IDataControllerTask.TypeOfData.ASSET) 
			taskInstancesAssetDetails.get(taskInstance).addAll(result);
		
		if(typeOfData == IDataControllerTask.TypeOfData.FILE) 
			taskInstancesFileSummaries.get(taskInstance).addAll(result);
		
		if(typeOfData == IDataControllerTask.TypeOfData.COMPOSITE_ASSET) 
			taskInstancesCompositeAssetDetails.get(taskInstance).addAll(result);
		
	}

	@Override
	public Collection<PeriodSummaryData> getTaskInstanceResultSummaryData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, int numberOfRows) {
			Set<PeriodSummaryData> results = Sets.newHashSet();
			
			// An instance with nothing saved gives an empty collection, so the loop runs zero
			// times and an empty set is returned.
			Collection<PeriodSummaryData> factors = taskInstancesPeriodSummaries.get(taskInstanceHeader);
			
			for(PeriodSummaryData factorData : factors) {
				LocalDate factorDataDate = factorData.getKey().getPeriodDate();
				
				boolean isInDateRange = isInDateRange(factorDataDate, startDate, endDate);
				
				if(isInDateRange) {
					results.add(factorData);
				}
				
			}
			
			return results;
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String factorName, int numberOfRows) {
		Set<PeriodEntityData> results = Sets.newHashSet();
		
		Collection<PeriodEntityData> factors = taskInstancesPeriodFactors.get(taskInstanceHeader);
		
		for(PeriodEntityData factorData : factors) {
			LocalDate factorDataDate = factorData.getKey().getPeriodDate();
			
			boolean isInDateRange = isInDateRange(factorDataDate, startDate, endDate);
			
			// Any non-null factorName leaves this false, so such calls always return an empty
			// collection.
			boolean isFactorName = factorName == null; // Filtering by factor name is not implemented
			
			if(isInDateRange && isFactorName) {
				results.add(factorData);
			}
			
		}
		
		return results;
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String factorName, IDataControllerTask.TypeOfData typeOfData, int numberOfRows) {
		
		// These branches return the multimap's live view rather than a copy, and no date filtering
		// is applied.
		if(typeOfData == IDataControllerTask.TypeOfData.ASSET) 
			return taskInstancesAssetDetails.get(taskInstanceHeader);
		
		if(typeOfData == IDataControllerTask.TypeOfData.FILE) 
			return taskInstancesFileSummaries.get(taskInstanceHeader);
		
		if(typeOfData == IDataControllerTask.TypeOfData.COMPOSITE_ASSET) 
			return taskInstancesCompositeAssetDetails.get(taskInstanceHeader);
	
	
		// Reached for any data type other than the three above.
		return null;
	}
	
	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader, 
	  		LocalDate endDate, String entityName, int dateLimit) {
	
		Set<PeriodEntityData> results = Sets.newHashSet();
		
		Collection<PeriodEntityData> factors = taskInstancesPeriodFactors.get(taskInstanceHeader);
		
		for(PeriodEntityData factorData : factors) {
			LocalDate factorDataDate = factorData.getKey().getPeriodDate();
			
			// Only an upper bound is applied; entries from any date up to endDate qualify.
			boolean isInDateRange = isInDateRange(factorDataDate, null, endDate);
			
			// Entries are taken in insertion order until dateLimit is reached; with a limit of 2
			// and three in-range rows, the first two saved are kept.
			if(isInDateRange && results.size() < dateLimit) {
				results.add(factorData);
			}
			
		}
		
		return results;
		
	}

	private boolean isInDateRange(LocalDate factorDataDate, LocalDate startDate, LocalDate endDate) {
		// Both bounds are inclusive and a null bound is open, so a period date equal to startDate
		// or endDate is kept.
		boolean isAfterStartDate = startDate == null || factorDataDate.isAfter(startDate) || factorDataDate.equals(startDate);
		boolean isBeforeEndDate = endDate == null || factorDataDate.isBefore(endDate) || factorDataDate.equals(endDate);
		
		return isAfterStartDate && isBeforeEndDate;
	}

	@Override
	public Map<LocalDate, ?> getTaskInstanceResultSummaryData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String statisticName, int numberOfRows) {
		Map<LocalDate,Object> results = Maps.newHashMap();

		Collection<PeriodSummaryData> factors = taskInstancesPeriodSummaries.get(taskInstance);
		
		for(PeriodSummaryData factorData : factors) {
			LocalDate factorDataDate = factorData.getKey().getPeriodDate();
			
			boolean isInDateRange = isInDateRange(factorDataDate, startDate, endDate);
			
			// Summaries lacking the named statistic are skipped instead of being mapped to null.
			if(isInDateRange &&
			   factorData.getSummaryData().containsKey(statisticName)) {
				// When two summaries share a period date, the one saved later overwrites the
				// earlier value in the map.
				results.put(factorDataDate, factorData.getSummaryData().get(statisticName));
			}
			
		}
		
		return results;
	}
	
}
