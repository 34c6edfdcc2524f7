/*
 * Stores and looks up unit type rows through SqlMapClient statements in the unittype namespace,
 * with an upsert that uses the id when one is present and otherwise the name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.UnitTypeDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.UnitTypeDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class UnitTypeDAOImpl extends BaseDAO implements UnitTypeDAO
{
	@Inject
	public UnitTypeDAOImpl(SqlMapClient client)
	{
		super(client);
	}
	
	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public UnitTypeDTO saveOrUpdate(UnitTypeDTO model) throws SQLException
	{
	    // Without an id, an existing row with the same name lends its id to the model and is
	    // updated, and if no such row exists the model is inserted. With an id, the model is
	    // updated directly.
	    if(model.getUnitTypeId() == null)
	    {
	      UnitTypeDTO existent = findByName(model.getName());
	      if(existent == null)
	      {
	        client.insert("unittype.save",model);
	      }else{
		        model.setUnitTypeId(existent.getUnitTypeId());
		        client.update("unittype.update",model);
	      }
	    }else{
	      client.update("unittype.update",model);
	    }
	    return model;
	}
	
	@Override
	public int delete(Integer id) throws SQLException
	{
		return client.delete("unittype.delete", id);
	}
	
	@Override
	public UnitTypeDTO findById(Integer id) throws SQLException
	{
		return (UnitTypeDTO) client.queryForObject("unittype.findById", id);
	}
	
	@Override
	public List<UnitTypeDTO> findAll() throws SQLException
	{
		return client.queryForList("unittype.findAll");
	}
	
	@Override
	public UnitTypeDTO findByName(String name) throws SQLException
	{
		return (UnitTypeDTO) client.queryForObject("unittype.findByName", name);
	}
}
