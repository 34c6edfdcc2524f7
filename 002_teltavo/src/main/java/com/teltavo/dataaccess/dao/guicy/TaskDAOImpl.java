/*
 * Persists tasks and answers task queries through the task statements of the injected
 * SqlMapClient. A task is looked up by a TaskKey built from its name and type name. When a dto has
 * no task id, saveOrUpdate uses findById on that key to turn the save into an update of the
 * matching task. findByKey exposes the same lookup typed as a BaseAuthorizationDTO.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskDTO;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDAOImpl extends BaseDAO implements TaskDAO {
	private static final String USERNAME = "username";

	@Inject
	public TaskDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public int delete(TaskKey id) throws SQLException {
		return client.delete("task.delete", id);
	}

	@Override
	public List<TaskDTO> findAll() throws SQLException {
		return (List<TaskDTO>) client.queryForList("task.findAll");
	}

	@Override
	public TaskDTO findById(TaskKey id) throws SQLException {
		return (TaskDTO) client.queryForObject("task.findById", id);
	}

	@Override
	public List<TaskDTO> findByPartialId(TaskKey id) throws SQLException {
		return (List<TaskDTO>) client.queryForList("task.findByPartialId", id);
	}

	@Save(onUniqueException = Save.Action.RETRY)
	@Override
	public TaskDTO saveOrUpdate(TaskDTO dto) throws SQLException {
		if (dto.getTaskId() == null) {
			// The lookup key is built from the dto's name and type name; a match supplies the task
			// id for the update.
			TaskKey id = new TaskKey(dto.getName(), dto.getTypeName());
			TaskDTO existent = findById(id);

			if (existent == null) {
				client.insert("task.save", dto);
			} else {
				dto.setTaskId(existent.getTaskId());
				client.update("task.update", dto);
			}
		} else {
			client.update("task.update", dto);
		}
		return dto;
	}

	@Override
	public List<TaskDTO> findByParamNameAndOrValue(ParamNameValueDTO dto) throws SQLException {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("paramName", dto.getParamName());
		map.put("paramValue", dto.getParamValue());
		// archiveFlag is put in the map only when it is set, so the statement sees the key as
		// absent rather than mapped to null. The other three keys are always present, even when
		// their values are null.
		if (dto.getArchiveFlag() != null) {
			map.put("archiveFlag", dto.getArchiveFlag());
		}
		map.put("typeName", dto.getTaskTypeName());
		return (List<TaskDTO>) client.queryForList("task.findByParamNameAndOrValue", map);
	}

	@Override
	public int getTaskInstanceCount(TaskKey id) throws SQLException {
		// The result is cast to Integer and unboxed, so the statement is expected to return a
		// non-null count.
		return ((Integer) client.queryForObject("task.count", id)).intValue();
	}

	@Override
	public int getTaskCount(TaskKey id) throws SQLException {
		// Uses the countTasks statement, which is separate from the instance count above, with the
		// same key.
		return ((Integer) client.queryForObject("task.countTasks", id)).intValue();
	}

	@Override
	public BaseAuthorizationDTO findByKey(TaskKey key) throws SQLException {
		return findById(key);
	}

	@Override
	public List<TaskDTO> findAllByOwner(String username) throws SQLException {
		Map<String, String> params = Maps.newHashMap();

		params.put("username", username);
		return (List<TaskDTO>) client.queryForList("task.findAllByOwner", params);
	}
}
