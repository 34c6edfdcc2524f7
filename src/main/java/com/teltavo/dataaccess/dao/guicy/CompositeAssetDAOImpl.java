/*
 * Reads and writes composite asset rows keyed by primary symbol through statements in the
 * compositeasset namespace. saveOrUpdate looks the symbol up first and inserts or updates
 * depending on whether a row came back. insertBatch sends one save per DTO inside a single client
 * batch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CompositeAssetDAO;
import com.teltavo.dataaccess.dto.CompositeAssetDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * ibatis based implementation of the CompositeAssetDAO interface.
 */
public class CompositeAssetDAOImpl
        extends BaseDAO
        implements CompositeAssetDAO {

    @Inject
    public CompositeAssetDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public int delete(String primarySymbol) throws SQLException {
        return clientProvider.get().delete("compositeasset.delete", primarySymbol);
    }

    @Override
    public List<CompositeAssetDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("compositeasset.findAll");
    }

    @Override
    public CompositeAssetDTO findById(String primarySymbol) throws SQLException {
        return (CompositeAssetDTO) clientProvider.get().queryForObject("compositeasset.findById", primarySymbol);
    }

    @Override
    public CompositeAssetDTO saveOrUpdate(CompositeAssetDTO model) throws SQLException {
        CompositeAssetDTO result = null;
        // The existence check uses only the primary symbol; no other field of the DTO takes part
        // in choosing insert or update.
        CompositeAssetDTO exists = findById(model.getPrimarySymbol());

        if (exists == null) {
            clientProvider.get().insert("compositeasset.save", model);
            result = model;
        } else {
            clientProvider.get().update("compositeasset.update", model);
            result = model;
        }

        return result;
    }

    @Override
    public void insertBatch(List<CompositeAssetDTO> dtos) throws SQLException {
        // Inserts issued between startBatch and executeBatch are queued and sent together. If an
        // insert throws, the loop stops before executeBatch is reached. Unlike saveOrUpdate, no
        // existence check is made, so every DTO goes to the save statement. An empty list still
        // starts and executes an empty batch.
        clientProvider.get().startBatch();
        for(CompositeAssetDTO dto: dtos){
            clientProvider.get().insert("compositeasset.save", dto);
        }
        clientProvider.get().executeBatch();
    }

}
