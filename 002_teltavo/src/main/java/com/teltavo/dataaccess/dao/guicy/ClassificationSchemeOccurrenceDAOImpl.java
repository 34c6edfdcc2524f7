/*
 * Stores rows that mark a classification scheme as occurring and reads dates back for a scheme
 * name over a date window. Each method passes a named statement and its parameters to the client
 * held by the base class, which is built with the "classificationschemeoccurrence" name. Saving
 * inserts a row only when its key is absent. For a key that already exists, it calls the inherited
 * increaseGeneration and does not write the row.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationSchemeOccurrenceDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeOccurrenceKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ClassificationSchemeOccurrenceDAOImpl extends AbstractBaseInstanceGenerationDAO implements ClassificationSchemeOccurrenceDAO {

	@Inject
	public ClassificationSchemeOccurrenceDAOImpl(SqlMapClient client) {
		super(client, "classificationschemeoccurrence");
	}
	
	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public ClassificationSchemeOccurrenceDTO saveOrUpdate(
			ClassificationSchemeOccurrenceDTO model) throws SQLException {
		// The lookup and the insert are separate statements, so another writer can insert the same
		// key in between and make this insert fail on the unique key; the annotation declares
		// RETRY for that case.
		ClassificationSchemeOccurrenceDTO existing = findById(model.toKey());
		if (existing == null) {
			client.insert("classificationschemeoccurrence.save", model);
		} else {
			// The stored row is left unchanged here; only the inherited generation step runs,
			// keyed by the model's cache key and its last-modifying user.
			increaseGeneration(model.getCacheKey(), model.getLastModifiedByUser());
		}
		return model;
	}

	@Override
	public int delete(ClassificationSchemeOccurrenceKey id) throws SQLException {
		return client.delete("classificationschemeoccurrence.delete", id);
	}

	@Override
	public ClassificationSchemeOccurrenceDTO findById(ClassificationSchemeOccurrenceKey id) throws SQLException {
		return (ClassificationSchemeOccurrenceDTO) client.queryForObject("classificationschemeoccurrence.findById", id);
	}

	@Override
	public List<ClassificationSchemeOccurrenceDTO> findAll() throws SQLException {
		return client.queryForList("classificationschemeoccurrence.findAll");
	}
	
	@Override
	public List<LocalDate> findDatesPresent(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return client.queryForList("classificationschemeoccurrence.findDatesPresent", params);
	}
	
	@Override
	public Map<String, LocalDate> getDateRange(String name, LocalDate minDate, LocalDate maxDate) throws SQLException {
		// The parameter names differ from those of findDatesPresent and must match what the
		// findDateRange statement reads.
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("classificationSchemeName", name);
		params.put("minDate", minDate);
		params.put("maxDate", maxDate);
		List<Map<String, Date>> result = client.queryForList("classificationschemeoccurrence.findDateRange", params);
		Map<String, LocalDate> dateRange = Maps.newHashMap();
		// Only the first returned row is read. Each of its columns becomes one entry, so the keys
		// are the column labels the statement returns and each java.sql.Date becomes a LocalDate.
		// With no rows the empty map is returned.
		if (!result.isEmpty()) {
			for (Map.Entry<String, Date> entry : result.get(0).entrySet()) {
				dateRange.put(entry.getKey(), new LocalDate(entry.getValue()));
			}
			return dateRange;
		}
		return dateRange;
	}

}
