/*
 * Manages strategies through the strategy statements, where the strategy name serves as the id for
 * findById, delete, exists and findByKey. saveOrUpdate always looks the name up first, so on
 * update the dto's strategy id is replaced by the stored one. rename changes a strategy only when
 * its old name is found.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.StrategyDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.StrategyDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class StrategyDAOImpl extends BaseDAO implements StrategyDAO {
	@Inject
	public StrategyDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Save(onUniqueException = Save.Action.RETRY)
	@Override
	public StrategyDTO saveOrUpdate(StrategyDTO dto) throws SQLException {
		// The dto's id plays no part in the lookup; only its name decides between insert and
		// update.
		StrategyDTO existent = findById(dto.getName());

		if (existent == null) {
			client.insert("strategy.save", dto);
		} else {
			dto.setStrategyId(existent.getStrategyId());
			client.update("strategy.update", dto);
		}
		return dto;
	}

	@Override
	public int delete(String id) throws SQLException {
		return client.delete("strategy.delete", id);
	}

	@Override
	public StrategyDTO findById(String id) throws SQLException {
		return (StrategyDTO) client.queryForObject("strategy.findById", id);
	}

	@Override
	public boolean exists(String name) throws SQLException {
		// The Boolean result is unboxed, so the statement is expected to return a non-null value.
		return ((Boolean) client.queryForObject("strategy.exists", name)).booleanValue();
	}

	@Override
	public List<StrategyDTO> findAll() throws SQLException {
		return (List<StrategyDTO>) client.queryForList("strategy.findAll");
	}

	@Override
	public List<StrategyDTO> findAllByOwner(String owner) throws SQLException {
		return (List<StrategyDTO>) client.queryForList("strategy.findAllByOwner", owner);
	}

	@Override
	public BaseAuthorizationDTO findByKey(String key) throws SQLException {
		return findById(key);
	}

	@Save(onUniqueException = Save.Action.RETRY)
	@Override
	public void rename(StrategyDTO dto) throws SQLException {
		// When the old name is not found, rename does nothing, and callers get no error or count
		// to tell the two cases apart.
		StrategyDTO existent = findById(dto.getOldName());

		if (existent != null) {
			client.update("strategy.rename", dto);
		}
	}
}
