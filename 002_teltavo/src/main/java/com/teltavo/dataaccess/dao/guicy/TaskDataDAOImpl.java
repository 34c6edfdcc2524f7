/*
 * Stores the data rows of one task through the task_data statements. save treats the given list as
 * the complete set for one task: it checks that all dtos carry the same task id, deletes every row
 * stored for that task, then inserts each dto in list order.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskDataDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.TaskDataDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

public class TaskDataDAOImpl extends BaseDAO implements TaskDataDAO {
	@Inject
	public TaskDataDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public List<TaskDataDTO> findByTaskId(Integer taskId) throws SQLException {
		return (List<TaskDataDTO>) client.queryForList("task_data.findByTaskId", taskId);
	}

	@Override
	public int deleteByTaskId(Integer taskId) throws SQLException {
		return client.delete("task_data.deleteByTaskId", taskId);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public List<TaskDataDTO> save(List<TaskDataDTO> dtos) throws SQLException {
		// An empty list returns at once with no delete, since there is no task id to clear.
		if (dtos.isEmpty()) {
			return dtos;
		}
		// Validation runs before the delete, so a mixed or id-less list throws
		// IllegalArgumentException without removing anything.
		int taskId = validateAllDTOsHaveSameTaskId(dtos);
		deleteByTaskId(taskId);
		for (TaskDataDTO dto : dtos) {
			client.insert("task_data.save", dto);
		}
		return dtos;
	}

	/**
	 * If the first id is null and a later one is set, the mismatch message is thrown. Only a list
	 * whose ids are all null reaches the missing-id check.
	 */
	private int validateAllDTOsHaveSameTaskId(List<TaskDataDTO> dtos) {
		Integer taskId = dtos.get(0).getTaskId();
		for (TaskDataDTO dto : dtos) {
			if (!Objects.equals(taskId, dto.getTaskId())) {
				throw new IllegalArgumentException("All TaskData to be saved must belong to the same Task.");
			}
		}
		if (taskId == null)
			throw new IllegalArgumentException("TaskData doesn't contain TaskId.");
		return taskId.intValue();
	}
}
