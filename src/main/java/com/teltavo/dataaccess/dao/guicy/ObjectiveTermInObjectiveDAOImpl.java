/*
 * Persists links between an objective term and an objective within a strategy via
 * "objectiveterminobjective" statements. A row's identity is three names: strategy, objective term
 * and objective. saveOrUpdate builds that key from the DTO and picks insert or update, and
 * saveBatch repeats saveOrUpdate inside an SQLBatchStrategy. Bulk reads and deletes go by
 * ObjectiveKey or strategy name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ObjectiveTermInObjectiveDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ObjectiveTermInObjectiveDTO;
import com.teltavo.dataaccess.key.ObjectiveKey;
import com.teltavo.dataaccess.key.ObjectiveTermInObjectiveKey;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class ObjectiveTermInObjectiveDAOImpl extends BaseDAO implements ObjectiveTermInObjectiveDAO {

	/**
	 * Chunk size handed to SQLBatchStrategy, far larger than the 25 used for portfolio defaults.
	 */
	private static final int BATCH_CHUNK_SIZE = 1000;
	
	@Inject
	public ObjectiveTermInObjectiveDAOImpl( SqlMapClient client) {
		super( client);
	}
	
	@Override
	@Save( onUniqueException=Save.Action.RETRY)
	public ObjectiveTermInObjectiveDTO saveOrUpdate( ObjectiveTermInObjectiveDTO dto) throws SQLException {
		// The key carries the strategy, objective term and objective names. A lookup miss inserts,
		// a hit updates, and the dto is returned as given.
		ObjectiveTermInObjectiveKey key = new ObjectiveTermInObjectiveKey();
		key.setStrategyName( dto.getStrategyName());
		key.setObjectiveTermName( dto.getObjectiveTermName());
		key.setObjectiveName( dto.getObjectiveName());
		if( findById( key) == null) {
			client.insert( "objectiveterminobjective.save", dto);
		} else {
			client.update( "objectiveterminobjective.update", dto);
		}
		return dto;
	}
	
	@Override
	@Save( onUniqueException=Save.Action.THROW_EXCEPTION_NORMALLY)
	public void saveBatch( List<ObjectiveTermInObjectiveDTO> dtos ) throws SQLException {
		// Each item goes through saveOrUpdate, so every element costs a lookup before its write.
		// beforeSave and afterSave bracket each item, and afterAll closes the run after the loop;
		// an empty list reaches only afterAll.
		SQLBatchStrategy batcher = new SQLBatchStrategy( BATCH_CHUNK_SIZE, client, getClass().getName());
		for( ObjectiveTermInObjectiveDTO dto: dtos) {
			batcher.beforeSave();
			saveOrUpdate( dto);
			batcher.afterSave();
		}
		batcher.afterAll();
	}

	@Override
	public int delete( ObjectiveTermInObjectiveKey id) throws SQLException {
		return client.delete( "objectiveterminobjective.delete", id);
	}

	@Override
	public ObjectiveTermInObjectiveDTO findById( ObjectiveTermInObjectiveKey id) throws SQLException {
		return (ObjectiveTermInObjectiveDTO) client.queryForObject( "objectiveterminobjective.findById", id);
	}

	@Override
	public List<ObjectiveTermInObjectiveDTO> findAll() throws SQLException {
		return client.queryForList( "objectiveterminobjective.findAll");
	}

	@Override
	public List<ObjectiveTermInObjectiveDTO> findAllByObjectiveKey( ObjectiveKey objectiveKey) throws SQLException {
		// An ObjectiveKey selects every term link of one objective; deleteByObjectiveKey below
		// removes the same set.
		return client.queryForList( "objectiveterminobjective.findAllByObjectiveKey", objectiveKey);
	}

	@Override
	public int deleteByObjectiveKey( ObjectiveKey objectiveKey) throws SQLException {
		return client.delete( "objectiveterminobjective.deleteByObjectiveKey", objectiveKey);
	}

	@Override
	public List<ObjectiveTermInObjectiveDTO> findAllByStrategyName( String strategyName) throws SQLException {
		return client.queryForList( "objectiveterminobjective.findAllByStrategyName", strategyName);
	}

	@Override
	public int deleteByStrategyName( String strategyName) throws SQLException {
		return client.delete( "objectiveterminobjective.deleteByStrategyName", strategyName);
	}
}
