/*
 * Looks up, deletes and upserts permission types through "permissiontype" statements. findByName
 * lets saveOrUpdate resolve a type that arrives without an id.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PermissionTypeDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.PermissionTypeDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class PermissionTypeDAOImpl extends BaseDAO implements PermissionTypeDAO {
	
	@Inject
	public PermissionTypeDAOImpl( SqlMapClient client) {
		super( client);
	}
	
	@Override
    @Save( onUniqueException=Save.Action.RETRY)
	public PermissionTypeDTO saveOrUpdate(PermissionTypeDTO model) throws SQLException {
		if( model.getId() == null) {
			PermissionTypeDTO existent = findByName( model.getName());
			if( existent == null) {
				client.insert( "permissiontype.save", model);
			} else {
				model.setId( existent.getId());
				client.update( "permissiontype.update", model);
			}
		} else {
			client.update( "permissiontype.update", model);
		}
		return model;
	}
	
	@Override
	public int delete( Integer id) throws SQLException {
		return client.delete( "permissiontype.delete", id);
	}

	@Override
	public PermissionTypeDTO findById( Integer id) throws SQLException {
		return (PermissionTypeDTO)client.queryForObject( "permissiontype.findById", id);
	}

	@Override
	public List<PermissionTypeDTO> findAll() throws SQLException {
		return client.queryForList( "permissiontype.findAll");
	}

	@Override
	public PermissionTypeDTO findByName( String name) throws SQLException {
		// Returns null for an unknown name, which is the insert signal in saveOrUpdate.
		return (PermissionTypeDTO)client.queryForObject( "permissiontype.findByName", name);
	}
}
