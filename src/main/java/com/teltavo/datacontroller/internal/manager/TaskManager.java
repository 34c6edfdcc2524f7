package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.TaskDAO;
import com.teltavo.dataaccess.dao.TaskDataDAO;
import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskDTO;
import com.teltavo.dataaccess.dto.TaskDataDTO;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.Task;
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
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;

/**
 * A manager for {@link Task}s
 */
public final class TaskManager extends AbstractDataManagerUnencryptedTxTemplate<Task> {
  private static final Logger LOG = Logger.getLogger(TaskManager.class);

  private static final String TASK_NOT_NULL = "task cannot be null"; //$NON-NLS-1$  

  /**
   * Orders parameter rows by their stored position, which restores the order in which
   * buildTaskDataDTOs wrote them.
   */
  private static final Ordering<TaskDataDTO> TASK_DATA_DTO_ORDERING = new Ordering<TaskDataDTO>() {
    @Override
    public int compare(TaskDataDTO left, TaskDataDTO right) {
      return Ints.compare(left.getParamPosition(), right.getParamPosition());
    }
  };

  private final TaskDAO taskDAO;
  private final TaskDataDAO taskDataDAO;

  @Inject
  private TaskManager(SqlMapClientProvider provider, TaskDAO taskDAO, TaskDataDAO taskDataDAO) {
    super(provider);
    this.taskDAO = taskDAO;
    this.taskDataDAO = taskDataDAO;
  }

  @Override
  protected void executeSave(final Task task, String username, final boolean activeTransaction) {
    Preconditions.checkNotNull(task, TASK_NOT_NULL);
    
    // The name is trimmed so that save, getFromHeader, exists and delete all build the same key
    // for the same task; a null name stays null.
    String taskName = (task.getName() != null ? task.getName().trim() : null);
    TaskKey key = new TaskKey(taskName, task.getType().getName(), username);
    try {
      TaskDTO taskDTO = taskDAO.findById(key);
      // For a new task only the name is set here, while an existing row keeps the name it was
      // stored under.
      if (taskDTO == null) {
        taskDTO = new TaskDTO();
        taskDTO.setName(taskName);  
      } else {
        // All old parameter rows go before the new ones are written, because buildTaskDataDTOs
        // renumbers every position from zero and would otherwise add to the old rows.
        taskDataDAO.deleteByTaskId(taskDTO.getTaskId());
      }

      taskDTO.setDescription(task.getDescription());
      taskDTO.setTypeName(task.getType().getName());
      taskDTO.setUsername(username);
      taskDTO.setArchiveFlag(task.isArchiveFlag());
      // The returned DTO is kept because it carries the task id, which the parameter rows need and
      // which must be greater than zero.
      taskDTO = taskDAO.saveOrUpdate(taskDTO);
      
      // Each parameter is a row in the database, so create a DTO for each one
      List<TaskDataDTO> taskDataDTOs = buildTaskDataDTOs(task, taskDTO.getTaskId()); 
      for (TaskDataDTO taskDataDTO : taskDataDTOs) {
        taskDataDAO.save(taskDataDTO);
      }
    } catch (SQLException e) {
      // SQLException is rethrown as the unchecked DataException, here and in the other lookups.
      throw new DataException("Error saving task " + task.toString(), e);
    }
  }

  @Override
  protected void executeSaveSet(final Set<? extends Task> tasks, String username, final boolean activeTransaction) {
    Preconditions.checkNotNull(tasks, "tasks cannot be null");
    
    // Each task goes through save rather than executeSave, with the same activeTransaction flag
    // passed on for every task.
    for (Task task : tasks) {
      save(task, username, activeTransaction);
    }
  }
  
  /**
   * Get a {@link Task} given an associated header {@link Task}.
   * @param taskHeader Task header, which is a {@link Task} containing only the name and type and no parameter values.
   * @return {@link Task} or null if none is for the given header
   */
  public Task getFromHeader(final Task taskHeader, String username) {
    Preconditions.checkNotNull(taskHeader, TASK_NOT_NULL);
    Task task = null;
    String taskName = (taskHeader.getName() != null ? taskHeader.getName().trim() : null); 
    TaskKey key = new TaskKey(taskName, taskHeader.getType().getName(), username);
    try {
      TaskDTO taskDTO = taskDAO.findById(key);
      
      // No stored task for this name, type and user gives null, not an exception.
      if (taskDTO == null) {
        return null;
      }
      
      List<TaskDataDTO> taskDataDTOs = taskDataDAO.findByTaskId(taskDTO.getTaskId());
      task = mapFromDTO(taskDTO, taskDataDTOs);
      
    } catch (SQLException e) {
      throw new DataException("Error retrieving task via header " + taskHeader.toString(), e);
    }
    return task;
  }
  
  /**
   * Get a count of number of Task instances
   */
  public int getCount(Task task, String username) {
    Preconditions.checkNotNull(task, TASK_NOT_NULL);
    int result = 0;
    try{
      // The name is trimmed here, as in save and the lookups.
      String taskName = (task.getName() != null ? task.getName().trim() : null);
      TaskKey key = new TaskKey(taskName, task.getType().getName(), username);
      result = taskDAO.getTaskInstanceCount(key);
    } catch (SQLException e) {
      throw new DataException("Error retrieving task instance count via task header " + task.toString(), e);
    }
    return result;
  }
  
