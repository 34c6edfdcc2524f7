/*
 * Stores and looks up task instance status rows through SqlMapClient statements in the
 * taskinstancestatus namespace, with an upsert that uses the id when one is present and otherwise
 * the name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskInstanceStatusDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.TaskInstanceStatusDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class TaskInstanceStatusDAOImpl extends BaseDAO implements TaskInstanceStatusDAO
{
	@Inject
	public TaskInstanceStatusDAOImpl(SqlMapClient client)
	{
		super(client);
	}
	
	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public TaskInstanceStatusDTO saveOrUpdate(TaskInstanceStatusDTO model) throws SQLException
	{
	    // With no id set, the name decides the outcome: a row found by name gives its id to the
	    // model through setTaskStatusId and is then updated, and otherwise the model is inserted.
	    // A model that already has an id is updated directly. Either way, the same model object is
	    // returned.
	    if(model.getTaskInstanceStatusId() == null)
	    {
	      TaskInstanceStatusDTO existent = findByName(model.getName());
	      if(existent == null)
	      {
	        client.insert("taskinstancestatus.save",model);
	      }else{
		        model.setTaskStatusId(existent.getTaskInstanceStatusId());
		        client.update("taskinstancestatus.update",model);
	      }
	    }else{
	      client.update("taskinstancestatus.update",model);
	    }
	    return model;
	}
	
	@Override
	public int delete(Integer id) throws SQLException
	{
		return client.delete("taskinstancestatus.delete", id);
	}
	
	@Override
	public TaskInstanceStatusDTO findById(Integer id) throws SQLException
	{
		return (TaskInstanceStatusDTO) client.queryForObject("taskinstancestatus.findById", id);
	}
	
	@Override
	public List<TaskInstanceStatusDTO> findAll() throws SQLException
	{
		return client.queryForList("taskinstancestatus.findAll");
	}
	
	@Override
	public TaskInstanceStatusDTO findByName(String name) throws SQLException
	{
		return (TaskInstanceStatusDTO) client.queryForObject("taskinstancestatus.findByName", name);
	}
}
