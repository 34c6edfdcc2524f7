/*
 * Records dependency links between tasks through the taskdependencies statements. saveOrUpdate
 * adds a single link, inserting only when findById on the dto's key finds nothing and never
 * updating. insertAll repeats this for a collection. replaceAll first deletes all dependencies of
 * each parent named in the collection and then calls insertAll, so the collection becomes the full
 * set of links for those parents.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskDependenciesDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.TaskDependenciesDTO;
import com.teltavo.dataaccess.key.TaskDependenciesKey;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskDependenciesDAOImpl extends BaseDAO implements TaskDependenciesDAO {
	@Inject
	public TaskDependenciesDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.IGNORE_EXCEPTION)
	public TaskDependenciesDTO saveOrUpdate(TaskDependenciesDTO model) throws SQLException {
		// An existing link returns the model untouched, so a repeated dependency is skipped rather
		// than inserted again.
		if (findById(model.toKey()) == null) {
			client.insert("taskdependencies.save", model);
		}
		return model;
	}

	@Override
	public int delete(TaskDependenciesKey id) throws SQLException {
		return client.delete("taskdependencies.delete", id);
	}

	@Override
	public TaskDependenciesDTO findById(TaskDependenciesKey id) throws SQLException {
		return (TaskDependenciesDTO) client.queryForObject("taskdependencies.findById", id);
	}

	@Override
	public List<TaskDependenciesDTO> findAll() throws SQLException {
		return (List<TaskDependenciesDTO>) client.queryForList("taskdependencies.findAll");
	}

	@Override
	public List<TaskDependenciesDTO> findAllByNameList(Collection<String> names) throws SQLException {
		// Both checks throw IllegalArgumentException before any query runs, so an empty collection
		// is rejected instead of producing an empty list.
		Preconditions.checkArgument(names != null, "names cannot be null");
		Preconditions.checkArgument(!names.isEmpty(), "names cannot be empty");
		return (List<TaskDependenciesDTO>) client.queryForList("taskdependencies.findAllByNameList", names);
	}

	@Override
	public List<TaskDependenciesDTO> findPostRunTasks(String name, String typeName) throws SQLException {
		// name and typeName identify the task; deleteTaskDependencies builds the same pair of
		// keys.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("name", name);
		params.put("typeName", typeName);
		return (List<TaskDependenciesDTO>) client.queryForList("taskdependencies.findPostRunTasks", params);
	}

	@Override
	public int deleteTaskDependencies(String name, String typeName) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("name", name);
		params.put("typeName", typeName);
		return client.delete("taskdependencies.deleteTaskDependencies", params);
	}

	@Override
	public void insertAll(Collection<TaskDependenciesDTO> dependencies) throws SQLException {
		for (TaskDependenciesDTO taskDependenciesDTO : dependencies) {
			saveOrUpdate(taskDependenciesDTO);
		}
	}

	@Override
	public void replaceAll(Collection<TaskDependenciesDTO> dependencies) throws SQLException {
		// Parents are gathered in a set and all deletes finish before any insert, so a link just
		// inserted for one parent can't be removed while another parent is being cleared.
		Set<TaskKey> parents = Sets.newHashSet();

		for (TaskDependenciesDTO taskDependenciesDTO : dependencies) {
			parents.add(taskDependenciesDTO.getParentKey());
		}
		for (TaskKey taskKey : parents) {
			this.deleteTaskDependencies(taskKey.getName(), taskKey.getTypeName());
		}
		// An empty collection leads to no deletes and no inserts.
		this.insertAll(dependencies);
	}
}
