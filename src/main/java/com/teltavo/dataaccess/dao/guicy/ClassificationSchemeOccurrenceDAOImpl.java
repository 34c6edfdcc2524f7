/*
 * Stores and reads classification scheme occurrence rows, keyed by a composite
 * ClassificationSchemeOccurrenceKey that each DTO builds with toKey. Writes are insert-only:
 * saveOrUpdate runs the save statement when findById finds nothing and otherwise leaves the stored
 * row as it is. findDatesPresent returns the dates the mapped statement yields for a name and a
 * date range.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationSchemeOccurrenceDAO;
import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeOccurrenceKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ClassificationSchemeOccurrenceDAOImpl extends BaseDAO implements ClassificationSchemeOccurrenceDAO {

    @Inject
    public ClassificationSchemeOccurrenceDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public ClassificationSchemeOccurrenceDTO saveOrUpdate(ClassificationSchemeOccurrenceDTO model) throws SQLException {
        ClassificationSchemeOccurrenceDTO result = null;
        // There is no update branch: when the key is already present nothing is written. The
        // passed model is still returned, so the caller cannot tell whether an insert happened.
        ClassificationSchemeOccurrenceDTO existing = this.findById(model.toKey());
        if(existing == null) {
            this.clientProvider.get().insert("classificationschemeoccurrence.save", model);
        }
        result = model;
        return result;
    }

    @Override
    public int delete(ClassificationSchemeOccurrenceKey id) throws SQLException {
        return this.clientProvider.get().delete("classificationschemeoccurrence.delete", id);
    }

    @Override
    public ClassificationSchemeOccurrenceDTO findById(ClassificationSchemeOccurrenceKey id) throws SQLException {

        return (ClassificationSchemeOccurrenceDTO) this.clientProvider.get().queryForObject("classificationschemeoccurrence.findById", id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ClassificationSchemeOccurrenceDTO> findAll() throws SQLException {

        return this.clientProvider.get().queryForList("classificationschemeoccurrence.findAll");
    }

    @Override
    public List<LocalDate> findDatesPresent(final String name, final LocalDate startDate, final LocalDate endDate) throws SQLException {
        // The map keys name, startDate and endDate are the parameter names handed to the mapped
        // statement. Null values are kept in the map.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return this.clientProvider.get().queryForList("classificationschemeoccurrence.findDatesPresent", params);
    }

}
