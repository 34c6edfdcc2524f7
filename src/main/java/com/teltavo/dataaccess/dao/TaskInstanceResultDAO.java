package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceResultDTO;

import java.sql.SQLException;

/**
 * Data access for "taskInstanceResult" table.
 */
public interface TaskInstanceResultDAO
{
    /**
     * Deletes the instance result with the specified task instance id. Returns number of deleted rows.
     * @param taskInstanceId Integer
     * @return numberOfRows
     * @throws SQLException
     */
    int delete(Integer taskInstanceId) throws SQLException;

    /**
     * Searches a single result by task instance id
     *
     * @param taskinstanceid
     * @return the result for the given task instance
     * @throws SQLException
     */
    TaskInstanceResultDTO findByTaskInstanceId(Integer taskinstanceid) throws SQLException;

    /**
     * Stores a task instance result.
     *
     * @param result
     *            the task instance result.
     * @return the saved {@link TaskInstanceResultDTO} object.
     * @throws SQLException
     */
    TaskInstanceResultDTO save(TaskInstanceResultDTO result) throws SQLException;

}
