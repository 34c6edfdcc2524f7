package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.TaskDAO;
import com.teltavo.dataaccess.dao.TaskDataDAO;
import com.teltavo.dataaccess.dao.TaskInstanceDAO;
import com.teltavo.dataaccess.dao.TaskInstanceDataDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultAssetDataColumnDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultEntityDataColumnDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultSummaryDataColumnDAO;
import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskDTO;
import com.teltavo.dataaccess.dto.TaskInstanceDTO;
import com.teltavo.dataaccess.dto.TaskInstanceDataDTO;
import com.teltavo.dataaccess.key.TaskInstancePseudoKey;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.dataaccess.table.TaskInstanceResultAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.TaskInstanceResultEntityDataTableConfiguration;
import com.teltavo.dataaccess.table.TaskInstanceResultSummaryDataTableConfiguration;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.google.common.base.Preconditions;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.google.inject.Inject;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;

/**
 * Manages persistence of TaskInstances
 */
public final class TaskInstanceManager extends AbstractDataManagerUnencryptedTxTemplate<TaskInstance>{
	/**
	 * Orders parameter rows by their saved position so that mapFromDTO restores names and values
	 * in the order buildTaskInstanceDataDTOs wrote them.
	 */
	private static final Ordering<TaskInstanceDataDTO> TASK_INSTANCE_DATA_DTO_ORDERING = new Ordering<TaskInstanceDataDTO>(){
		@Override
		public int compare(final TaskInstanceDataDTO left, final TaskInstanceDataDTO right) {
			// Ints.compare is used instead of subtraction, so extreme positions cannot overflow
			// the result.
			return Ints.compare(left.getParamPosition(), right.getParamPosition());
		}};
		
	private static final Logger LOG = Logger.getLogger(TaskInstanceManager.class);
	private static final String CANNOT_BE_NULL = " cannot be null";
	private static final String USERNAME = "username";
	private static final String TASK_INSTANCE = "taskInstance";
	private static final String DISPLAY_FOUND_MSG = "Table display name found: ";
	private static final String DELETE_TABLE_DISPLAY_MSG = "Delete TaskInstance reference from table display name: ";

	private final TaskDAO taskDAO;
	private final TaskDataDAO taskDataDAO;
	private final TaskInstanceDAO taskInstanceDAO;
	private final TaskInstanceDataDAO taskInstanceDataDAO;
	private final TaskInstanceResultDAO taskInstanceResultDAO;
	private final TaskInstanceResultEntityDataColumnDAO taskInstanceResultEntityDataColumnDAO;
	private final TaskInstanceResultSummaryDataColumnDAO taskInstanceResultSummaryDataColumnDAO;
	private final TaskInstanceResultAssetDataColumnDAO taskInstanceResultAssetDataColumnDAO;
	
	private final DataTableDirectoryManager dataTableDirectoryManager;
	/**
	 * ConcurrentHashMap allows concurrent access from callers of this manager, but it rejects null
	 * keys and values.
	 */
	private final Map<TaskInstancePseudoKey, Integer> taskInstanceIdCache = new ConcurrentHashMap<TaskInstancePseudoKey, Integer>();
	
	@Inject
    private TaskInstanceManager(final SqlMapClientProvider provider,
                                final TaskDAO taskDAO,
                                final TaskDataDAO taskDataDAO,
                                final TaskInstanceDAO taskInstanceDAO,
                                final TaskInstanceDataDAO taskInstanceDataDAO,
                                final TaskInstanceResultDAO taskInstanceResultDAO,
                                final TaskInstanceResultEntityDataColumnDAO taskInstanceResultEntityDataColumnDAO,
                                final TaskInstanceResultSummaryDataColumnDAO taskInstanceResultSummaryDataColumnDAO,
            					final TaskInstanceResultAssetDataColumnDAO taskInstanceResultAssetDataColumnDAO,
                                final DataTableDirectoryManager dataTableDirectoryManager){
		super(provider);
		
		this.taskDAO = taskDAO;
		this.taskDataDAO = taskDataDAO;
		this.taskInstanceDAO = taskInstanceDAO;
		this.taskInstanceDataDAO = taskInstanceDataDAO;
		this.taskInstanceResultDAO = taskInstanceResultDAO;
		this.taskInstanceResultEntityDataColumnDAO = taskInstanceResultEntityDataColumnDAO;
		this.taskInstanceResultSummaryDataColumnDAO = taskInstanceResultSummaryDataColumnDAO;
		this.taskInstanceResultAssetDataColumnDAO = taskInstanceResultAssetDataColumnDAO;
		this.dataTableDirectoryManager = dataTableDirectoryManager;
	}

