/*
 * Stores and fetches per-task data rows keyed by task id: a list lookup, an insert that returns
 * the given DTO, and a delete by task id that returns the row count the client reports.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskDataDAO;
import com.teltavo.dataaccess.dto.TaskDataDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class TaskDataDAOImpl extends BaseDAO implements TaskDataDAO {
	
	@Inject
	public TaskDataDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}
	
	public List<TaskDataDTO> findByTaskId(final Integer taskId) throws SQLException {
		List<TaskDataDTO> taskDataDTOs = null;
		taskDataDTOs = (List<TaskDataDTO>) clientProvider.get().queryForList("task_data.findByTaskId", taskId);		
		return taskDataDTOs;
	}
	
	public TaskDataDTO save(final TaskDataDTO taskDataDTO) throws SQLException {
		TaskDataDTO taskDataId = null;
        // The DTO is returned after the insert, so values the mapping writes onto it reach the
        // caller.
        clientProvider.get().insert("task_data.save", taskDataDTO);
		taskDataId = taskDataDTO;
        return taskDataId;
	}
	
	public int deleteByTaskId(final Integer taskId) throws SQLException {
        return clientProvider.get().delete("task_data.deleteByTaskId", taskId);
    }
}
