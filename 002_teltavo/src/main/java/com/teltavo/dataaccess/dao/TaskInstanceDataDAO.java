package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceDataDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "taskInstanceData" table.
 */
public interface TaskInstanceDataDAO
{

    /**
     * Get the {@code taskInstanceId} data.
     * 
     * @param taskInstanceId
     *            task instance id
     * @return List of {@link TaskInstanceDataDTO} objects.
     * @throws SQLException
     */
    List<TaskInstanceDataDTO> findByTaskInstanceId(Integer taskInstanceId) throws SQLException;

    /**
     * Delete by task instance id.
     * 
     * @param taskInstanceId Key of type PK_TASK_INSTANCE_ID
     * @return number af deleted rows
     * @throws SQLException
     */
    int deleteByTaskInstanceId(Integer taskInstanceId) throws SQLException;

    /**
     * Delete the instance data record with specified instance data id.
     * @param instanceDataId pk of type PK_TASK_INSTANCE_DAT_ID.
     * @return number of deleted rows
     * @throws SQLException
     */
    int delete(Integer instanceDataId) throws SQLException;

    /**
     * Save a collection of task instance data objects.
     * @param taskInstancesDataList of task instances data
     * @throws SQLException
     */
    List<TaskInstanceDataDTO> save(List<TaskInstanceDataDTO> taskInstancesDataList) throws SQLException;
}
