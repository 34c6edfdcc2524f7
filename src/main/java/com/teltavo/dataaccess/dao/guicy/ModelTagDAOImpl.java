/*
 * Manages links between model names and tag names, each identified by a key built from the two
 * names. Queries return links by model, by tag, or those active for a tag within a date range.
 * Saving only inserts, and only when no link with that key exists yet.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ModelTagDAO;
import com.teltavo.dataaccess.dto.ModelTagDTO;
import com.teltavo.dataaccess.key.ModelTagKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * This class is the implementation of the Data Access Object layer for {@link ModelTagDTO}
 */
public class ModelTagDAOImpl extends BaseDAO implements ModelTagDAO
{
    @Inject
    public ModelTagDAOImpl(final SqlMapClientProvider clientProvider)
    {
        super(clientProvider);
    }

    @Override
    public List<ModelTagDTO> findAllTagsPresent(final String modelName) throws SQLException
    {
        return clientProvider.get().queryForList("modeltag.findAllTagsPresent", modelName);
    }

    @Override
    public List<ModelTagDTO> findAllByTag(final String tagName) throws SQLException
    {
        return clientProvider.get().queryForList("modeltag.findAllByTag", tagName);
    }

    @Override
    public List<ModelTagDTO> findAllActiveByTag(final String tagName, final LocalDate startDate,
                                                final LocalDate endDate) throws SQLException
    {
        // The tag and both bounds go in one map by name. Null bounds are put in as null entries,
        // and the statement decides what they mean.
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("tagName", tagName);
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);
        return clientProvider.get().queryForList("modeltag.findAllActiveByTag", parameters);
    }

    @Override
    public ModelTagDTO findById(final ModelTagKey key) throws SQLException
    {
        return (ModelTagDTO) clientProvider.get().queryForObject("modeltag.findById", key);
    }

    @Override
    public List<ModelTagDTO> findAll() throws SQLException
    {
        return clientProvider.get().queryForList("modeltag.findAll");
    }

    @Override
    public ModelTagDTO saveOrUpdate(final ModelTagDTO dto) throws SQLException
    {
        // The key holds only the two names, and it is the key, not the DTO, that is passed to the
        // insert, so no other DTO field is written by this path.
        ModelTagKey key = new ModelTagKey();
        key.setModelName(dto.getModelName());
        key.setTagName(dto.getTagName());
        // An existing link is left as it is and no update is issued. Saving the same pair twice
        // inserts one row.
        if (findById(key) == null)
        {
            clientProvider.get().insert("modeltag.save", key);
        }
        return dto;
    }

    @Override
    public int delete(final ModelTagKey key) throws SQLException
    {
        return clientProvider.get().delete("modeltag.delete", key);
    }
}
