/*
 * Reads and writes model directory records through named mapped statements, getting a client from
 * the injected provider on every call. Saving picks insert or update by whether the record already
 * has a model id. The other methods are direct lookups and deletes by id, model name, column
 * display name, a list of names, or a name plus a date range; they pass a single value or a map of
 * named parameters.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.dto.ModelDirectoryDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * This class is the implementation of the Data Access Object layer for {@link ModelDirectoryDTO}
 */
public class ModelDirectoryDAOImpl extends BaseDAO implements ModelDirectoryDAO
{

    /**
     * Guice supplies the provider and the base class keeps it as clientProvider, which every
     * method here calls get() on.
     */
    @Inject
    public ModelDirectoryDAOImpl(final SqlMapClientProvider sqlMapClientProvider)
    {
        super(sqlMapClientProvider);
    }

    @Override
    public ModelDirectoryDTO saveOrUpdate(final ModelDirectoryDTO model) throws SQLException
    {
        ModelDirectoryDTO result = null;
        // A null model id marks a new record, so it is inserted. Any non-null id goes to the
        // update statement, even if no row has that id. Both branches return the same object that
        // was passed in.
        if (model.getModelId() == null)
        {
            clientProvider.get().insert("modeldirectory.save", model);
            result = model;
        }
        else
        {
            clientProvider.get().update("modeldirectory.update", model);
            result = model;
        }
        return result;
    }

    @Override
    public int delete(final Integer id) throws SQLException
    {
        // Returns the row count the client reports for the delete, so 0 means no row matched the
        // id.
        return clientProvider.get().delete("modeldirectory.delete", id);
    }

    @Override
    public int deleteByModelName(final String modelName) throws SQLException
    {
        return clientProvider.get().delete("modeldirectory.deleteByModelName", modelName);
    }

    @Override
    public ModelDirectoryDTO findById(final Integer id) throws SQLException
    {
        return (ModelDirectoryDTO) clientProvider.get().queryForObject("modeldirectory.findById", id);
    }

    @Override
    public List<ModelDirectoryDTO> findAll() throws SQLException
    {
        return clientProvider.get().queryForList("modeldirectory.findAll");
    }

    @Override
    public ModelDirectoryDTO findByName(final String name) throws SQLException
    {
        return (ModelDirectoryDTO) clientProvider.get().queryForObject("modeldirectory.findByName", name);
    }

    @Override
    public List<ModelDirectoryDTO> findAllByColumnDisplayName(String columnDisplayName) throws SQLException
    {
        return clientProvider.get().queryForList("modeldirectory.findByColumnDisplayName", columnDisplayName);
    }

    @Override
    public List<ModelDirectoryDTO> findAllByModelNameList(List<String> modelNames) throws SQLException
    {
        return clientProvider.get().queryForList("modeldirectory.findAllByModelNameList", modelNames);
    }

    @Override
    public List<ModelDirectoryDTO> findAllDynamic(final String name, final LocalDate startDate, final LocalDate endDate)
        throws SQLException
    {
        // Each value is put in the map by name so the mapped statement can refer to it. Null name
        // or date bounds are still added as null entries, and the statement decides what a missing
        // filter means.
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("name", name);
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);
        return clientProvider.get().queryForList("modeldirectory.findAllDynamic", parameters);
    }
}
