/*
 * Passes savepoint set, release and rollback calls, each by name, straight to the injected
 * SqlMapClient. It holds that client in its own field rather than getting it from BaseDAO.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.SavepointDAO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;

public class SavepointDAOImpl implements SavepointDAO {
	protected final SqlMapClient client;

	@Inject
	public SavepointDAOImpl(SqlMapClient client) {
		this.client = client;
	}

	@Override
	public void setSavepoint(String name) throws SQLException {
		client.setSavepoint(name);
	}

	@Override
	public void releaseSavepoint(String name) throws SQLException {
		client.releaseSavepoint(name);
	}

	@Override
	public void rollbackSavepoint(String name) throws SQLException {
		client.rollbackSavepoint(name);
	}
}
