package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskRunInfoDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Data access for the "taskRunInfo" table.
 */
public interface TaskRunInfoDAO extends IBaseDAO<TaskRunInfoDTO, Integer>
{

    /**
     * Find by task name and type.
     * 
     * @param name task name
     * @param typeName name of the task type
     * @return {@link TaskRunInfoDTO} object
     * @throws SQLException
     */
    TaskRunInfoDTO findByTaskNameAndType(String name, String typeName) throws SQLException;

    /**
     * Delete by task name and type.
     * @param name Task Name
     * @param typeName Task Type
     * @return number of deleted rows
     * @throws SQLException
     */
    int deleteByTaskNameAndType(String name, String typeName) throws SQLException;

    /**
     * Check whether task with this name and type exist.
     * @param name Task Name
     * @param typeName Task Type
     * @return boolean true if it exists
     * @throws SQLException
     */
    boolean taskExists(String name, String typeName)throws SQLException;

    /**
     * Find list of all scheduled {@link TaskRunInfoDTO} objects.
     * 
     * @return list of {@link TaskRunInfoDTO} objects
     * @throws SQLException
     */
    List<TaskRunInfoDTO> findAllScheduled() throws SQLException;

    /**
     * Return the matching list of {@link TaskRunInfoDTO}.
     * 
     * @param names
     *            a set of names
     * @return List of {@link TaskRunInfoDTO}
     * @throws SQLException
     */
    List<TaskRunInfoDTO> findAllByNameList(Set<String> names) throws SQLException;

}
