/*
 * Persists FactorDTO rows through named factor statements. saveOrUpdate chooses insert or update
 * by whether factorId is null and returns the same object it was given. Lookups go by id, model
 * name, column display name, or the pair of model name and factor name packed into a two-entry
 * map. insertBatch wraps one saveBatch insert per DTO between startBatch and executeBatch on the
 * client from clientProvider.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.FactorDAO;
import com.teltavo.dataaccess.dto.FactorDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FactorDAOImpl extends BaseDAO implements FactorDAO {
    
    @Inject
    public FactorDAOImpl( SqlMapClientProvider sqlMapClientProvider ) {
        super(sqlMapClientProvider);
    }
    
    @Override
    public FactorDTO saveOrUpdate(FactorDTO model) throws SQLException {
        FactorDTO result = null;
        if ( model.getFactorId() == null ) {
            clientProvider.get().insert("factor.save", model);
            result = model;
        } else {
            clientProvider.get().update("factor.update", model);
            result = model;
        }
        return result;
    }
    
    @Override
    public int delete(Integer id) throws SQLException {
        return clientProvider.get().delete("factor.delete", id);
    }
    
    @Override
    public int deleteByModelName(String modelName) throws SQLException {
        return clientProvider.get().delete("factor.deleteByModelName", modelName);
    }

    @Override
    public int deleteFactorsWithNoOccurrence(String modelName) throws SQLException {
        return clientProvider.get().delete("factor.deleteFactorsWithNoOccurrence", modelName);
    }
    
    @Override
    public FactorDTO findById(Integer id) throws SQLException {
        return (FactorDTO) clientProvider.get().queryForObject("factor.findById", id);
    }

    @Override
    public List<FactorDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("factor.findAll");
    }

    @Override
    public List<FactorDTO> findAllByModelName(String modelName) throws SQLException {
        return clientProvider.get().queryForList("factor.findAllByModelName", modelName);
    }
    
    @Override
    public List<FactorDTO> findByColumnDisplayName(String columnDisplayName) throws SQLException {
        return clientProvider.get().queryForList("factor.findByColumnDisplayName", columnDisplayName);
    }

    @Override
    public FactorDTO findByModelNameAndName(String modelName, String name) throws SQLException {
        // The map keys modelName and name are the parameter names that findByModelNameAndName
        // reads, so renaming either key here changes what the statement receives.
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("modelName", modelName);
        params.put("name", name);
        
        return (FactorDTO) clientProvider.get().queryForObject("factor.findByModelNameAndName", params);
    }

    @Override
    public void insertBatch(List<FactorDTO> dtos) throws SQLException {
        clientProvider.get().startBatch();
        for (FactorDTO dto : dtos) {
            clientProvider.get().insert("factor.saveBatch", dto);
        }
        clientProvider.get().executeBatch();
    }
}
