/*
 * Constraint rows are keyed by strategy name plus constraint name. A single save upserts on that
 * key, and saveBatch runs those upserts in order between SQLBatchStrategy hooks. Listing every row
 * is refused, so reads and bulk deletes go by strategy name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ConstraintDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ConstraintDTO;
import com.teltavo.dataaccess.key.ConstraintStrategyKey;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * This is the DAO used to Create, Read, Update and Delete Constraints for a particular Strategy.  
 */
public class ConstraintDAOImpl  extends BaseDAO implements ConstraintDAO {
	/**
	 * This chunk size is handed to SQLBatchStrategy, which decides how the saves are grouped.
	 */
	private static final int BATCH_CHUNK_SIZE = 1000; 

	@Inject
	public ConstraintDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public ConstraintDTO saveOrUpdate(ConstraintDTO dto) throws SQLException {
		ConstraintStrategyKey key = new ConstraintStrategyKey();
		key.setStrategyName(dto.getStrategyName());
		key.setConstraintName(dto.getConstraintName());
		if (findById(key) == null){
			client.insert("constraint.save", dto);
		} else {
			client.update("constraint.update", dto);
		}
		return dto;
	}

	@Override
	@Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
	public void saveBatch(List<ConstraintDTO> dtos) throws SQLException {
		SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, client, getClass().getName());
		for (ConstraintDTO dto : dtos) {
			// For each DTO the hooks run beforeSave, then the upsert, then afterSave, with
			// afterAll once after the loop; an empty list runs only afterAll. The batch declares
			// THROW_EXCEPTION_NORMALLY, while each inner save declares RETRY.
			batcher.beforeSave();
			saveOrUpdate(dto);
			batcher.afterSave();
		}
		batcher.afterAll();
	}

	@Override
	public int delete(ConstraintStrategyKey id) throws SQLException {
		return client.delete("constraint.delete", id);
	}

	@Override
	public ConstraintDTO findById(ConstraintStrategyKey id) throws SQLException {
		return (ConstraintDTO) client.queryForObject("constraint.findById", id);
	}

	@Override
	public List<ConstraintDTO> findAll() throws SQLException {
		// Callers must list constraints through findAllByStrategyName.
		throw new UnsupportedOperationException("Use findAllByStrategyName(strategyName) instead.");
	}

	@Override
	public List<ConstraintDTO> findAllByStrategyName(String strategyName)
			throws SQLException {
		return client.queryForList("constraint.findAllByStrategyName", strategyName);
	}

	@Override
	public int deleteByStrategyName(String strategyName) throws SQLException {
		// Removes every constraint of the strategy in one statement and returns the count reported
		// by the client.
		return client.delete("constraint.deleteByStrategyName", strategyName);
	}

}
