/*
 * Persists the data rows of one task instance through the injected SqlMapClient using
 * "task_instance_data" statements. Saving replaces rather than merges: after checking that every
 * row names the same task instance, it deletes all stored rows for that instance and then inserts
 * the given list.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskInstanceDataDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.TaskInstanceDataDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class TaskInstanceDataDAOImpl extends BaseDAO implements
  TaskInstanceDataDAO {

  @Inject
  public TaskInstanceDataDAOImpl(SqlMapClient client) {
    super(client);
  }

  @Override
  public List<TaskInstanceDataDTO> findByTaskInstanceId(
      Integer taskInstanceId) throws SQLException {
    return client.queryForList("task_instance_data.findByTaskInstanceId",
        taskInstanceId);
  }

  @Override
  public int deleteByTaskInstanceId(Integer taskInstanceId)
    throws SQLException {
    return client.delete("task_instance_data.deleteByTaskInstanceId",
        taskInstanceId);
  }

  @Override
  public int delete(Integer taskDataInstanceId) throws SQLException {
    return client.delete("task_instance_data.delete", taskDataInstanceId);
  }

  @Override
  @Save(onUniqueException = Save.Action.RETRY)
  public List<TaskInstanceDataDTO> save(List<TaskInstanceDataDTO> dtos)
    throws SQLException {
    // An empty list returns at once, since there is no instance id to delete by.
    if (dtos.isEmpty()) {
      return dtos;
    }

    // Deleting before inserting gives replace semantics. For example, stored rows A and B with a
    // list holding only C leave just C.
    int taskInstanceId = validateAllDTOsHaveSameTaskInstanceId(dtos);

    // Delete all TaskInstanceData's with existing TaskInstanceId
    deleteByTaskInstanceId(taskInstanceId);

    // Insert new TaskInstanceData's.
    for (TaskInstanceDataDTO dto : dtos) {
      client.insert("task_instance_data.save", dto);
    }
    return dtos;
  }

  private int validateAllDTOsHaveSameTaskInstanceId(
      List<TaskInstanceDataDTO> dtos) {

    // The first row's id is the reference. For example, ids 5, 5, 7 throw at the third row. A null
    // first id breaks out to the missing-id error below, and a null id in a later row fails equals
    // and gets the same-instance message.
    Integer taskInstanceId = dtos.get(0).getTaskInstanceId();
    for (TaskInstanceDataDTO dto : dtos) {
      if (taskInstanceId == null) {
        break;
      } else if (!taskInstanceId.equals(dto.getTaskInstanceId())) {
        throw new IllegalArgumentException("All TaskInstanceData to "
            + "be saved must belong to the same TaskInstance.");
      }
    }

    if (taskInstanceId == null) {
      throw new IllegalArgumentException("TaskInstanceData doesn't "
          + "contain TaskInstanceId.");
    }

    // The id is non-null at this point, so unboxing to int cannot throw.
    return taskInstanceId;
  }
}
