/*
 * Manages roles through the role statements of the injected SqlMapClient, looked up by numeric id
 * or by name. When a model has no role id, saveOrUpdate uses findByName so that it updates any
 * role already stored under that name instead of inserting a second one.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RoleDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.RoleDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class RoleDAOImpl extends BaseDAO implements RoleDAO {
	@Inject
	public RoleDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public RoleDTO saveOrUpdate(RoleDTO model) throws SQLException {
		// With an id, the model is updated directly. Without one, the id is taken from the
		// existing role of the same name, or the model is inserted if there is none.
		if (model.getRoleId() == null) {
			RoleDTO existent = findByName(model.getName());

			if (existent == null) {
				client.insert("role.save", model);
			} else {
				model.setRoleId(existent.getRoleId());
				client.update("role.update", model);
			}
		} else {
			client.update("role.update", model);
		}
		return model;
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return client.delete("role.delete", id);
	}

	@Override
	public RoleDTO findById(Integer id) throws SQLException {
		return (RoleDTO) client.queryForObject("role.findById", id);
	}

	@Override
	public List<RoleDTO> findAll() throws SQLException {
		return (List<RoleDTO>) client.queryForList("role.findAll");
	}

	@Override
	public RoleDTO findByName(String name) throws SQLException {
		return (RoleDTO) client.queryForObject("role.findByName", name);
	}
}
