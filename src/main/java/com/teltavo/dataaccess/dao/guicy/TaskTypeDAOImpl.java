/*
 * Stores and reads TaskTypeDTO records through the "tasktype" mapped statements, getting the SQL
 * client from the injected provider on each call. saveOrUpdate picks insert or update by whether
 * the task type id is null; the other methods each run a single statement and return its result.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskTypeDAO;
import com.teltavo.dataaccess.dto.TaskTypeDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * Defines methods for creating, saving, modifying and deleting TaskType objects
 * from the database.
 */
public class TaskTypeDAOImpl extends BaseDAO implements TaskTypeDAO
{
    /**
     * Creates the DAO object.
     * 
     * @param sqlMapClientProvider ORM Client provider
     */
    @Inject
    public TaskTypeDAOImpl(SqlMapClientProvider sqlMapClientProvider)
    {
        super(sqlMapClientProvider);
    }

    @Override
    public TaskTypeDTO saveOrUpdate(TaskTypeDTO model) throws SQLException
    {
        TaskTypeDTO result = null;
        // A null task type id sends the model to the save statement; any non-null id goes to
        // update, whether or not a matching row exists.
        if (model.getTaskTypeId() == null) 
        {
            clientProvider.get().insert("tasktype.save", model);
            // Both branches hand back the same model instance the caller passed in.
            result = model;
        } 
        else 
        {
            clientProvider.get().update("tasktype.update", model);
            result = model;
        }
        return result;
    }

    @Override
    public int delete(Integer id) throws SQLException
    {
        // Returns the row count the client reports for the delete statement.
        return clientProvider.get().delete("tasktype.delete", id);
    }

    @Override
    public TaskTypeDTO findById(Integer id) throws SQLException
    {
        return (TaskTypeDTO)clientProvider.get().queryForObject("tasktype.findById", id);
    }

    @Override
    public List<TaskTypeDTO> findAll() throws SQLException
    {
    	return clientProvider.get().queryForList("tasktype.findAll");
    }

	@SuppressWarnings("unchecked")
    @Override
	public TaskTypeDTO findByName(String name) throws SQLException
	{
		// The cast relies on the findByName statement mapping its result to TaskTypeDTO.
		return (TaskTypeDTO) clientProvider.get().queryForObject("tasktype.findByName", name);
	}
}
