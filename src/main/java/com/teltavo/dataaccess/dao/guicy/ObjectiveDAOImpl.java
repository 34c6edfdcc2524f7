/*
 * Stores objectives keyed by strategy name and objective name through the "objective" mapper
 * namespace. saveOrUpdate builds an ObjectiveKey from the DTO, asks findById whether that row
 * exists, and runs the insert or the update statement accordingly. saveBatch pushes each DTO
 * through that same saveOrUpdate, framed by calls on an SQLBatchStrategy built with a chunk size
 * of 1000, the client and this class's name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ObjectiveDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ObjectiveDTO;
import com.teltavo.dataaccess.key.ObjectiveKey;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/** DAO for Objective object, based on ObjectiveDTO. */

public class ObjectiveDAOImpl extends BaseDAO implements ObjectiveDAO
{
    /**
     * Chunk size handed to SQLBatchStrategy in saveBatch.
     */
    private static final int BATCH_CHUNK_SIZE = 1000;

    @Inject
    public ObjectiveDAOImpl(SqlMapClient client) {
        super(client);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public ObjectiveDTO saveOrUpdate(ObjectiveDTO dto) throws SQLException {
        ObjectiveKey key = new ObjectiveKey();
        key.setStrategyName(dto.getStrategyName());
        key.setObjectiveName(dto.getObjectiveName());
        // A null lookup runs the save statement, otherwise the update statement; both receive the
        // whole DTO.
        if (findById(key) == null) {
            client.insert("objective.save", dto);
        } else {
            client.update("objective.update", dto);
        }
        
        return dto;
    }

    @Override
    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
    public void saveBatch(List<ObjectiveDTO> dtos) throws SQLException {
        // A new strategy is built per call; beforeSave and afterSave wrap each item in that order,
        // and afterAll runs once after the loop, even for an empty list.
        SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, client, getClass().getName());
        
        for (ObjectiveDTO dto : dtos) {
            batcher.beforeSave();
            saveOrUpdate(dto);
            batcher.afterSave();
        }
        
        batcher.afterAll();
    }

    @Override
    public int delete(ObjectiveKey id) throws SQLException {
        return client.delete("objective.delete", id);
    }

    @Override
    public ObjectiveDTO findById(ObjectiveKey id) throws SQLException {
        return (ObjectiveDTO) client.queryForObject("objective.findById", id);
    }

    @Override
    public List<ObjectiveDTO> findAll() throws SQLException {
        return client.queryForList("objective.findAll");
    }
    
    @Override
    public List<ObjectiveDTO> findAllByStrategyName(String strategyName) throws SQLException {
        return client.queryForList("objective.findAllByStrategyName", strategyName);
    }    
    
    @Override
    public int deleteByStrategyName(String strategyName) throws SQLException {
        // Removes every objective of one strategy and returns the count the client reports.
        return client.delete("objective.deleteByStrategyName", strategyName);
    }    
}
