package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskDependenciesDTO;
import com.teltavo.dataaccess.key.TaskDependenciesKey;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Data access for "taskDependencies" table
 */
public interface TaskDependenciesDAO extends IBaseDAO<TaskDependenciesDTO, TaskDependenciesKey>
{

    /**
     * Find all Post Run Tasks.
     * 
     * @param name Name of the preceding Task
     * @param type Type of the preceding Task
     * @return List of {@link TaskDependenciesDTO}
     * @throws SQLException
     */
    List<TaskDependenciesDTO> findPostRunTasks(String name, String type) throws SQLException;

    /**
     * Delete all dependency relationships for a task name and type. Returns the number of deleted rows.
     * 
     * @param name String name
     * @param type String type
     * @return numberOfRows
     * @throws SQLException
     */
    int deleteTaskDependencies(String name, String type) throws SQLException;

    /**
     * Inserts the specified collection of TaskDependencies. Does not previously remove any existing or duplicate
     * records, so inserting duplicate records, whether in the passed list or if they already exist in the table, will
     * result in an exception.
     *
     * @param tdDTOs
     *            Collection of {@link TaskDependenciesDTO}
     *
     * @throws SQLException
     */
    void insertAll(Collection<TaskDependenciesDTO> tdDTOs) throws SQLException;

    /**
     * Replace a collection of TaskDependencies. For each item in the specified collection, all previously existing
     * task dependencies records that match the predecessor (pk_predTaskName, pk_predTaskType) are removed. Then
     * the specified list of task dependencies is inserted.
     *
     * @param tdDTOs
     *            Collection of {@link TaskDependenciesDTO}
     *
     * @throws SQLException
     */
    void replaceAll(Collection<TaskDependenciesDTO> tdDTOs) throws SQLException;

    /**
     * Finds the task dependencies for the given task names.
     * 
     * @param taskNames
     *            task names
     * @return List of {@link TaskDependenciesDTO} matching from the passed in list
     * @throws SQLException
     */
    List<TaskDependenciesDTO> findAllByNameList(Collection<String> taskNames) throws SQLException;

}
