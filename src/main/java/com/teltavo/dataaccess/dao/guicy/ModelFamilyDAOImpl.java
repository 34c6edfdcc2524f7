/*
 * Stores and reads model families through "modelfamily" statements, by id or by name. saveOrUpdate
 * only inserts a family whose name is not yet stored; an existing family is never updated. The DTO
 * is returned either way.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ModelFamilyDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ModelFamilyDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of the ModelFamilyDAO
 * 
 *
 */
public class ModelFamilyDAOImpl extends BaseDAO implements ModelFamilyDAO {

    /**
     * Should be used for Injection only
     * 
     * @param client
     */
    @Inject
    public ModelFamilyDAOImpl(SqlMapClient client) {
        super(client);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public ModelFamilyDTO saveOrUpdate(ModelFamilyDTO model) throws SQLException {
        // Existence is decided by name, not by id.
        ModelFamilyDTO existent = findByName(model.getModelFamilyName());
        // When the name exists nothing is written, and the returned model does not receive the
        // stored family's id.
        if (existent == null) {
            client.insert("modelfamily.save", model);
        }
        return model;
    }

    @Override
    public int delete(Integer modelFamilyId) throws SQLException {
        return client.delete("modelfamily.delete", modelFamilyId);
    }

    /**
     * @inheritDoc
     */
    @Override
    public int deleteByModelName(String modelFamilyName) throws SQLException {
        // Deletes by family name, unlike delete, which takes the id.
        return client.delete("modelfamily.deleteByModelName", modelFamilyName);
    }

    @Override
    public ModelFamilyDTO findById(Integer id) throws SQLException {
        return (ModelFamilyDTO) client.queryForObject("modelfamily.findById", id);
    }

    @Override
    public List<ModelFamilyDTO> findAll() throws SQLException {
        return client.queryForList("modelfamily.findAll");
    }

    @Override
    public ModelFamilyDTO findByName(String modelFamilyName) throws SQLException {
        return (ModelFamilyDTO) client.queryForObject("modelfamily.findByName", modelFamilyName);
    }

    @Override
    public boolean nameExists(String modelFamilyName) throws SQLException {
        // The result is unboxed, so a null from the statement would throw NullPointerException.
        return (Boolean) client.queryForObject("modelfamily.nameExists", modelFamilyName);
    }

}
