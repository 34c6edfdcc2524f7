package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskTypeDTO;

import java.sql.SQLException;

/**
 * Data access for the "taskType" table.
 */
public interface TaskTypeDAO extends IBaseDAO<TaskTypeDTO, Integer>
{

    /**
     * Find by a case insensitive name. Return the ImAllTaskType or EmptyTaskType if the name can not be found.
     *
     * @param name
     *            task type name
     * @return a {@link TaskTypeDTO} object.
     * @throws SQLException
     */
    TaskTypeDTO findByName(String name) throws SQLException;

}
