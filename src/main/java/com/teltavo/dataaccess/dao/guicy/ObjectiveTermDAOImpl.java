/*
 * Stores objective terms keyed by strategy name and objective term name through the
 * "objectiveterm" mapper namespace. saveOrUpdate builds an ObjectiveTermKey from the DTO, checks
 * existence through findById, and runs the insert or the update statement depending on the answer.
 * saveBatch sends each DTO through saveOrUpdate, surrounded by calls on an SQLBatchStrategy built
 * with a chunk size of 1000, the client and this class's name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ObjectiveTermDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ObjectiveTermDTO;
import com.teltavo.dataaccess.key.ObjectiveTermKey;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/** DAO for ObjectiveTerm object, based on ObjectiveTermDTO */

public class ObjectiveTermDAOImpl extends BaseDAO implements ObjectiveTermDAO
{
    /**
     * Chunk size handed to SQLBatchStrategy in saveBatch.
     */
    private static final int BATCH_CHUNK_SIZE = 1000;

    @Inject
    public ObjectiveTermDAOImpl(SqlMapClient client) {
        super(client);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public ObjectiveTermDTO saveOrUpdate(ObjectiveTermDTO dto) throws SQLException {
        ObjectiveTermKey key = new ObjectiveTermKey();
        key.setStrategyName(dto.getStrategyName());
        key.setObjectiveTermName(dto.getObjectiveTermName());
        // Only strategy name and term name form the lookup key; a null result runs the save
        // statement, otherwise the update statement, each with the whole DTO.
        if (findById(key) == null) {
            client.insert("objectiveterm.save", dto);
        } else {
            client.update("objectiveterm.update", dto);
        }
        
        return dto;
    }

    @Override
    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
    public void saveBatch(List<ObjectiveTermDTO> dtos) throws SQLException {
        // A fresh strategy per call; each item is wrapped in beforeSave and afterSave, in that
        // order, and afterAll runs once after the loop even when the list is empty.
        SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, client, getClass().getName());
        
        for (ObjectiveTermDTO dto : dtos) {
            batcher.beforeSave();
            saveOrUpdate(dto);
            batcher.afterSave();
        }
        
        batcher.afterAll();
    }

    @Override
    public int delete(ObjectiveTermKey id) throws SQLException {
        return client.delete("objectiveterm.delete", id);
    }

    @Override
    public ObjectiveTermDTO findById(ObjectiveTermKey id) throws SQLException {
        return (ObjectiveTermDTO) client.queryForObject("objectiveterm.findById", id);
    }

    @Override
    public List<ObjectiveTermDTO> findAll() throws SQLException {
        return client.queryForList("objectiveterm.findAll");
    }
    
    @Override
    public List<ObjectiveTermDTO> findAllByStrategyName(String strategyName) throws SQLException {
        return client.queryForList("objectiveterm.findAllByStrategyName", strategyName);
    }    
    
    @Override
    public int deleteByStrategyName(String strategyName) throws SQLException {
        // Removes every term of one strategy and returns the count the client reports.
        return client.delete("objectiveterm.deleteByStrategyName", strategyName);
    }    
}
