/*
 * Stores and reads classification occurrence rows, keyed by a composite
 * ClassificationOccurrenceKey that each DTO produces through toKey. saveOrUpdate looks that key up
 * with findById before writing. findDatesPresent returns the LocalDate values the mapped statement
 * yields for a name and a date range. Every method obtains its client from the inherited provider.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationOccurrenceDAO;
import com.teltavo.dataaccess.dto.ClassificationOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationOccurrenceKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ClassificationOccurrenceDAOImpl extends BaseDAO implements ClassificationOccurrenceDAO {

    @Inject
    public ClassificationOccurrenceDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public ClassificationOccurrenceDTO saveOrUpdate(ClassificationOccurrenceDTO model) throws SQLException {
        ClassificationOccurrenceDTO result = null;
        // The composite key from toKey drives the choice: a null lookup runs the save statement
        // and a found row runs the update statement. The argument itself is returned, not the
        // stored row.
        ClassificationOccurrenceDTO existing = this.findById(model.toKey());
        if(existing == null) {
            this.clientProvider.get().insert("classificationoccurrence.save", model);
        } else {
            this.clientProvider.get().insert("classificationoccurrence.update", model);
        }
        result = model;
        return result;
    }

    @Override
    public int delete(ClassificationOccurrenceKey id) throws SQLException {
        return this.clientProvider.get().delete("classificationoccurrence.delete", id);
    }

    @Override
    public ClassificationOccurrenceDTO findById(ClassificationOccurrenceKey id) throws SQLException {

        return (ClassificationOccurrenceDTO) this.clientProvider.get().queryForObject("classificationoccurrence.findById", id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ClassificationOccurrenceDTO> findAll() throws SQLException {

        return this.clientProvider.get().queryForList("classificationoccurrence.findAll");
    }

    @Override
    public List<LocalDate> findDatesPresent(final String name, final LocalDate startDate, final LocalDate endDate)
                                                                                                                  throws SQLException {
        // Null dates go into the map as null values. The three keys must match the parameter names
        // the mapped statement reads.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return this.clientProvider.get().queryForList("classificationoccurrence.findDatesPresent", params);
    }
}
