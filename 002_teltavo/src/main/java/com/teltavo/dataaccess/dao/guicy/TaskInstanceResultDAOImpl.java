/*
 * Stores and reads one task instance result per task instance id through named mapped statements
 * on the SqlMapClient handed to BaseDAO. save inserts the DTO, findByTaskInstanceId casts the
 * single mapped row to the DTO type, and delete removes rows by id and returns the affected count.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskInstanceResultDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.TaskInstanceResultDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;

public class TaskInstanceResultDAOImpl extends BaseDAO implements TaskInstanceResultDAO 
{

	@Inject
	public TaskInstanceResultDAOImpl(SqlMapClient client) 
	{
		super(client);
	}

	@Override
	public int delete(Integer taskInstanceId) throws SQLException
	{
		return client.delete("task_instance_result.delete", taskInstanceId);
	}

	@Override
	public TaskInstanceResultDTO findByTaskInstanceId(Integer taskInstId) throws SQLException
	{
		return (TaskInstanceResultDTO) client.queryForObject("task_instance_result.findByTaskInstanceId", taskInstId);
	}

    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
	@Override
	public TaskInstanceResultDTO save(TaskInstanceResultDTO dto) throws SQLException
	{
        client.insert("task_instance_result.save", dto);

		// Returns the same instance that was passed to the insert rather than reloading it from
		// the table.
		return dto;
	}

}
