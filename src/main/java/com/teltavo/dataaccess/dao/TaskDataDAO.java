package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskDataDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Not an IBaseDAO: records are found and deleted by task id, and saved one at a time.
 */
public interface TaskDataDAO {

	/**
	 * @param taskId
	 * @return List of TaskDataDTO objects for the given taskId, empty list if taskId is not found.
	 *
	 * @throws SQLException
	 */
	public List<TaskDataDTO> findByTaskId(Integer taskId) throws SQLException;
	
	/**
	 * @param taskId
	 * @return number of records deleted, 0 if taskId was not found, or no data to delete existed for the id. 
	 * @throws SQLException
	 */
	public int deleteByTaskId(Integer taskId) throws SQLException;
	

	/**
	 * Single-record save; there is no batch form or delete by record id here.
	 */
	public TaskDataDTO save(TaskDataDTO dto) throws SQLException;
}