  public void delete(final Task task, String userId, boolean activeTransaction) 
  {
    try {
      // Without an active transaction, the delete runs in its own transaction. endTransaction is
      // in finally, so the transaction is ended even when the delete or the commit fails.
      if(!activeTransaction) {
        LOG.debug("Transaction started for delete method (implicit transaction begun, no explicit transaction present)");
        try {
          client.startTransaction();
          executeDelete(task, userId, activeTransaction);
          client.commitTransaction();
          LOG.debug("Transaction committed");
        } catch(BatchUpdateException e) {
          // Logged and rethrown, so it still reaches the outer catch and surfaces as a
          // DataException.
          logBatchUpdateException(e);
          throw e;
        } finally {
          client.endTransaction();
          LOG.debug("Transaction ended");
        }
      } else {
        LOG.debug("Transaction present for delete method (performing no implicit transaction operations)");
        executeDelete(task, userId, activeTransaction);
      }
    } catch (SQLException e) {
      LOG.error("Unable to complete delete method", e);
      throw new DataException(e);
    }
  }

  private void executeDelete(final Task task, String username, boolean activeTransaction) {
    Preconditions.checkNotNull(task, "task cannot be null");
    
    String taskName = (task.getName() != null ? task.getName().trim() : null);
    TaskKey key = new TaskKey(taskName, task.getType().getName(), username);
    try {
      TaskDTO taskDTO = taskDAO.findById(key);
      if (taskDTO == null) {
        return;
      }
      // The task's parameter rows are removed before the task row itself.
      taskDataDAO.deleteByTaskId(taskDTO.getTaskId());
      taskDAO.delete(key);
    } catch (SQLException e) {
      throw new DataException("Error deleting task via header " + task.toString(), e);
    }
  }
  
  /**
   * Get active tasks, with optional details
   */
  public SortedSet<Task> getSetActive(final ResultType resultType, String username) {
    // A null name and type match every task; the false archive flag selects only unarchived tasks.
    return this.getSet(null, null, resultType, false, username);
  }
  
  /**
   * Get inactive tasks, with optional details
   */
  public SortedSet<Task> getSetInactive(final ResultType resultType, String username) {
    return this.getSet(null, null, resultType, true, username);
  }

  /**
   * Get a set of {@link Task}s optionally filtered by name, task type, and archive flag
   * 
   * @param name
   *          Task name (optional)
   * @param type
   *          Task type (optional)
   * @param username
   * 		username of task owner (required)
   * @param resultType
   *      detail of result
   * @param archiveFlag
   *      The archive flag. If null then tasks are selected whether or not they are
   *      archived. Else only tasks whose archive flag equals the parameter are selected.
   * @return A non-null, ordered {@link Set} of {@link Task}s.
   */
  public SortedSet<Task> getSet(final @Nullable String name,
                                final @Nullable ITaskType type,
                                final ResultType resultType,
                                final Boolean archiveFlag,
                                final String username) {
    Preconditions.checkNotNull(resultType, "resultType cannot be null");
    Preconditions.checkNotNull(resultType, "username cannot be null");
    
    String typeName = (type != null ? type.getName() : null);
    TaskKey taskKey = new TaskKey((name != null ? name.trim() : null), typeName, username);
    // A null archive flag leaves archiving out of the filter.
    taskKey.setArchiveFlag(archiveFlag);
    try {
      List<TaskDTO> taskDTOs = taskDAO.findByPartialId(taskKey);
      return mapFromDTOs(taskDTOs, resultType);
    } catch (SQLException e) {
      throw new DataException("Error getting tasks", e);
    }
  }

  /**
   * Get a set of {@link Task}s filtered by parameter name and/or value
   * 
   * @param paramName
   *          Parameter name (optional)
   * @param paramValue
   *          Parameter value (optional)
   * @param username
   * 		username of task owner (required)
   * @param resultType
   *      detail of result
   * @param archiveFlag
   *      The archive flag. If null then tasks are selected whether or not they are
   *      archived. Else only tasks whose archive flag equals the parameter are selected.
   * @return A non-null, ordered {@link Set} of {@link Task}s or an empty set.
   */
  public SortedSet<Task> getSetByParamNameAndOrValue(final @Nullable String paramName,
                                              final @Nullable String paramValue,
                                              final ResultType resultType,
                                              @Nullable
                                              final Boolean archiveFlag,
                                              @Nullable final TaskType taskType,
                                              final String username) {
    Preconditions.checkNotNull(resultType, "resultType cannot be null");
    Preconditions.checkNotNull(resultType, "username cannot be null");
    try {
      ParamNameValueDTO dto = new ParamNameValueDTO();
      dto.setParamName(paramName);
      dto.setParamValue(paramValue);
      dto.setArchiveFlag(archiveFlag);
      dto.setUsername(username);
      
      // The task type filter is applied only when a type is given.
      if (taskType != null) {
        dto.setTaskTypeName(taskType.getName());
      }
      List<TaskDTO> taskDTOs = taskDAO.findByParamNameAndOrValue(dto);
      return mapFromDTOs(taskDTOs, resultType);
    } catch (SQLException e) {
      throw new DataException("Error retrieving tasks by param name/value ", e);
    }
  }

