package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceStatusDTO;

import java.sql.SQLException;

/**
 * Data access for the "taskInstanceStatus" table.
 */
public interface TaskInstanceStatusDAO extends IBaseDAO<TaskInstanceStatusDTO, Integer>
{

    /**
     * Find a possibly case-insensitive partial match by name.
     * 
     * @param statusName name of the task instance status to search for
     * @return {@link TaskInstanceStatusDTO} object
     * @throws SQLException
     */
    TaskInstanceStatusDTO findByName(String statusName) throws SQLException;

}
