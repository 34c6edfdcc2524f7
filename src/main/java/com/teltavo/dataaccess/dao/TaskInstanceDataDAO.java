/*
 * Declares access to a task instance's data rows: a list lookup and a delete by task instance id,
 * a delete of one row by id, and a save.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceDataDTO;

import java.sql.SQLException;
import java.util.List;

public interface TaskInstanceDataDAO {

	public List<TaskInstanceDataDTO> findByTaskInstanceId(Integer taskInstanceId) throws SQLException;
	
	public int deleteByTaskInstanceId(Integer taskInstanceId) throws SQLException;
	
	public int delete(Integer id) throws SQLException;
	
	public TaskInstanceDataDTO save(TaskInstanceDataDTO dto) throws SQLException;

}
