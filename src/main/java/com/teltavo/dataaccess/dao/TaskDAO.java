/*
 * Extends the base DAO for tasks keyed by TaskKey with lookups by a partially filled key or by
 * parameter name and/or value, plus integer task and task-instance counts per key.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskDTO;
import com.teltavo.dataaccess.key.TaskKey;

import java.sql.SQLException;
import java.util.List;

public interface TaskDAO extends IBaseDAO<TaskDTO, TaskKey> {

	public List<TaskDTO> findByPartialId(TaskKey partialKey) throws SQLException;

	public List<TaskDTO> findByParamNameAndOrValue(ParamNameValueDTO paramNameValueDTO) throws SQLException;
	
	public int getTaskInstanceCount(TaskKey taskId) throws SQLException;
	
	public int getTaskCount(TaskKey taskId) throws SQLException;
}