  /**
   * Is there an existing task owned by the user with the given name and type?
   * @param taskName Task name
   * @param taskType Task type
   * @param username Username of the task owner
   * @return True if such a task exists, else false
   */
  public boolean exists(final String taskName, final ITaskType taskType, final String username) {
    Preconditions.checkNotNull(taskName, "taskName cannot be null");
    Preconditions.checkNotNull(taskType, "taskType cannot be null");
    
    TaskKey taskKey = new TaskKey(taskName.trim(), taskType.getName(), username);

    try {
      // Any count above zero counts as existing.
      return (taskDAO.getTaskCount(taskKey) > 0);
    } catch (SQLException e) {
      throw new DataException("Error counting tasks by name and type ", e);
    }
  }
  
  private SortedSet<Task> mapFromDTOs(List<TaskDTO> taskDTOs, final ResultType resultType) {
    // The TreeSet orders tasks by their natural ordering, and tasks that compare as equal collapse
    // into one entry.
    SortedSet<Task> tasks = Sets.newTreeSet();
    List<TaskDataDTO> taskDataDTOs;
    for (TaskDTO taskDTO : taskDTOs) {
      // Reset for every task, so a result type other than FULL yields tasks without parameters.
      // mapFromDTO only sorts non-empty lists, so this immutable list is never sorted.
      taskDataDTOs = Collections.emptyList();
      if (resultType.equals(ResultType.FULL)) {
        try {
          // In FULL mode this runs one extra query per task.
          taskDataDTOs = taskDataDAO.findByTaskId(taskDTO.getTaskId());
        } catch (SQLException e) {
          throw new com.teltavo.datacontroller.exception.DataException("Error retrieving task data DTOs", e);
        }
      }
      tasks.add(mapFromDTO(taskDTO, taskDataDTOs));
    }
    
    return tasks;
  }

  /**
   * Map the given {@link TaskDTO} to its domain object
   * @param taskDTO {@link TaskDTO}
   * @param taskDataDTOs task data specific to the {@link TaskDTO}
   * @return {@link Task}
   */
  private Task mapFromDTO(final TaskDTO taskDTO, final List<TaskDataDTO> taskDataDTOs) {
    Preconditions.checkNotNull(taskDTO, "taskDTO cannot be null");
    Preconditions.checkNotNull(taskDataDTOs, "taskDataDTOs cannot be null");

    Task task = new Task(taskDTO.getName(), taskDTO.getDescription(),
        TaskType.valueOf(taskDTO.getTypeName()));
    
    task.setArchiveFlag(taskDTO.isArchiveFlag());

    if (!taskDataDTOs.isEmpty()) { // task data DTOs exist
      // This sorts the caller's list in place.
      Collections.sort(taskDataDTOs, TASK_DATA_DTO_ORDERING);  // sort based on param position
      // LinkedListMultimap keeps the insertion order across keys and keeps repeated values. For
      // example, rows at 0 a=1, 1 b=2 and 2 a=3 are replayed as a, b, a.
      Multimap<String, String> taskParamsMap = LinkedListMultimap.create(taskDataDTOs.size());  // maintain order
  
      for (TaskDataDTO dto : taskDataDTOs) {
        taskParamsMap.put(dto.getParamName(), dto.getParamValue());
      }
  
      for (Map.Entry<String, String> entry : taskParamsMap.entries()) {
        task.put(entry.getKey(), entry.getValue());
      }
    }
    
    return task;
  }

  /**
   * Map the given {@link Task} to its DTO data objects
   * @param task Given {@link Task}
   * @param taskId Task ID
   * @return {@link TaskDataDTO}
   */
  private List<TaskDataDTO> buildTaskDataDTOs(final Task task, final int taskId) {
    Preconditions.checkNotNull(task, TASK_NOT_NULL);
    Preconditions.checkArgument(taskId > 0, "taskId must be greater than zero");
    
    List<TaskDataDTO> taskDataDTOs = Lists.newArrayList();
    
    List<String> paramNames = task.getKeyNames();
    // A task with no parameter names produces no rows.
    if ((paramNames == null) || paramNames.isEmpty()) {
      return taskDataDTOs;
    }
    
    // The position counter runs across all names, not per name. For example, a=[x, y] and b=[z]
    // get positions 0, 1 and 2.
    int count = 0;
    for (String paramName : paramNames) {
      List<String> paramValues = task.getList(paramName);
    
      for (String paramValue : paramValues) {
        TaskDataDTO dto = new TaskDataDTO();
        dto.setTaskId(taskId);
        dto.setParamName(paramName);
        dto.setParamPosition(count);
        dto.setParamValue(paramValue);
        taskDataDTOs.add(dto);
        count++;
      }
    }
    
    return taskDataDTOs;
  }
  
}
