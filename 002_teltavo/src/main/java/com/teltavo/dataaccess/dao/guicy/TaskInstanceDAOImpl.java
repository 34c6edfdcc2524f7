/*
 * Maps task-instance persistence calls onto named statements of the injected SqlMapClient, with
 * each method passing either a single key object or a small parameter map to one "task_instance"
 * statement. Only saveOrUpdate chains calls: with no id it looks up a matching row first, then
 * inserts or updates, and finally re-reads the row by id. The status finders return an empty list
 * without querying when a required argument is null.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskInstanceDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskInstanceDTO;
import com.teltavo.dataaccess.key.TaskInstancePseudoKey;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.model.task.ITaskType;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class TaskInstanceDAOImpl extends BaseDAO implements TaskInstanceDAO {

  @Inject
  public TaskInstanceDAOImpl(SqlMapClient client) {
    super(client);
  }

  @Override
  public int delete(Integer id) throws SQLException {
    return client.delete("task_instance.delete", id);
  }

  @Override
  public List<TaskInstanceDTO> findAll() throws SQLException {
    return client.queryForList("task_instance.findAll");
  }

  @Override
  public TaskInstanceDTO findById(Integer id) throws SQLException {
    return (TaskInstanceDTO) client.queryForObject("task_instance.findById", id);
  }

  @Override
  @Save(onUniqueException = Save.Action.RETRY)
  public TaskInstanceDTO saveOrUpdate(TaskInstanceDTO dto)
    throws SQLException {

    // A null id means the caller doesn't know whether the row exists, so it is matched on task id,
    // start time and lifecycle id instead.
    if (dto.getTaskInstanceId() == null) {
      // checking preemptively if the record exists

      TaskInstanceDTO existent =
          findByTaskIdAndStartDateTime(dto.getTaskId(), dto.getStartDateTime(),
              dto.getLifecycleId());

      if (existent == null) {
        client.insert("task_instance.save", dto);
      } else {
        // Copying the found id makes the update target the existing row and gives the final
        // findById a key to read by.
        dto.setTaskInstanceId(existent.getTaskInstanceId());
        client.update("task_instance.update", dto);
      }

    } else {
      // we already know the record exists
      client.update("task_instance.update", dto);
    }

    // Re-reading returns the row as stored rather than the argument object itself.
    return findById(dto.getTaskInstanceId());
  }

  /**
   * The lifecycle id travels under the key "uniqueId", and all three values go into the map even
   * when null.
   */
  private TaskInstanceDTO findByTaskIdAndStartDateTime(Integer taskId,
      DateTime startDateTime, String taskInstanceUniqueId) throws SQLException {
    Map<String, Object> params = new HashMap<>(2);
    params.put("taskId", taskId);
    params.put("startDateTime", startDateTime);
    params.put("uniqueId", taskInstanceUniqueId);

    return (TaskInstanceDTO) client.queryForObject(
        "task_instance.findByTaskIdStartDateTime", params);
  }

  @Override
  public List<TaskInstanceDTO> findByTaskKey(TaskKey taskKey)
    throws SQLException {
    return client.queryForList("task_instance.findByTaskKey", taskKey);
  }

  /**
   * Different from findByTaskKey, as not full set of object parameters is
   * required.
   */
  @Override
  public List<TaskInstanceDTO> findByPartialTaskKey(TaskKey taskKey)
    throws SQLException {
    return client.queryForList("task_instance.findByPartialTaskKey", taskKey);
  }

  @Override
  public List<TaskInstanceDTO> findByParamNameAndOrValue(ParamNameValueDTO dto)
    throws SQLException {
    Map<String, Object> map = new HashMap<>();
    map.put("paramName", dto.getParamName());
    map.put("paramValue", dto.getParamValue());
    map.put("username", dto.getUsername());
    // The archive flag is left out of the map when null, so the statement sees no key rather than
    // a null value. The other four entries are always put, possibly as null.
    if (dto.getArchiveFlag() != null) {
      map.put("archiveFlag", dto.getArchiveFlag());
    }
    map.put("typeName", dto.getTaskTypeName());
    return client.queryForList("task_instance.findByParamNameAndOrValue", map);
  }

  @Override
  public TaskInstanceDTO findByTaskInstancePseudoKey(
      TaskInstancePseudoKey taskInstancePseudoKey) throws SQLException {
    return (TaskInstanceDTO) client.queryForObject(
        "task_instance.findByTaskInstancePseudoKey", taskInstancePseudoKey);
  }

  @Override
  public List<TaskInstanceDTO> findAllByTaskInstancePartialKey(
      TaskInstancePseudoKey taskInstancePseudoKey) throws SQLException {
    return client.queryForList(
        "task_instance.findAllByTaskInstancePartialKey", taskInstancePseudoKey);
  }

  @Override
  public List<TaskInstanceDTO> findLatestByTaskKey(TaskKey key)
    throws SQLException {
    return client.queryForList("task_instance.findLatestByTaskKey", key);
  }

  @Override
  public TaskInstanceDTO findLatestByTaskKeyAndStatusName(TaskKey key,
      String statusName) throws SQLException {
    Map<String, String> map = new HashMap<>();
    map.put("statusName", statusName);
    // The map holds only strings, so the archive flag is stored through toString and only when it
    // is present.
    if (key.getArchiveFlag() != null) {
      map.put("archiveFlag", key.getArchiveFlag().toString());
    }
    map.put("name", key.getName());
    map.put("typeName", key.getTypeName());
    return (TaskInstanceDTO) client.queryForObject(
        "task_instance.findLatestByTaskKeyAndStatusName", map);
  }

  @Override
  public List<TaskInstanceDTO> findByStatus(String statusName)
    throws SQLException {
    List<TaskInstanceDTO> taskInstances = Collections.emptyList();
    // A null status skips the query and returns the shared immutable empty list, which callers
    // cannot add to.
    if (statusName != null) {
      taskInstances =
          client.queryForList("task_instance.findByStatus", statusName);
    }
    return taskInstances;
  }

  @Override
  public List<TaskInstanceDTO> findByStatusAndType(String statusName,
      ITaskType taskType) throws SQLException {
    List<TaskInstanceDTO> taskInstances = Collections.emptyList();
    // Both arguments must be non-null. The type is passed to the statement by its name, not as the
    // object.
    if (statusName != null && taskType != null) {
      Map<String, String> map = new HashMap<>();
      map.put("statusName", statusName);
      map.put("typeName", taskType.getName());
      taskInstances =
          client.queryForList("task_instance.findByStatusAndType", map);
    }
    return taskInstances;
  }

}
