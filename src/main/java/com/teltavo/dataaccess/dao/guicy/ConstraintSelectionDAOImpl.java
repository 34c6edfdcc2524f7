/*
 * Stores constraint selections only as a whole group for one strategy name and constraint name
 * pair. save checks that every DTO shares one ConstraintStrategyKey, deletes all existing rows for
 * that key, and then inserts the new list through a chunked SQLBatchStrategy. The single-record
 * save, delete by id, findById and findAll all throw UnsupportedOperationException and point to
 * the group methods. Reads and deletes work either by strategy name alone or by the full key.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ConstraintSelectionDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ConstraintSelectionDTO;
import com.teltavo.dataaccess.key.ConstraintStrategyKey;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class ConstraintSelectionDAOImpl extends BaseDAO implements ConstraintSelectionDAO{
	private static final int BATCH_CHUNK_SIZE = 1000;

	@Inject
	public ConstraintSelectionDAOImpl(SqlMapClient client){
		super(client);
	}

	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public ConstraintSelectionDTO saveOrUpdate(ConstraintSelectionDTO dto) throws SQLException{
		throw new UnsupportedOperationException("Save can only be done in bulk for ConstraintSelectionDTO. Use save(dtos) instead.");
	}

	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public List<ConstraintSelectionDTO> save(List<ConstraintSelectionDTO> dtos) throws SQLException{
		// An empty list returns at once with nothing deleted; without this, validation would throw
		// because no key can be found.
		if(dtos.isEmpty()){
			return dtos;
		}
		// Validation runs before the delete, so a list mixing keys throws before any existing row
		// is removed.
		ConstraintStrategyKey constraintKey = validateAllDTOsHaveSameStrategy(dtos);
		// Delete-then-insert makes save a replacement. Example: if 5 rows exist for the key and 3
		// DTOs are saved, 3 rows remain afterwards.
		deleteByConstraintStrategyKey(constraintKey);
		saveBatch(dtos);
		return dtos;
	}

	private ConstraintStrategyKey validateAllDTOsHaveSameStrategy(
			List<ConstraintSelectionDTO> dtos) {
		ConstraintStrategyKey key = null;
		for(ConstraintSelectionDTO dto: dtos){
			// A null strategy name or constraint name throws NullPointerException with the given
			// message.
			Preconditions.checkNotNull(dto.getStrategyName(), "ConstraintSelectionDTO.strategyName cannot be null.");
			Preconditions.checkNotNull(dto.getConstraintName(), "ConstraintSelectionDTO.constraintName cannot be null.");
			ConstraintStrategyKey newKey = new ConstraintStrategyKey();
			newKey.setStrategyName(dto.getStrategyName());
			newKey.setConstraintName(dto.getConstraintName());
			// The first DTO's key becomes the reference, and every later key is compared to it
			// with equals.
			if(key == null){
				key = newKey;
			}
			else if(!key.equals(newKey)){
				throw new IllegalArgumentException("All Constraint selection objects to be saved must belong to the same Strategy and Constraint.");
			}
		}
		// Only reached with an empty list, which save already returns early on.
		if(key == null){
			throw new IllegalArgumentException("Constraint selection doesn't contain a key.");
		}
		return key; 
	}

	@Override
	@Save(onUniqueException=Save.Action.THROW_EXCEPTION_NORMALLY)
	public void saveBatch(List<ConstraintSelectionDTO> dtos) throws SQLException {
		// Rows are only inserted, never updated, so in save any conflict with existing rows is
		// avoided by the delete that runs first.
		SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, client, getClass().getName());
		for (ConstraintSelectionDTO dto : dtos) {
			batcher.beforeSave();
			client.insert("constraintselection.save", dto);
			batcher.afterSave();
		}
		
		batcher.afterAll();
	}

	@Override
	public int delete(Integer id) throws SQLException{
		throw new UnsupportedOperationException("Use deleteByStrategyName(strategyName) instead.");
	}

	@Override
	public ConstraintSelectionDTO findById(Integer id) throws SQLException{
		throw new UnsupportedOperationException("Use findAllByStrategyName(strategyName) instead.");
	}

	@Override
	public List<ConstraintSelectionDTO> findAll() throws SQLException{
		throw new UnsupportedOperationException(
				"Use findAllByStrategyName(strategyName) or " +
				"findAllByConstraintStrategyKey(constraintStrategyKey) instead.");
	}

	@Override
	public List<ConstraintSelectionDTO> findAllByStrategyName(String strategyName)
			throws SQLException {
		return client.queryForList("constraintselection.findAllByStrategyName", strategyName);
	}

	@Override
	public List<ConstraintSelectionDTO> findAllByConstraintStrategyKey(ConstraintStrategyKey id)
			throws SQLException {
		// Both names are checked for null before the query; a null name throws
		// NullPointerException.
		Preconditions.checkNotNull(id.getConstraintName(), "ConstraintStrategyKey cannot have an empty cosntraintName.");
		Preconditions.checkNotNull(id.getStrategyName(), "ConstraintStrategyKey cannot have an empty strategyName.");
		
		return client.queryForList("constraintselection.findAllByConstraintStrategyKey", id);
	}

	@Override
	public int deleteByStrategyName(String strategyName) throws SQLException{
		return client.delete("constraintselection.deleteByStrategyName", strategyName);
	}

	@Override
	public int deleteByConstraintStrategyKey(ConstraintStrategyKey id) throws SQLException{
		return client.delete("constraintselection.deleteByConstraintStrategyKey", id);
	}
	
}
