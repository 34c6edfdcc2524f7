/*
 * Handles application user persistence through the "appuser" statements: save or update, delete
 * and lookup by id, list all, and lookup by username. The client is fetched from the injected
 * provider on every call.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AppUserDAO;
import com.teltavo.dataaccess.dto.AppUserDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class AppUserDAOImpl extends BaseDAO implements AppUserDAO {

	@Inject
	public AppUserDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public AppUserDTO saveOrUpdate(AppUserDTO model) throws SQLException {

		AppUserDTO result = null;

		// A null user id means the user has not been stored yet, so it goes to appuser.save; a set
		// id updates the row with appuser.update. Either way the same model object is returned.
		if (model.getAppUserId() == null) {
			clientProvider.get().insert("appuser.save", model);
			result = model;
		} else {
			clientProvider.get().update("appuser.update", model);
			result = model;
		}
		return result;
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return clientProvider.get().delete("appuser.delete", id);
	}

	@Override
	public AppUserDTO findById(Integer id) throws SQLException {
		return (AppUserDTO) clientProvider.get().queryForObject("appuser.findById", id);
	}

	@Override
	public List<AppUserDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("appuser.findAll");
	}

	@Override
	public AppUserDTO findByUsername(String username) throws SQLException {
		return (AppUserDTO) clientProvider.get().queryForObject("appuser.findByUsername", username);
	}
}
