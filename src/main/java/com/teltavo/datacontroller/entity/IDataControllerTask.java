package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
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

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
* Reads and writes task-related data
*/	
public interface IDataControllerTask extends IDataControllerContextPass, IDataControllerCacheAware {
	
		
	/**
	 * Interface fields are implicitly public, static and final. -1 can never be a real row count,
	 * so it stays distinct from any actual rowLimit value passed to the reads below.
	 */
	public int ALL_ROWS_VALUE = -1;
	
	
	/**
	 * Nested enums are implicitly static. This one selects which kind of PeriodEntityData the
	 * ByType delete, the typed reads and the typed save act on.
	 */
	public static enum TypeOfData
	{		
		/**
		 * Renaming a constant changes its name(), and reordering changes its ordinal(). Either
		 * change breaks any stored or transmitted form that relies on them.
		 */
		ASSET,
		FILE,
		COMPOSITE_ASSET
	
	}	
	
	/**
	* Deletes the specified Tasks from the database
	*/
	public abstract void deleteTask (Task task);
	
	/**
	* Deletes the specified TaskInstances from the database
	*/
	public abstract void deleteTaskInstance (TaskInstance taskInstance);
	
	/**
	* Deletes all PeriodAssetData from the database that have startDate & endDate equals theirs
	*/
	public abstract void deleteTaskInstanceResultAssetData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate);
	
	/**
	* Deletes all PeriodAssetData from the database that equal the set of PeriodAssetData passed in
	*/
	public abstract void deleteTaskInstanceResultAssetData (TaskInstance taskInstance, PeriodAssetData assetData);
	
	/**
	* Deletes all PeriodEntityData from the database that have startDate & endDate equals theirs
	*/
	public abstract void deleteTaskInstanceResultEntityData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate);
	/**
	 * Same date-range delete as the untyped overload above, but limited to entity data of the
	 * given TypeOfData.
	 */
	public abstract void deleteTaskInstanceResultEntityDataByType (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, TypeOfData  type);
	
	/**
	* Deletes all PeriodEntityData from the database that equal the set of PeriodEntityData passed in
	*/
	public abstract void deleteTaskInstanceResultEntityData (TaskInstance taskInstance, PeriodEntityData entityData);
	
	
	/**
	 * Same delete-by-equal-data as the untyped overload above, but limited to entity data of the
	 * given TypeOfData.
	 */
	public abstract void deleteTaskInstanceResultEntityDataByType (TaskInstance taskInstance, PeriodEntityData entityData, TypeOfData  type);
	
	
	/**
	* Deletes all PeriodSummaryData from the database that have startDate & endDate equals theirs
	*/
	public abstract void deleteTaskInstanceResultSummaryData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate);
	
	/**
	* Deletes all PeriodSummaryData from the database that equal the set of PeriodSummaryData passed in
	*/
	public abstract void deleteTaskInstanceResultSummaryData (TaskInstance taskInstance, PeriodSummaryData summaryData);
	
	/**
	* Retrieves the latest successful task instance for the specified task.
	*/
	public abstract TaskInstance getLatest (Task task);
	
	/**
	* Retrieves the latest task instance with the specified status for the specified task.
	* Passing a null status will cause this method to return the latest task regardless of status.
	*/
	public abstract TaskInstance getLatest (Task task, TaskInstanceStatus status);
	
	
	/**
	* Retrieves the Task object corresponding to the given
	* name/type combination from the database. 
	* 
	*/
	public abstract Task getTask (Task criteria);
	
	/**
	* Retrieves all Task headers from the database with the specified name and taskType.
	* Either, but not both, arguments may be null, but passing a null value for both
	* will cause an IllegalArgumentException to be thrown. For example:
	* 
	* 		getTaskHeaders ("Test", null) will return all tasks whose name is "Test" 
	*			(both InstanceTask and Task instances).
	* 
	*		getTaskHeaders (null, InstanceTaskType.myType) will return all tasks of type InstanceTaskType.myType 
	*			(both InstanceTask and Task instances).
	* 
	* 		getTaskHeaders ("Test", InstanceTaskType.myType) will return all tasks of type InstanceTaskType.myType 
	*			and whose name is "Test" (will return both InstanceTask and Task instances).
	*
	*  The active argument specifies whether to return only enabled tasks or to
	*  return all tasks.
	* 
	*/
	public abstract SortedSet<Task> getTaskHeaders (String taskName, ITaskType taskType, Boolean active);
	/**
	 * Takes the concrete TaskType, not ITaskType as getTaskHeaders does. No rule for null
	 * paramName, paramValue or taskType is declared here, unlike the both-null
	 * IllegalArgumentException documented for getTaskHeaders.
	 */
	public abstract SortedSet<Task> getTaskHeadersByParamNameAndOrValue(String paramName, String paramValue, Boolean active, TaskType taskType);
	
	
	/**
	* Retrieves the TaskInstance object corresponding to the given
	* taskID.
	*/
	public abstract TaskInstance getTaskInstance (TaskInstance criteria);
	
	/**
	* Returns the number of task instances for the specified task
	* Passing a null task will cause this method to return the number for all tasks 
	*/	
	public abstract int getTaskInstanceCount (Task task, Boolean activeTasksOnly);
	
	/**
	* Retrieves all TaskInstance headers from the database with the specified name and taskType.
	* Either, but not both, arguments may be null, but passing a null value for both
	* will cause an IllegalArgumentException to be thrown. For example:
	* 
	* 		getTaskInstanceHeaders ("Test", null) will return all task instances whose name
	*			is "Test" (and based on any type of task).
	* 
	*		getTaskInstanceHeaders (null, InstanceTaskType.myType) will return all task instances
	*			whose type is InstanceTaskType.myType.
	* 
	* 		getTaskInstanceHeaders ("Test", InstanceTaskType.myType) will return all task instances
	*			whose type is InstanceTaskType.myType and whose name is "Test".
	* 
	*  The active argument specifies whether to return only enabled task instances or to
	*  return all task instances.
	*  
	*/
	public abstract SortedSet<TaskInstance> getTaskInstanceHeaders (String taskName, ITaskType taskType, Boolean active);
	/**
	 * Selects instances by a Task object instead of a name/type pair, so the both-null rule above
	 * does not apply to it.
	 */
	public abstract SortedSet<TaskInstance> getTaskInstanceHeaders (Task task, Boolean active);
	/**
	 * Parameter-based header lookup for instances. It follows the same conventions as
	 * getTaskHeadersByParamNameAndOrValue.
	 */
	public abstract SortedSet<TaskInstance> getTaskInstanceHeadersByParamNameAndOrValue(String paramName, String paramValue, Boolean active, TaskType taskType);
	
	/**
	* Retrieves all TaskInstance names from the database.
	*  The active argument specifies whether to return only enabled task instances or to
	*  return all task instances.
	*/
	public abstract SortedSet<String> getTaskInstanceNames (Boolean active);
	
	/**
	* Retrieves all TaskInstance names from the database for the specified taskType.
	* If a null taskType is passed in then all task instances will be returned.
	* The active argument specifies whether to return only enabled task instances or to
	* return all task instances.
	*/
	public abstract SortedSet<String> getTaskInstanceNamesForType (ITaskType taskType, Boolean active);
	
	/**
	* Retrieves the TaskInstanceResult object corresponding to the given
	* TaskInstance.
	*/
	public abstract TaskInstanceResult getTaskInstanceResult (TaskInstance criteria);
	
	/**
	* Returns the set of PeriodAssetData objects for the passed Task/Instance where
	*	- PeriodAssetData startDate or endDate is in date range.
	*  - Passed assets are null OR are included in PeriodAssetData.
	*/
	public abstract Collection<PeriodAssetData> getTaskInstanceResultAssetData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, Asset assetIn);

	/**
	* Function that will query database for a single column of data in the specific date range.  This is designed to make getting 
	* an in memory data set quick and efficient for consumption in display charts or other similar needs.
	*/
	public abstract Map<LocalDate, ?> getTaskInstanceResultAssetData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, Asset assetIn, String dataName);

	/**
	* Returns all the AssetData for all assets for the submitted parameters of a single asset column specified by the name parameter.  This will ensure that
	* the data is returned in a consistent data format for the initial data set.
	*/
	public abstract Map<LocalDate, Map<String, ?>> getTaskInstanceResultAllAssetsData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String dataName);
		
	/**
	* Returns the set of PeriodEntityData objects for the passed Task/Instance where
	*	- PeriodEntityData startDate or endDate is in date range.
	*/
	public abstract Collection<PeriodEntityData> getTaskInstanceResultEntityData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String entityName, int rowLimit);
	
	/**
	 * Returns the PeriodEntityData that equals to the submitted date as Transfer date.
	 */
	public abstract Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstance, LocalDate date, String entityName, int rowLimit);
		
	/**
	 * Single-column form, keyed by date. Because the result is a Map keyed by LocalDate, it holds
	 * at most one value per date.
	 */
	public abstract Map<LocalDate, ?> getTaskInstanceResultEntityData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String entityName, String dataName, int rowLimit);

	/**
	 * Single-date variant of the column read above. Its results are still keyed by LocalDate.
	 */
	public abstract Map<LocalDate, ?> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstance, LocalDate date, String entityName, String dataName, int rowLimit);

	/**
	 * The outer key is the date and the inner key is a String. Unlike the other entity reads, it
	 * takes no rowLimit.
	 */
	public abstract Map<LocalDate, Map<String, ?>> getTaskInstanceResultEntityStatisticData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String entityName);

	/**
	 * Same as the untyped entity read, but limited to data of the given TypeOfData.
	 */
	public abstract Collection<PeriodEntityData> getTaskInstanceResultEntityData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String entityName, TypeOfData  type, int rowLimit);
	
	/**
	 * Single-date form of the typed entity read above.
	 */
	public abstract Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit (TaskInstance taskInstance, LocalDate date, String entityName, TypeOfData  type, int rowLimit);
	
	/**
	 * One date and several entity names. The outer map is keyed by String, because the date is
	 * fixed.
	 */
	public abstract Map<String, Map<String, ?>> getTaskInstanceResultEntityData  (TaskInstance taskInstance, LocalDate date, Set<String> entityNames, int rowLimit);
		
	/**
	* Returns the set of PeriodSummaryData objects for the passed Task/Instance where
	*	- PeriodSummaryData startDate or endDate is in date range.
	*/
	public abstract Collection<PeriodSummaryData> getTaskInstanceResultSummaryData (TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, int rowLimit);
	
	/**
	 * Single-column summary read. As with the entity form, the Map keyed by LocalDate keeps at
	 * most one value per date.
	 */
	public abstract Map<LocalDate, ?> getTaskInstanceResultSummaryData(TaskInstance inInstance, LocalDate startDate, LocalDate endDate, String columnName, int rowLimit);
	
	
	/**
	* Retrieves all TaskInstances from the database with the specified name and taskType.
	* Either, but not both, arguments may be null, but passing a null value for both
	* will cause an IllegalArgumentException to be thrown. For example:
	* 
	* 		getTaskInstances ("Test", null) will return all task instances whose name
	*			is "Test" (and based on any type of task).
	* 
	*		getTaskInstances (null, InstanceTaskType.myType) will return all task instances
	*			whose type is InstanceTaskType.myType.
	* 
	* 		getTaskInstances ("Test", InstanceTaskType.myType) will return all task instances
	*			whose type is InstanceTaskType.myType and whose name is "Test".
	* 
	*  The active argument specifies whether to return only enabled task instances or to
	*  return all task instances.
	*  
	*/
	public abstract SortedSet<TaskInstance> getTaskInstances (String taskName, ITaskType taskType, Boolean active);
	/**
	 * Selects instances by a Task object instead of a name/type pair, so the both-null rule above
	 * does not apply to it.
	 */
	public abstract SortedSet<TaskInstance> getTaskInstances (Task task, Boolean active);
	/**
	 * Parameter-based full-object lookup for instances. It uses the same argument conventions as
	 * the header form.
	 */
	public abstract SortedSet<TaskInstance> getTaskInstancesByParamNameAndOrValue(String paramName, String paramValue, Boolean active, TaskType taskType);
	
	/**
	* Retrieves all Task names from the database.
	*  The active argument specifies whether to return only enabled tasks or to
	*  return all tasks.
	*/
	public abstract SortedSet<String> getTaskNames (Boolean active);
	
	/**
	* Retrieves all Task names from the database for the specified taskType.
	* If a null taskType is passed in then all tasks will be returned.
	* The active argument specifies whether to return only enabled tasks or to
	* return all tasks.
	*/
	public abstract SortedSet<String> getTaskNames (ITaskType taskType, Boolean active);
	
	/**
	* Retrieves all Task objects from the database with the specified name and taskType.
	* Either, but not both, arguments may be null, but passing a null value for both
	* will cause an IllegalArgumentException to be thrown. For example:
	* 
	* 		getTasks ("Test", null) will return all tasks whose name is "Test"
	* 
	*		getTasks (null, InstanceTaskType.myType) will return all tasks of type InstanceTaskType.myType
	* 
	* 		getTasks ("Test", InstanceTaskType.myType) will return all tasks of type InstanceTaskType.myType
	*			and whose name is "Test".
	*
	*  The active argument specifies whether to return only enabled tasks or to
	*  return all tasks.
	* 
	*/
	public abstract SortedSet<Task> getTasks (String taskName, ITaskType taskType, Boolean active);
	/**
	 * Parameter-based full-object lookup for tasks. It takes the concrete TaskType, and no
	 * null-argument rule is declared here.
	 */
	public abstract SortedSet<Task> getTasksByParamNameAndOrValue(String paramName, String paramValue, Boolean active, TaskType taskType);


	/**
	* Checks whether a task exists in the database with the passed name
	* and taskType.
	*/
	public abstract boolean taskExists (String taskName, ITaskType taskType);
	
	
	/**
	* Creates or updates a Task in the database.
	* If a task with the same ID already exists in the database
	* it is overwritten. Otherwise, it is simply saved.
	*
	* If the passed Task object has an InstanceTask, the InstanceTask will 
	* not be saved.  You must call saveTaskInstance if you wish to save
	* the instance.
	* 
	*/
	public abstract void saveTask (Task task);
	
	/**
	* Creates or updates a TaskInstance in the database.
	*/
	public abstract void saveTaskInstance (TaskInstance taskInstance);
	
	/**
	* Creates or updates a TaskInstanceResult in the database.
	*/
	public abstract void saveTaskInstanceResult (TaskInstance inInstance, TaskInstanceResult outResult);
	
	/**
	* Saves the passed PeriodAssetData object to the database.
	*/
	public abstract void saveTaskInstanceResultAssetData (TaskInstance inInstance, PeriodAssetData assetData);
	/**
	 * Bulk form of the single PeriodAssetData save above.
	 */
	public abstract void saveTaskInstanceResultAssetData (TaskInstance inInstance, Set<PeriodAssetData> assetData);
	
	/**
	* Saves the passed PeriodEntityData object to the database.
	*/
	public abstract void saveTaskInstanceResultEntityData (TaskInstance inInstance, PeriodEntityData entData);
	/**
	 * Bulk form of the single PeriodEntityData save above. The next overload adds a TypeOfData.
	 */
	public abstract void saveTaskInstanceResultEntityData (TaskInstance inInstance, Set<PeriodEntityData> entData);
		
	/**
	* Saves the passed PeriodEntityData object to the database.
	*/
	public abstract void saveTaskInstanceResultEntityData (TaskInstance inInstance, Set<PeriodEntityData> entData, TypeOfData  type);
		
	/**
	* Saves the passed PeriodSummaryData object to the database.
	*/
	public abstract void saveTaskInstanceResultSummaryData (TaskInstance inInstance, PeriodSummaryData summData);
	/**
	 * Bulk form of the single PeriodSummaryData save above.
	 */
	public abstract void saveTaskInstanceResultSummaryData (TaskInstance inInstance, Set<PeriodSummaryData> summData);
	
	/**
	* Creates or updates a set of TaskInstances in the database.
	*/
	public abstract void saveTaskInstanceSet (Set<TaskInstance> instances);
	
	/**
	* Creates or updates a set of Tasks in the database.
	*/
	public abstract void saveTaskSet (Set<Task> tasks);		
}
