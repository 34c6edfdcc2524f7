/*
 * Stores and fetches data rows attached to task instances: a list lookup by instance id, an insert
 * that hands back the given DTO, and two deletes that each return the row count the client
 * reports.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskInstanceDataDAO;
import com.teltavo.dataaccess.dto.TaskInstanceDataDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class TaskInstanceDataDAOImpl extends BaseDAO implements TaskInstanceDataDAO {

    @Inject
    public TaskInstanceDataDAOImpl(final SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    @Override
    public List<TaskInstanceDataDTO> findByTaskInstanceId(final Integer taskInstanceId) throws SQLException {
        List<TaskInstanceDataDTO> taskInstanceDataDTOs = null;
        taskInstanceDataDTOs = (List<TaskInstanceDataDTO>)clientProvider.get().queryForList(
                "task_instance_data.findByTaskInstanceId", taskInstanceId);
        return taskInstanceDataDTOs;
    }

    @Override
    public TaskInstanceDataDTO save(final TaskInstanceDataDTO taskInstanceDataDTO) throws SQLException {
        TaskInstanceDataDTO taskInstanceDataId = null;
        clientProvider.get().insert("task_instance_data.save", taskInstanceDataDTO);
        // Returns the argument itself after the insert, so values the mapping writes onto it reach
        // the caller.
        taskInstanceDataId = taskInstanceDataDTO;
        return taskInstanceDataId;
    }

    @Override
    public int deleteByTaskInstanceId(final Integer taskInstanceId) throws SQLException {
        return clientProvider.get().delete("task_instance_data.deleteByTaskInstanceId", taskInstanceId);
    }

	@Override
	public int delete(Integer taskId) throws SQLException {
		// Unlike deleteByTaskInstanceId, this uses the plain delete statement, passing the given
		// Integer unchanged as its parameter.
		return clientProvider.get().delete("task_instance_data.delete", taskId);
	}

}
