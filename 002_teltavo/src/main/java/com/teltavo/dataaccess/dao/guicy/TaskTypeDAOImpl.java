/*
 * Stores and looks up task type rows through SqlMapClient statements in the tasktype namespace,
 * with an upsert that uses the id when one is present and otherwise the name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskTypeDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.TaskTypeDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class TaskTypeDAOImpl extends BaseDAO implements TaskTypeDAO
{
	@Inject
	public TaskTypeDAOImpl(SqlMapClient client)
	{
		super(client);
	}
	
	
	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public TaskTypeDTO saveOrUpdate(TaskTypeDTO model) throws SQLException
	{
	    // Without an id, an existing row with the same name lends its id to the model and is
	    // updated, and if no such row exists the model is inserted. With an id, the model is
	    // updated directly.
	    if(model.getTaskTypeId() == null)
	    {
	      TaskTypeDTO existent = findByName(model.getName());
	      if(existent == null)
	      {
	        client.insert("tasktype.save",model);
	      }else{
		        model.setTaskTypeId(existent.getTaskTypeId());
		        client.update("tasktype.update",model);
	      }
	    }else{
	      client.update("tasktype.update",model);
	    }
	    return model;
	}
	
	@Override
	public int delete(Integer id) throws SQLException
	{
		return client.delete("tasktype.delete", id);
	}
	
	@Override
	public TaskTypeDTO findById(Integer id) throws SQLException
	{
		return (TaskTypeDTO) client.queryForObject("tasktype.findById", id);
	}
	
	@Override
	public List<TaskTypeDTO> findAll() throws SQLException
	{
		return client.queryForList("tasktype.findAll");
	}
	
	@Override
	public TaskTypeDTO findByName(String name) throws SQLException
	{
		return (TaskTypeDTO) client.queryForObject("tasktype.findByName", name);
	}
}
