package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskInstanceDTO;
import com.teltavo.dataaccess.key.TaskInstancePseudoKey;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.model.task.ITaskType;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "taskInstance" table.
 */
public interface TaskInstanceDAO extends IBaseDAO<TaskInstanceDTO, Integer>
{

    /**
     * Select a list of instances with the specified task key (name, type, version, owner).
     * @param taskKey {@link TaskKey}
     * @return List of {@link TaskInstanceDTO}
     * @throws SQLException
     */
    List<TaskInstanceDTO> findByTaskKey(TaskKey taskKey) throws SQLException;

    /**
     * Select a list of instances with possibly a partial or empty task key (name, type, version, owner).
     * If a property in the key is null, any value for that property is accepted.
     *
     * @param key {@link TaskKey}
     * @return -- list of queried task instances
     * @throws SQLException
     */
    List<TaskInstanceDTO> findByPartialTaskKey(TaskKey key) throws SQLException;

    /**
     * Select a list of instances that have the specified param name and optional value.
     * @param nameValue {@link ParamNameValueDTO}
     * @return List of {@link TaskInstanceDTO}
     * @throws SQLException
     */
    List<TaskInstanceDTO> findByParamNameAndOrValue(ParamNameValueDTO nameValue) throws SQLException;

    /**
     * Select an instance using the specified pseudo key. Any properties that are null in the pseudo key are
     * not used in the search.
     * @param instanceKey {@link TaskInstancePseudoKey}
     * @return TaskInstanceDTO
     * @throws SQLException
     */
    TaskInstanceDTO findByTaskInstancePseudoKey(TaskInstancePseudoKey instanceKey) throws SQLException;

    /**
     * Select a list of instances using the specified pseudo key. Any properties that are null in the pseudo key are
     * not used in the search.
     * @param instanceKey {@link TaskInstancePseudoKey}
     * @return List of {@link TaskInstanceDTO}
     * @throws SQLException
     */
    List<TaskInstanceDTO> findAllByTaskInstancePartialKey(TaskInstancePseudoKey instanceKey) throws SQLException;

    /**
     * Return the latest complete instances with the specified task name, type, version or version is null.
     * This will always return a list of size 0<n<=2. Both at most vor each version.
     * @param key {@link TaskKey}
     * @return List of instances
     * @throws SQLException
     */
    List<TaskInstanceDTO> findLatestByTaskKey(TaskKey key) throws SQLException;

	/**
	 * Select the latest {@link TaskInstanceDTO} of the specified {@link TaskKey} that has the specified status name.
	 * Return null if no such instance exists.
	 *
	 * @param key {@link TaskKey}
	 * @param statusName status name
	 * @return {@link TaskInstanceDTO}, otherwise null
	 * @throws SQLException
	 */
	TaskInstanceDTO findLatestByTaskKeyAndStatusName(TaskKey key, String statusName) throws SQLException;

    /**
     * @param status
     *            instance Status
     * @return instances with the passed status
     * @throws SQLException
     */
    List<TaskInstanceDTO> findByStatus(String status)  throws SQLException;

    /**
     * Find all task instances with the specified status and type.
     * @param status {@link String}
     * @param type {@link ITaskType}
     * @return task instances
     * @throws SQLException
     */
    List<TaskInstanceDTO> findByStatusAndType(String status, ITaskType type) throws SQLException;

}
