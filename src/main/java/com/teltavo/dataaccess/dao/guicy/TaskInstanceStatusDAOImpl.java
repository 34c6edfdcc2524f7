/*
 * Stores and reads TaskInstanceStatusDTO records through the "taskinstancestatus" mapped
 * statements, getting the SQL client from the injected provider on each call. saveOrUpdate picks
 * insert or update by whether the status id is null; delete, findById, findByName and findAll each
 * run one statement and pass its result back.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskInstanceStatusDAO;
import com.teltavo.dataaccess.dto.TaskInstanceStatusDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * Defines methods for creating, saving, modifying and deleting TaskInstanceStatus objects
 * from the database.
 */
public class TaskInstanceStatusDAOImpl extends BaseDAO implements TaskInstanceStatusDAO
{
    /**
     * Creates the DAO object.
     * 
     * @param sqlMapClientProvider ORM Client provider
     */
    @Inject
    public TaskInstanceStatusDAOImpl(SqlMapClientProvider sqlMapClientProvider)
    {
        super(sqlMapClientProvider);
    }

    @Override
    public TaskInstanceStatusDTO saveOrUpdate(TaskInstanceStatusDTO model) throws SQLException
    {
        TaskInstanceStatusDTO result = null;
        // A null status id marks a record not yet stored, so it goes to the save statement; any
        // non-null id goes to update, even if no row has that id.
        if (model.getTaskInstanceStatusId() == null) 
        {
            clientProvider.get().insert("taskinstancestatus.save", model);
            // The caller's own model object is returned in both branches, not a row read back from
            // the database.
            result = model;
        } 
        else 
        {
            clientProvider.get().update("taskinstancestatus.update", model);
            result = model;
        }
        return result;
    }

    @Override
    public int delete(Integer id) throws SQLException
    {
        // Returns the row count the client reports for the delete statement.
        return clientProvider.get().delete("taskinstancestatus.delete", id);
    }

    @Override
    public TaskInstanceStatusDTO findById(Integer id) throws SQLException
    {
        return (TaskInstanceStatusDTO)clientProvider.get().queryForObject("taskinstancestatus.findById", id);
    }

    @Override
    public List<TaskInstanceStatusDTO> findAll() throws SQLException
    {
    	return clientProvider.get().queryForList("taskinstancestatus.findAll");
    }

	@SuppressWarnings("unchecked")
    @Override
	public TaskInstanceStatusDTO findByName(String name) throws SQLException
	{
		// The cast relies on the findByName statement mapping its result to TaskInstanceStatusDTO.
		return (TaskInstanceStatusDTO) clientProvider.get().queryForObject("taskinstancestatus.findByName", name);
	}

}