	@Override
	protected void executeSave(final TaskInstance taskInstance, final String username,
			final boolean activeTransaction) {
		Preconditions.checkNotNull(taskInstance, TASK_INSTANCE + CANNOT_BE_NULL);
		Preconditions.checkNotNull(taskInstance.getName(), "taskInstance name" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(taskInstance.getStartDateTime(), "taskInstance startDateTime" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(taskInstance.getStatus(), "taskInstance status" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(username, USERNAME + CANNOT_BE_NULL);
		if(taskInstance.getStartDateTime() != null && 
		   taskInstance.getFinishDateTime() != null && 
		   taskInstance.getStartDateTime().isAfter(taskInstance.getFinishDateTime())){
			// checkArgument(false) always throws IllegalArgumentException with this message.
			Preconditions.checkArgument(false, 
										"startDateTime cannot be after finishDateTime");
		}
		// Finish time must be set exactly when the status is SUCCEEDED. Any other status with a
		// finish time is rejected.
		if(taskInstance.getStatus().equals(TaskInstanceStatus.SUCCEEDED)){
			Preconditions.checkArgument(taskInstance.getFinishDateTime() != null, 
										"finishDateTime cannot be null for SUCCEEDED status");
		}
		else{
			Preconditions.checkArgument(taskInstance.getFinishDateTime() == null, 
										"finishDateTime must be null for all statuses other than SUCCEEDED");
		}
		
		try {
			// get Task
			TaskKey taskKey = new TaskKey(taskInstance.getName(), taskInstance.getType().getName(), username);
			TaskDTO taskDTO = taskDAO.findById(taskKey);
			// No Task is created here. The owning Task for this name, type and user must already
			// be stored.
			if(taskDTO == null){
				throw new IllegalArgumentException("Task must exist and be valid before TaskInstance can be manipulated");
			}
			
			// check if TaskInstance exists, add or update as appropriate
			TaskInstancePseudoKey tiKey = new TaskInstancePseudoKey(taskInstance.getName(), taskInstance.getType().getName(), taskInstance.getStartDateTime(), username);
			// Start time is part of the lookup key, so an instance whose start time has changed is
			// saved as a new row rather than updating the old one.
			TaskInstanceDTO taskInstanceDTO = taskInstanceDAO.findByTaskInstancePseudoKey(tiKey);
			if(taskInstanceDTO == null){
				// create new taskInstance DTO
				taskInstanceDTO = new TaskInstanceDTO();
				taskInstanceDTO.setTaskId(taskDTO.getTaskId());
				taskInstanceDTO.setStartDateTime(taskInstance.getStartDateTime());
				taskInstanceDTO.setFinishDateTime(taskInstance.getFinishDateTime());
				// The status is stored by enum name. mapFromDTO reads it back with valueOf, so
				// renaming a TaskInstanceStatus constant makes existing rows unreadable.
				taskInstanceDTO.setStatusName(taskInstance.getStatus().name());
			}
			else{
				// update existing taskInstance DTO
				taskInstanceDTO.setStartDateTime(taskInstance.getStartDateTime());
				taskInstanceDTO.setFinishDateTime(taskInstance.getFinishDateTime());
				taskInstanceDTO.setStatusName(taskInstance.getStatus().name());		
			}
			
			// The returned DTO carries the database id. The parameter rows below need that id, and
			// buildTaskInstanceDataDTOs rejects any id that is not positive.
			taskInstanceDTO = taskInstanceDAO.saveOrUpdate(taskInstanceDTO);
			
			//clear old task instance data
			taskInstanceDataDAO.deleteByTaskInstanceId(taskInstanceDTO.getTaskInstanceId());
			
			// save taskInstance parameters
			List<TaskInstanceDataDTO> taskInstanceDataDTOs = buildTaskInstanceDataDTOs(taskInstance, 
	    																      taskInstanceDTO.getTaskInstanceId());
			for(TaskInstanceDataDTO taskInstanceDataDTO : taskInstanceDataDTOs){ 
				taskInstanceDataDAO.save(taskInstanceDataDTO);
			}
		} catch (final SQLException e) {
            throw new DataException("Error saving taskInstance " + taskInstance.toString(), e);
        }
	}

    @Override
	protected void executeSaveSet(final Set<? extends TaskInstance> taskInstances, 
			final String username, final boolean activeTransaction) {
        Preconditions.checkNotNull(taskInstances, "taskInstances" + CANNOT_BE_NULL);
        Preconditions.checkNotNull(username, USERNAME + CANNOT_BE_NULL);
        
        for (TaskInstance taskInstance : taskInstances){
            // Each element goes through save with the same activeTransaction flag. The first
            // exception stops the loop, and later elements are not saved.
            save(taskInstance, username, activeTransaction);
        }
    }

    //CHECKSTYLE:OFF
	public void delete(final TaskInstance taskInstance, final String userId, final boolean activeTransaction) {

		try {
			// Without an outer transaction, this method opens its own. endTransaction in finally
			// runs on every path, but commit is reached only when executeDelete returns normally.
			if (!activeTransaction) {
				LOG.debug("Transaction started for delete method (implicit transaction begun, no explicit transaction present)");

				try {

					client.startTransaction();

					executeDelete(taskInstance, userId, activeTransaction);

					// No errors, commit the transaction
					client.commitTransaction();

					LOG.debug("Transaction committed");
				}
				catch (final BatchUpdateException e) {
					logBatchUpdateException(e);
					// BatchUpdateException is an SQLException, so after it is logged the outer
					// catch wraps it in a DataException.
					throw e;
				}
				finally {
					client.endTransaction();

					LOG.debug("Transaction ended");
				}
			}
			// If a transaction has already been started, do not do any transactional management
			else {
				LOG.debug("Transaction present for delete method (performing no implicit transaction operations)");
				executeDelete(taskInstance, userId, activeTransaction);
			}
		}
		catch (final SQLException e) {
			LOG.error("Unable to complete delete method", e);
			throw new DataException(e);
		}
	}
	//CHECKSTYLE:ON
	
	
	private void executeDelete(final TaskInstance taskInstance, final String username, final boolean activeTransaction) {
		Preconditions.checkNotNull(taskInstance, TASK_INSTANCE + CANNOT_BE_NULL);
		Preconditions.checkNotNull(username, USERNAME + CANNOT_BE_NULL);
		
		try {
			TaskInstancePseudoKey tiKey = new TaskInstancePseudoKey(taskInstance.getName(), taskInstance.getType().getName(), taskInstance.getStartDateTime(), username);
			// The instance's dependent rows (result, parameters and the per-type result tables)
			// are removed before the instance row itself. The DTO is still used after that delete
			// for its archive flag and its parent key.
			TaskInstanceDTO taskInstanceDTO = taskInstanceDAO.findByTaskInstancePseudoKey(tiKey);
			if (taskInstanceDTO == null) {
				throw new IllegalArgumentException(
						"Unable to delete task Instance - TaskInstance does not exist in Database");
			}
			
			// remove any cached data
			taskInstanceIdCache.remove(tiKey);

			// delete result
			taskInstanceResultDAO.delete(taskInstanceDTO.getTaskInstanceId());
			// delete the parameter data for task instance
			taskInstanceDataDAO.deleteByTaskInstanceId(taskInstanceDTO.getTaskInstanceId());
			//deletes result entity data column for task instance
			deleteResultEntityData(taskInstance, taskInstanceDTO);
			// delete multi composite asset data column for task instance
			deleteResultEntityMultiCompositeAssetData(taskInstance, taskInstanceDTO);
			// delete summary data column for task instance
			deleteResultSummaryData(taskInstance, taskInstanceDTO);
			// delete result asset data column for task instance
			deleteResultAssetData(taskInstance, taskInstanceDTO);
			// delete the task instance
			taskInstanceDAO.delete(taskInstanceDTO.getTaskInstanceId());
			
			// if the task instance being removed is marked as an inactive instance 
			// and there are no additional inactive instances, 
			// then the parent task needs to be deleted
			if(taskInstanceDTO.isArchiveFlag()){
				// Only deleting an archived instance can remove the parent Task. Deleting an
				// active instance always leaves the Task in place.
				autoDeleteTaskIfNoMoreTaskInstancesExist(taskInstanceDTO);
			}
		}catch (final SQLException e) {
            throw new DataException("Error deleting taskInstance " + taskInstance.toString(), e);
        }

	}
	
	/**
	 * delete result entity data for task instance
	 * @param taskInstance
	 * @param taskInstanceDTO
	 * @throws SQLException
	 */
    private void deleteResultEntityData(final TaskInstance taskInstance, final TaskInstanceDTO taskInstanceDTO) throws SQLException {
		LOG.debug("deleteResultEntityData for TaskInstanceId " + taskInstanceDTO.getTaskInstanceId());
		TaskInstanceResultEntityDataTableConfiguration tableConfig = new TaskInstanceResultEntityDataTableConfiguration(taskInstance.getType().getShortName());
		String tableDisplayName = dataTableDirectoryManager.getTableDisplayName(tableConfig);
		LOG.debug(DISPLAY_FOUND_MSG + tableDisplayName);
		// A null display name means the directory has no result table for this task type, so there
		// is nothing to delete.
		if (tableDisplayName != null) {
			LOG.debug(DELETE_TABLE_DISPLAY_MSG + tableDisplayName);
			taskInstanceResultEntityDataColumnDAO.delete(tableDisplayName, taskInstanceDTO.getTaskInstanceId(), null,
					null, null);
		}
    }
    
    /**
     * delete result entity multi composite asset data for task instance
     * @param taskInstance
     * @param taskInstanceDTO
     * @throws SQLException
     */
    private void deleteResultEntityMultiCompositeAssetData(final TaskInstance taskInstance, final TaskInstanceDTO taskInstanceDTO) throws SQLException {
		LOG.debug("deleteResultEntityMultiCompositeAssetData for TaskInstanceId " + taskInstanceDTO.getTaskInstanceId());
		// This uses the same entity DAO as deleteResultEntityData, but the table configuration for
		// COMPOSITE_ASSET data selects a different table.
		TaskInstanceResultEntityDataTableConfiguration tableConfig = new TaskInstanceResultEntityDataTableConfiguration(taskInstance.getType().getShortName(), IDataControllerTask.TypeOfData.COMPOSITE_ASSET.toString());
		String tableDisplayName = dataTableDirectoryManager.getTableDisplayName(tableConfig);
		LOG.debug(DISPLAY_FOUND_MSG + tableDisplayName);
		if (tableDisplayName != null) {
			LOG.debug(DELETE_TABLE_DISPLAY_MSG + tableDisplayName);
			taskInstanceResultEntityDataColumnDAO.delete(tableDisplayName, taskInstanceDTO.getTaskInstanceId(), null,
					null, null);
		}
    	
    }

    /**
     * delete result summary data for task instance
     * @param taskInstance
     * @param taskInstanceDTO
     * @throws SQLException
     */
    private void deleteResultSummaryData(final TaskInstance taskInstance, final TaskInstanceDTO taskInstanceDTO) throws SQLException {
		LOG.debug("deleteResultSummaryData for TaskInstanceId " + taskInstanceDTO.getTaskInstanceId());
		TaskInstanceResultSummaryDataTableConfiguration tableConfig = new TaskInstanceResultSummaryDataTableConfiguration(taskInstance.getType().getShortName());
		String tableDisplayName = dataTableDirectoryManager.getTableDisplayName(tableConfig);
		LOG.debug(DISPLAY_FOUND_MSG + tableDisplayName);
		if (tableDisplayName != null) {
			LOG.debug(DELETE_TABLE_DISPLAY_MSG + tableDisplayName);
			taskInstanceResultSummaryDataColumnDAO.delete(tableDisplayName, taskInstanceDTO.getTaskInstanceId(), null,
					null);
		}
    }
    
    /**
     * delete result asset data for task instance
     * @param taskInstance
     * @param taskInstanceDTO
     * @throws SQLException
     */
    private void deleteResultAssetData(final TaskInstance taskInstance, final TaskInstanceDTO taskInstanceDTO) throws SQLException {
		LOG.debug("deleteResultAssetData for TaskInstanceId " + taskInstanceDTO.getTaskInstanceId());
		TaskInstanceResultAssetDataTableConfiguration tableConfig = new TaskInstanceResultAssetDataTableConfiguration(taskInstance.getType().getShortName());
		String tableDisplayName = dataTableDirectoryManager.getTableDisplayName(tableConfig);
		LOG.debug(DISPLAY_FOUND_MSG + tableDisplayName);
		if (tableDisplayName != null) {
			LOG.debug(DELETE_TABLE_DISPLAY_MSG + tableDisplayName);
			taskInstanceResultAssetDataColumnDAO.delete(tableDisplayName, taskInstanceDTO.getTaskInstanceId(), null,
					null, null);
		}
    }

	/**
	 * Looks up a task instance by its header (name, type and start time) and
	 * loads its stored parameters without modifying them.
	 * 
	 * @param taskInstance
	 * @param username
	 * @return the stored task instance, or null if none matches the header
	 */
	public TaskInstance getFromHeader(final TaskInstance taskInstance, final String username){
		Preconditions.checkNotNull(taskInstance, TASK_INSTANCE + CANNOT_BE_NULL);
		Preconditions.checkNotNull(username, USERNAME + CANNOT_BE_NULL);
		
		TaskInstance result = null;
		
		try{
    		TaskInstancePseudoKey tiKey = new TaskInstancePseudoKey(taskInstance.getName(), taskInstance.getType().getName(), taskInstance.getStartDateTime(), username);
    		TaskInstanceDTO taskInstanceDTO = taskInstanceDAO.findByTaskInstancePseudoKey(tiKey);
    		// A header with no stored match gives null rather than an exception.
    		if(taskInstanceDTO != null){
    			List<TaskInstanceDataDTO> taskInstanceDataDTOs = taskInstanceDataDAO.findByTaskInstanceId(taskInstanceDTO.getTaskInstanceId());
    			result = mapFromDTO(taskInstanceDTO, taskInstanceDataDTOs);
    		}
		}catch(final SQLException e) {
			throw new DataException("Error retrieving taskInstance " + taskInstance.toString(), e);
        }catch(final IllegalArgumentException e) {
			throw new DataException("Error retrieving taskInstance " + taskInstance.toString(), e);
        }catch(final NoSuchElementException e) {
			throw new DataException("Error retrieving taskInstance " + taskInstance.toString(), e);
        }
		
		return result;
	}

    /**
     * Get the most recent Task Instance result for a given Task
     *
     * @param task  The Task in question
     * @param username  Get task instances owned by this user
     * @return  The TaskInstance most recently run
     */
	public TaskInstance getLatest(final Task task, final String username){
		TaskInstance taskInstance = null;
		TaskKey key = new TaskKey(task.getName(), task.getType().getName(), username);
		try {
			TaskInstanceDTO taskInstanceDTO = taskInstanceDAO.findLatestByTaskKey(key);
			// When no instance exists, null is returned and no parameter lookup is made.
			if(taskInstanceDTO != null){
				List<TaskInstanceDataDTO> taskInstanceDataDTOs = taskInstanceDataDAO.findByTaskInstanceId(taskInstanceDTO.getTaskInstanceId());
				taskInstance = mapFromDTO(taskInstanceDTO, taskInstanceDataDTOs);
			}
		} catch (SQLException e) {
            throw new DataException(e);
        }
		
		return taskInstance;
	}

	 /**
     * Get the most recent Task Instance result for a given Task and TaskInstanceStatus
     *
     * @param task  The Task in question
     * @param status  The Status of the Task in question
     * @param username  Get task instances owned by this user
     * @return  The TaskInstance most recently run
     */
	public TaskInstance getLatest(final Task task, final TaskInstanceStatus status, final String username){
		TaskInstance taskInstance = null;
		TaskKey key = new TaskKey(task.getName(), task.getType().getName(), username);
		try {
			// Status is matched by enum name, which is the form saved in executeSave.
			TaskInstanceDTO taskInstanceDTO = taskInstanceDAO.findLatestByTaskKeyAndStatusName(key, status.name());
			if(taskInstanceDTO != null){
				List<TaskInstanceDataDTO> taskInstanceDataDTOs = taskInstanceDataDAO.findByTaskInstanceId(taskInstanceDTO.getTaskInstanceId());
				taskInstance = mapFromDTO(taskInstanceDTO, taskInstanceDataDTOs);
			}
		} catch (SQLException e) {
            throw new DataException(e);
        }
		
		return taskInstance;
	}
	
	/**
	 * Get the active (non-archived) task instances of a task
	 */
	public SortedSet<TaskInstance> getSetActive(final Task task, final ResultType resultType,  final String username) {
		Preconditions.checkNotNull(task, "task" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(resultType, "resultType" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(username, USERNAME + CANNOT_BE_NULL);

		return getSet(task.getName(), task.getType(), resultType, false, username);
	}

	/**
	 * Get the inactive (archived) task instances of a task
	 */
	public SortedSet<TaskInstance> getSetInactive(final Task task, final ResultType resultType, final String username) {
		Preconditions.checkNotNull(task, "task" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(resultType, "resultType" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(username, USERNAME + CANNOT_BE_NULL);

		return getSet(task.getName(), task.getType(), resultType, true, username);
	}
	
	public SortedSet<TaskInstance> getSet(final String name, final ITaskType taskType, final ResultType resultType, final Boolean archiveFlag, final String username) {
		Preconditions.checkNotNull(resultType, "resultType" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(username, USERNAME + CANNOT_BE_NULL);

		// A null task type becomes a null type name in the partial key, as can a null name or
		// archive flag. These are passed as they are to findByPartialTaskKey.
		String typeName = taskType != null ? taskType.getName() : null;
		
		TaskKey taskKey = new TaskKey(name, typeName, username);
		taskKey.setArchiveFlag(archiveFlag);

		try {
			// get TaskInstanceDTOs
			List<TaskInstanceDTO> taskInstanceDTOs = taskInstanceDAO.findByPartialTaskKey(taskKey);

			// map TaskInstance (optionally including child objects)
			return mapFromDTOs(taskInstanceDTOs, resultType);
		} catch (SQLException e) {
			throw new DataException("Error getting tasks", e);
		}
	}

	/**
	 * Get task instances by parameter name and/or parameter value <br>
	 * <br>
	 * If the task instance has a parameter with the matching name or value, <br>
	 * then it will be included in the result set
	 * 
	 * @param paramName
	 * @param paramValue
	 * @param resultType
	 * @param archiveFlag
	 * @param taskType
	 * @param username	 
	 * @return list of TaskInstances with parameter names and/or values that match the search criteria
	 */
	public SortedSet<TaskInstance> getSetByParamNameAndOrValue(@Nullable final String paramName, @Nullable final String paramValue, 
			 final ResultType resultType, @Nullable final Boolean archiveFlag, @Nullable final TaskType taskType, final String username) {
		Preconditions.checkNotNull(resultType, "resultType" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(resultType, USERNAME + CANNOT_BE_NULL);

		try {
			ParamNameValueDTO dto = new ParamNameValueDTO();
			dto.setParamName(paramName);
			dto.setParamValue(paramValue);
			dto.setUsername(username);
			dto.setArchiveFlag(archiveFlag);
			// Without a task type, the type name on the search DTO stays unset.
			if (taskType !=null) {
				dto.setTaskTypeName(taskType.getName());
			}
			List<TaskInstanceDTO> taskInstanceDTOs = taskInstanceDAO.findByParamNameAndOrValue(dto);
			
			// map TaskInstance (optionally including child objects)
			return mapFromDTOs(taskInstanceDTOs, resultType);
		} catch (SQLException e) {
			throw new DataException("Error retrieving tasks instances by param name/value ", e);
		}
	}

	/**
	 * Get task instance id for given task instance and username
	 */
	public int getTaskInstanceId(final TaskInstance taskInstance, final String username) {
		return getId(taskInstance, username);
	}

	/**
	 * The id is looked up by name, type name, start time and username, and the stored id is
	 * returned.
	 */
	private int getId(final TaskInstance taskInstance, final String username) {
		Preconditions.checkNotNull(taskInstance, TASK_INSTANCE + CANNOT_BE_NULL);
		Preconditions.checkNotNull(username, USERNAME + CANNOT_BE_NULL);

		TaskInstancePseudoKey tiKey = new TaskInstancePseudoKey(taskInstance.getName(), taskInstance.getType()
				.getName(), taskInstance.getStartDateTime(), username);
		// Check the cache before querying the database
		Integer cachedId = taskInstanceIdCache.get(tiKey);
		if (cachedId != null) {
			return cachedId.intValue();
		}

		try {
			// get TaskInstanceId
			TaskInstanceDTO taskInstanceDTO = taskInstanceDAO.findByTaskInstancePseudoKey(tiKey);
			// A missing instance is reported as an error and is never cached.
			if (taskInstanceDTO == null) {
				throw new IllegalArgumentException(
						"Unable to retrieve task Instance id - TaskInstance does not exist in Database");
			}

			// Reset the cache if we have exceeded a maximum size
			if (taskInstanceIdCache.size() > 100) {
				taskInstanceIdCache.clear();
			}
			// set instance/id in cache
			taskInstanceIdCache.put(tiKey, taskInstanceDTO.getTaskInstanceId());
			return taskInstanceDTO.getTaskInstanceId();
		} catch (SQLException e) {
			throw new DataException("Error retrieving taskInstance ID", e);
		}
	}

	private TaskInstance mapFromDTO(final TaskInstanceDTO taskInstanceDTO, final List<TaskInstanceDataDTO> taskInstanceDataDTOs) {
		Preconditions.checkNotNull(taskInstanceDTO, "taskInstanceDTO" + CANNOT_BE_NULL);
		Preconditions.checkNotNull(taskInstanceDataDTOs, "taskInstanceDataDTOs" + CANNOT_BE_NULL);
		
		// instantiate taskInstance
		TaskInstance taskInstance = new TaskInstance(taskInstanceDTO.getName(), 
				TaskType.valueOf(taskInstanceDTO.getTypeName()), taskInstanceDTO.getStartDateTime());

		// populate taskInstance fields from the DTO
		taskInstance.setDescription(taskInstanceDTO.getDescription());
		taskInstance.setStatus(TaskInstanceStatus.valueOf(taskInstanceDTO.getStatusName()));
		taskInstance.setFinishDateTime(taskInstanceDTO.getFinishDateTime());
		
		// add parameters to taskInstance
		if(!taskInstanceDataDTOs.isEmpty()){
			// This sorts the list it is given in place, so the caller's list is reordered.
			Collections.sort(taskInstanceDataDTOs, TASK_INSTANCE_DATA_DTO_ORDERING);
			// LinkedListMultimap keeps every value under a repeated name and yields entries in
			// insertion order. Because the rows were sorted first, entries() replays them in
			// position order.
			final Multimap<String, String> taskInstanceParamsMap = LinkedListMultimap.create(taskInstanceDataDTOs.size());
			for (TaskInstanceDataDTO dto : taskInstanceDataDTOs) {
				taskInstanceParamsMap.put(dto.getParamName(), dto.getParamValue());
			}
			for (Map.Entry<String, String> entry : taskInstanceParamsMap.entries()) {
				taskInstance.put(entry.getKey(), entry.getValue());
			}
		}
		return taskInstance;
	}

	private SortedSet<TaskInstance> mapFromDTOs(final List<TaskInstanceDTO> taskInstanceDTOs, final ResultType resultType) {
		// The TreeSet orders by TaskInstance's natural ordering. Instances that compare as equal
		// keep only one copy.
		SortedSet<TaskInstance> taskInstances = Sets.newTreeSet();
		for (TaskInstanceDTO taskInstanceDTO : taskInstanceDTOs) {
			List<TaskInstanceDataDTO> taskInstanceDataDTOs = Collections.emptyList();
			// With FULL, parameters are queried once per instance. With any other type, each
			// instance gets an empty parameter list.
			if(resultType.equals(ResultType.FULL)){
				try {
					taskInstanceDataDTOs = taskInstanceDataDAO.findByTaskInstanceId(taskInstanceDTO.getTaskInstanceId());
				} catch (SQLException e) {
					throw new DataException("Error retrieving task instance data DTOs", e);
				}
			}
			taskInstances.add(mapFromDTO(taskInstanceDTO, taskInstanceDataDTOs));
		}
		return taskInstances;
	}

	private List<TaskInstanceDataDTO> buildTaskInstanceDataDTOs(final TaskInstance taskInstance, final int taskInstanceId) {
        Preconditions.checkNotNull(taskInstance, TASK_INSTANCE + CANNOT_BE_NULL);
        // The id comes from saveOrUpdate. Zero or a negative id means the instance row was not
        // saved.
        Preconditions.checkArgument(taskInstanceId > 0, "taskInstanceId must be greater than zero");
        
		List<TaskInstanceDataDTO> taskInstanceDataDTOs = Lists.newArrayList();

		List<String> paramNames = taskInstance.getKeyNames();
		// With no parameter names, the list is empty. Since the old rows were already deleted, the
		// instance is then stored with no parameters.
		if (paramNames != null && !paramNames.isEmpty()) {
			// The position counter runs across all parameter names rather than restarting per
			// name, so positions form one sequence over the whole instance. For example, name a
			// with values x and y, then name b with value z, gives positions 0, 1 and 2.
			// mapFromDTO sorts on this value to rebuild the parameters in their saved order.
			int count = 0;
			for (String paramName : paramNames) {
				List<String> paramValues = taskInstance.getList(paramName);
				// add a new TaskInstanceDataDTOs for each param value
				for (String paramValue : paramValues) {
					TaskInstanceDataDTO dto = new TaskInstanceDataDTO();
					dto.setTaskInstanceId(taskInstanceId);
					dto.setParamName(paramName);
					dto.setParamPosition(count);
					dto.setParamValue(paramValue);
					taskInstanceDataDTOs.add(dto);
					count++;
				}
			}
		}
		return taskInstanceDataDTOs;
	}
	
	/**
	 * Call this method after a task instance has been deleted
	 * to see if the parent task has any children and if they do not,
	 * then delete the parent task
	 * 
	 * @param taskInstanceDTO
	 * @throws SQLException
	 */
    private void autoDeleteTaskIfNoMoreTaskInstancesExist(final TaskInstanceDTO taskInstanceDTO)
			throws SQLException {
		String name = taskInstanceDTO.getName();
		String typeName = taskInstanceDTO.getTypeName();
		Boolean archive = taskInstanceDTO.isArchiveFlag();
		String user = taskInstanceDTO.getUsername();
		
		// HEADER mode skips loading parameters, because only emptiness is tested here. The archive
		// flag is passed through, so only instances with the same flag as the deleted one are
		// counted.
		SortedSet<TaskInstance> taskInstances = getSet(name, TaskType.fromDescription(typeName), ResultType.HEADER, archive, user);
		
		// no more remaining task instances, 
		// so go ahead and delete the parent task
		if(taskInstances.isEmpty()){
			// get the task that is the parent of the task instance that was just removed
			TaskKey key = new TaskKey(name, typeName, user, archive);
			TaskDTO taskDTO = taskDAO.findById(key);
			// delete task parameters
			taskDataDAO.deleteByTaskId(taskDTO.getTaskId());
			
			taskDAO.delete(key);
		}
		
	}

}
