/*
 * Stores and reads UnitTypeDTO records through the "unittype" mapped statements, getting the SQL
 * client from the injected provider on each call. saveOrUpdate picks insert or update by whether
 * the unit type id is null; the other methods each run a single statement and return its result.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.UnitTypeDAO;
import com.teltavo.dataaccess.dto.UnitTypeDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * Defines methods for creating, saving, modifying and deleting UnitType objects
 * from the database.
 */
public class UnitTypeDAOImpl extends BaseDAO implements UnitTypeDAO
{
    /**
     * Creates the DAO object.
     * 
     * @param sqlMapClientProvider ORM Client provider
     */
    @Inject
    public UnitTypeDAOImpl(SqlMapClientProvider sqlMapClientProvider)
    {
        super(sqlMapClientProvider);
    }

    @Override
    public UnitTypeDTO saveOrUpdate(UnitTypeDTO model) throws SQLException
    {
        UnitTypeDTO result = null;
        // A null unit type id sends the model to the save statement; any non-null id goes to
        // update, whether or not a matching row exists.
        if (model.getUnitTypeId() == null) 
        {
            clientProvider.get().insert("unittype.save", model);
            // Both branches hand back the same model instance the caller passed in.
            result = model;
        } 
        else 
        {
            clientProvider.get().update("unittype.update", model);
            result = model;
        }
        return result;
    }

    @Override
    public int delete(Integer id) throws SQLException
    {
        // Returns the row count the client reports for the delete statement.
        return clientProvider.get().delete("unittype.delete", id);
    }

    @Override
    public UnitTypeDTO findById(Integer id) throws SQLException
    {
        return (UnitTypeDTO)clientProvider.get().queryForObject("unittype.findById", id);
    }

    @Override
    public List<UnitTypeDTO> findAll() throws SQLException
    {
    	return clientProvider.get().queryForList("unittype.findAll");
    }

	@SuppressWarnings("unchecked")
    @Override
	public UnitTypeDTO findByName(String name) throws SQLException
	{
		// The cast relies on the findByName statement mapping its result to UnitTypeDTO.
		return (UnitTypeDTO) clientProvider.get().queryForObject("unittype.findByName", name);
	}

}
