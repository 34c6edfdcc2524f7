package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskDTO;
import com.teltavo.dataaccess.key.TaskKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "task" table.
 */
public interface TaskDAO extends IBaseDAO<TaskDTO, TaskKey>, AuthorizationDAO<TaskKey>
{
    /**
     * Note: This task does not always return a unique row, though a table is usually expected to return a single
     * row. A query using a partial ID can not be guaranteed to find a single row. Therefore, if you expect
     * this method to find only a single row, validate its assumption by checking the SQL table/model and any
     * use cases.
     *
     * Find tasks by {@code key} of type {@link TaskKey}.<br>
     * SQL query: <br>
     * <code>
     * select * from task
     * where type like ? and subType like ? and owner like ?
     * order by type, subType, owner
     * </code><br>
     * The table is: <i>task</i>
     *
     * @param key
     *            {@link TaskKey} key used for search
     * @return list of {@link TaskDTO}
     * @throws SQLException
     */
    List<TaskDTO> findByPartialId(TaskKey key) throws SQLException;

    /**
     * Select a list of tasks that have the specified param name and optional value.
     * @param nameValue {@link ParamNameValueDTO}
     * @return List of {@link TaskDTO}
     * @throws SQLException
     */
    List<TaskDTO> findByParamNameAndOrValue(ParamNameValueDTO nameValue) throws SQLException;

    /**
     * Get the number of instances of this task.
     * @param key {@link TaskKey}
     * @return instance count
     * @throws SQLException
     */
    int getTaskInstanceCount(TaskKey key) throws SQLException;

    /**
     * Get the number of tasks of this type. Number of tasks with a specific name.
     * @param key {@link TaskKey}
     * @return task count
     * @throws SQLException
     */
    int getTaskCount(TaskKey key) throws SQLException;

    /**
     * Find all tasks by owner.
     * 
     * @param owner owner's name
     * @return List of {@link TaskDTO} objects
     * @throws SQLException
     */
    List<TaskDTO> findAllByOwner(String owner) throws SQLException;
}
