/*
 * Extends the base DAO for task instances, keyed by Integer, with list lookups by a full or
 * partial TaskKey or by parameter name and/or value, and single-result lookups by a
 * TaskInstancePseudoKey or as the latest instance for a task key, optionally also matched on a
 * status name.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskInstanceDTO;
import com.teltavo.dataaccess.key.TaskInstancePseudoKey;
import com.teltavo.dataaccess.key.TaskKey;

import java.sql.SQLException;
import java.util.List;

public interface TaskInstanceDAO extends IBaseDAO<TaskInstanceDTO, Integer> {

	public List<TaskInstanceDTO> findByTaskKey(TaskKey taskKey) throws SQLException;
	
	public List<TaskInstanceDTO> findByPartialTaskKey(TaskKey partialKey) throws SQLException;

	public List<TaskInstanceDTO> findByParamNameAndOrValue(ParamNameValueDTO paramNameValueDTO) throws SQLException;

	public TaskInstanceDTO findByTaskInstancePseudoKey(TaskInstancePseudoKey taskInstancePseudoKey) throws SQLException;
	
	public TaskInstanceDTO findLatestByTaskKey(TaskKey taskKey) throws SQLException;

	public TaskInstanceDTO findLatestByTaskKeyAndStatusName(TaskKey taskKey, String statusName) throws SQLException;
}
