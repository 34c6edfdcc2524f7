/*
 * Stores and queries task run info rows through SqlMapClient statements in the taskruninfo
 * namespace. Several methods identify a row by the pair of task name and type name rather than by
 * id. saveOrUpdate uses that pair to choose between insert and update, and the name-and-type
 * lookups, delete and existence check all build the same two-entry parameter map.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskRunInfoDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.TaskRunInfoDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskRunInfoDAOImpl extends BaseDAO implements TaskRunInfoDAO
{
	@Inject
	public TaskRunInfoDAOImpl(SqlMapClient client)
	{
		super(client);
	}
	
	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public TaskRunInfoDTO saveOrUpdate(TaskRunInfoDTO model) throws SQLException
	{
		// The upsert is keyed only on task name and type name, and any id on the model plays no
		// part in the choice. On update, the model is passed as given and the found row's id is
		// not copied onto it.
		TaskRunInfoDTO existent = findByTaskNameAndType(model.getTaskName(), model.getTypeName());
	    if(existent == null)
	    {
	    	client.insert("taskruninfo.save",model);
	    }else{
	    	client.update("taskruninfo.update",model);
	    }
	       
	    return model;
	}
	
	@Override
	public int delete(Integer taskId) throws SQLException
	{
		return client.delete("taskruninfo.delete", taskId);
	}
	
	@Override
	public int deleteByTaskNameAndType(String name, String typeName) throws SQLException
	{
		// The keys name and typeName match those used by findByTaskNameAndType and taskExists, so
		// all three statements read the same parameter names.
		Map<String, Object> params = new HashMap<>();
		
		params.put("name", name);
		params.put("typeName", typeName);
		
		return client.delete("taskruninfo.deleteByTaskNameAndType", params);
	}
	
	@Override
	public TaskRunInfoDTO findById(Integer id) throws SQLException
	{
		return (TaskRunInfoDTO) client.queryForObject("taskruninfo.findById", id);
	}
	
	@Override
	public List<TaskRunInfoDTO> findAll() throws SQLException
	{
		return client.queryForList("taskruninfo.findAll");
	}
	
	@Override
	public List<TaskRunInfoDTO> findAllByNameList(Set<String> names) throws SQLException
	{
		// Guava's checkArgument throws IllegalArgumentException, so a null or empty set fails
		// before any query runs.
		Preconditions.checkArgument(names != null, "names cannot be null");
		Preconditions.checkArgument(!names.isEmpty(), "names cannot be empty");
		
		return client.queryForList("taskruninfo.findAllByNameList", names);
	}
	
	@Override
	public TaskRunInfoDTO findByTaskNameAndType(String name, String typeName) throws SQLException
	{
		Map<String, Object> params = new HashMap<>();
		
		params.put("name", name);
		params.put("typeName", typeName);
		
		return (TaskRunInfoDTO) client.queryForObject("taskruninfo.findByTaskNameAndType", params);
	}
	
	@Override
	public boolean taskExists(String name, String typeName) throws SQLException
	{
		Map<String, Object> params = new HashMap<>();
		
		params.put("name", name);
		params.put("typeName", typeName);
		
		// The statement's single result is cast to Boolean and then unboxed to the primitive
		// return type.
		return ((Boolean) client.queryForObject("taskruninfo.taskExists", params));
	}
	
	@Override
    public List<TaskRunInfoDTO> findAllScheduled() throws SQLException
    {
        // Which tasks count as scheduled is decided entirely by the findAllScheduled statement,
        // because no parameters are passed.
        return client.queryForList("taskruninfo.findAllScheduled");
    }
}
