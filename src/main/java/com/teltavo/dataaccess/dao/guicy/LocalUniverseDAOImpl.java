/*
 * Stores local universe entries identified by strategy name plus element position. saveOrUpdate
 * builds that composite key from the DTO and inserts or updates depending on whether findById
 * finds a row. saveBatch sends every DTO through saveOrUpdate between SQLBatchStrategy hooks, with
 * chunk size BATCH_CHUNK_SIZE. Lookups and deletes work by the composite key or by strategy name
 * alone.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.LocalUniverseDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.LocalUniverseDTO;
import com.teltavo.dataaccess.key.LocalUniverseStrategyKey;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class LocalUniverseDAOImpl extends BaseDAO implements LocalUniverseDAO {

	/**
	 * Chunk size handed to SQLBatchStrategy for saveBatch.
	 */
	private static final int BATCH_CHUNK_SIZE = 1000;
	
	/**
	 * Should be used for Injection only
	 * 
	 * @param client
	 */
	@Inject
	public LocalUniverseDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public LocalUniverseDTO saveOrUpdate(LocalUniverseDTO dto) throws SQLException {
		// Only strategy name and element position form the key; other DTO fields do not affect
		// insert versus update.
		LocalUniverseStrategyKey key = new LocalUniverseStrategyKey();
		key.setStrategyName(dto.getStrategyName());
		key.setElementPosition(dto.getElementPosition());
		if (findById(key) == null) {
			client.insert("localuniverse.save", dto);
		} else {
			client.update("localuniverse.update", dto);
		}
		return dto;
	}

	/**
	 * Unlike saveOrUpdate, the batch annotation asks for unique-key exceptions to be thrown
	 * normally rather than retried.
	 */
	@Override
	@Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
	public void saveBatch(List<LocalUniverseDTO> dtos) throws SQLException {
		SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, client, getClass().getName());
        for (LocalUniverseDTO dto : dtos) {
            // Each item runs beforeSave, saveOrUpdate, afterSave in that order; an exception ends
            // the loop before afterAll runs.
            batcher.beforeSave();
            saveOrUpdate(dto);
            batcher.afterSave();
        }

        // Called once after the loop, only when every item was saved without an exception.
        batcher.afterAll();
	}
	
	@Override
	public int delete(LocalUniverseStrategyKey id) throws SQLException {
		return client.delete("localuniverse.delete", id);
	}

	@Override
	public LocalUniverseDTO findById(LocalUniverseStrategyKey id) throws SQLException {
		return (LocalUniverseDTO) client.queryForObject("localuniverse.findById", id);
	}

	@Override
	public List<LocalUniverseDTO> findAll() throws SQLException {
		return client.queryForList("localuniverse.findAll");
	}

	@Override
	public List<LocalUniverseDTO> findAllByStrategyName(String strategyName) throws SQLException {
		return (List<LocalUniverseDTO>) client.queryForList("localuniverse.findAllByStrategyName", strategyName);
	}

	@Override
	public int deleteByStrategyName(String strategyName) throws SQLException {
		// Removes every entry under the strategy name, whatever its element position.
		return client.delete("localuniverse.deleteByStrategyName", strategyName);
	}
	
}
