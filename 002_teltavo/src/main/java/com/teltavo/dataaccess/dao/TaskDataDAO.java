package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskDataDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "taskData" table.
 */
public interface TaskDataDAO
{
    /**
     * Find by task ID.
     * 
     * @param taskId Key of type PK_TASK_ID.
     * @return List of {@link TaskDataDTO} objects
     * @throws SQLException
     */
    List<TaskDataDTO> findByTaskId(Integer taskId) throws SQLException;

    /**
     * Delete based on task id.
     * 
     * @param taskId pk of type PK_TASK_ID
     * @return number of deleted rows
     * @throws SQLException
     */
    int deleteByTaskId(Integer taskId) throws SQLException;

    /**
     * Save list.
     * @param taskDataList {@link TaskDataDTO} list
     * @throws SQLException
     */
    List<TaskDataDTO> save(List<TaskDataDTO> taskDataList) throws SQLException;
}
