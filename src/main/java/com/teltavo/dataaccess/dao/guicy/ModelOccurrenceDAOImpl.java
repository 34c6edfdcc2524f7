/*
 * Stores model occurrence records identified by a composite key and queries them by date range,
 * with or without a model name. Saving first looks the record up by the key derived from itself,
 * then picks the save or update statement. Range queries put their arguments in a map for the
 * mapped statements, and one of them returns bare dates instead of records.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ModelOccurrenceDAO;
import com.teltavo.dataaccess.dto.ModelOccurrenceDTO;
import com.teltavo.dataaccess.key.ModelOccurrenceKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * This class is the implementation of the Data Access Object layer for {@link ModelOccurrenceDTO}
 */
public class ModelOccurrenceDAOImpl extends BaseDAO implements ModelOccurrenceDAO
{

    @Inject
    public ModelOccurrenceDAOImpl(final SqlMapClientProvider sqlMapClientProvider)
    {
        super(sqlMapClientProvider);
    }

    @Override
    public ModelOccurrenceDTO saveOrUpdate(final ModelOccurrenceDTO model) throws SQLException
    {
        ModelOccurrenceDTO result = null;
        // The lookup by the record's own key runs before the write, so every save costs two round
        // trips: one query and then one write.
        ModelOccurrenceDTO existing = this.findById(model.toKey());
        if (existing == null)
        {
            clientProvider.get().insert("modeloccurrence.save", model);
        }
        else
        {
            clientProvider.get().insert("modeloccurrence.update", model);
        }
        result = model;
        return result;
    }

    @Override
    public int delete(final ModelOccurrenceKey id) throws SQLException
    {
        // The composite key object is itself the statement parameter, so the mapped statement
        // reads its fields by name.
        return clientProvider.get().delete("modeloccurrence.delete", id);
    }

    @Override
    public ModelOccurrenceDTO findById(final ModelOccurrenceKey id) throws SQLException
    {
        return (ModelOccurrenceDTO) clientProvider.get().queryForObject("modeloccurrence.findById", id);
    }

    @Override
    public List<ModelOccurrenceDTO> findAll() throws SQLException
    {
        return clientProvider.get().queryForList("modeloccurrence.findAll");
    }

    @Override
    public List<ModelOccurrenceDTO> findAllByDateDynamic(final LocalDate startDate, final LocalDate endDate)
        throws SQLException
    {
        // Only the two bounds are sent, and a null bound is still put in as a null entry for the
        // statement to interpret.
        Map<String, LocalDate> params = new HashMap<String, LocalDate>();
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return clientProvider.get().queryForList("modeloccurrence.findAllByDateDynamic", params);
    }

    @Override
    public List<ModelOccurrenceDTO> findByDateDynamic(final String name, final LocalDate startDate,
                                                      final LocalDate endDate) throws SQLException
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return clientProvider.get().queryForList("modeloccurrence.findByDateDynamic", params);
    }

    @Override
    public List<LocalDate> findDatesPresent(final String name, final LocalDate startDate,
                                            final LocalDate endDate) throws SQLException
    {
        // Takes the same three parameters as findByDateDynamic, but the statement returns
        // LocalDate values instead of full occurrence records.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return clientProvider.get().queryForList("modeloccurrence.findDatesPresent", params);
    }
}
