/*
 * Records which data columns hold values on which dates and answers presence and date-range
 * queries by column id, display name, table type or date. Saves are insert-if-absent, and reads
 * send parameter maps that share startDate and endDate keys to named statements.
 * getOccurrencesByColumnIdsAndDate splits any number of ids into batches of ten. Each batch is
 * bound as p0 to p9, and the last one is padded with nulls, so one fixed statement serves every
 * batch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnOccurrenceDAO;
import com.teltavo.dataaccess.dto.DataColumnOccurrenceDTO;
import com.teltavo.dataaccess.key.DataColumnOccurrenceKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class DataColumnOccurrenceDAOImpl extends BaseDAO implements DataColumnOccurrenceDAO {
	/**
	 * Every batch query runs with p0 through p(N-1) all set, so this value has to agree with the
	 * placeholders the occurrencesByColumnIdsAndDate statement reads.
	 */
	static final int OCCURRENCE_CHUNK_SIZE = 10;

	// Use these constants rather than copy/paste each time.
	private static final String END_DATE = "endDate";
	private static final String START_DATE = "startDate";

	@Inject
	public DataColumnOccurrenceDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public boolean isDatePresentByColumnId(Integer columnId, LocalDate date) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("columnId", columnId);
		params.put("date", date);
		// The count is reduced to a yes or no: any matching row means the date is present.
		return ((Integer) clientProvider.get().queryForObject("datacolumnoccurrence.isDatePresent", params)) > 0;
	}

	@Override
	public DataColumnOccurrenceDTO saveOrUpdate(DataColumnOccurrenceDTO model) throws SQLException {
		// The existence check and the insert are two separate statements. An existing occurrence
		// is left unchanged, and the passed model is returned either way.
		if (findById(model.toKey()) == null) {
			clientProvider.get().insert("datacolumnoccurrence.save", model);
		}
		return model;
	}

	@Override
	public int delete(DataColumnOccurrenceKey key) throws SQLException {
		return clientProvider.get().delete("datacolumnoccurrence.delete", key);
	}

	@Override
	public int deleteColumn(String columnName) throws SQLException {
		return clientProvider.get().delete("datacolumnoccurrence.deleteColumn", columnName);
	}

	@Override
	public int deleteByTableDisplayNameAndDateDynamic(String tableDisplayName, LocalDate date) throws SQLException {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("tableDisplayName", tableDisplayName);
		paraMap.put("date", date);

		return clientProvider.get().delete("datacolumnoccurrence.deleteByTableDisplayNameAndDateDynamics", paraMap);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<LocalDate> findDatesPresentByColumnId(Integer columnId, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("columnId", columnId);
		params.put(START_DATE, startDate);
		params.put(END_DATE, endDate);
		return clientProvider.get().queryForList("datacolumnoccurrence.findDatesPresentByColumnId", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<LocalDate> findDatesPresentByColumnDisplayName(String columnDisplayName, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("columnDisplayName", columnDisplayName);
		params.put(START_DATE, startDate);
		params.put(END_DATE, endDate);

		// A null display name switches to findDatesPresentAnyColumn, reusing the same map with its
		// null entry.
		if (columnDisplayName == null) {
			return clientProvider.get().queryForList("datacolumnoccurrence.findDatesPresentAnyColumn", params);
		}
		return clientProvider.get().queryForList("datacolumnoccurrence.findDatesPresent", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<LocalDate> findDatesPresentByTableType(DataTableType type, LocalDate startDate, LocalDate endDate) throws SQLException {
		if (type == null) {
			throw new IllegalArgumentException("DataTableType cannot be null");
		}

		Map<String, Object> params = new HashMap<String, Object>(2);
		List<String> dataTableTypeNameList = new ArrayList<String>();
		// The single type is wrapped in a one-element list so it can use the same list statement
		// as findDatesPresentByTableTypeList.
		dataTableTypeNameList.add(type.name());
		params.put("dataTableTypeNameList", dataTableTypeNameList);
		params.put(START_DATE, startDate);
		params.put(END_DATE, endDate);
		return clientProvider.get().queryForList("datacolumnoccurrence.findDatesPresentByTableTypeList", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<LocalDate> findDatesPresentByTableTypeList(List<DataTableType> types, LocalDate startDate, LocalDate endDate) throws SQLException {
		// An empty list is rejected here instead of being sent to the statement.
		if (types == null || types.isEmpty()) {
			throw new IllegalArgumentException("DataTableType list cannot be null or empty");
		}

		Map<String, Object> params = new HashMap<String, Object>(2);
		List<String> dataTableTypeNameList = new ArrayList<String>();
		for (DataTableType type : types) {
			dataTableTypeNameList.add(type.name());
		}
		params.put("dataTableTypeNameList", dataTableTypeNameList);
		params.put(START_DATE, startDate);
		params.put(END_DATE, endDate);
		return clientProvider.get().queryForList("datacolumnoccurrence.findDatesPresentByTableTypeList", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnOccurrenceDTO> findAllByDate(LocalDate date) throws SQLException {
		List<DataColumnOccurrenceDTO> results = clientProvider.get().queryForList("datacolumnoccurrence.findAllByDate", date);
		for (DataColumnOccurrenceDTO result : results) {
			// The date on each result is set from the argument, not read from the row.
			result.setDate(date);
		}
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> findAllColumnDisplayNamesByDate(LocalDate d) throws SQLException {
		return clientProvider.get().queryForList("datacolumnoccurrence.findAllColumnDisplayNamesByDate", d);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnOccurrenceDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("datacolumnoccurrence.findAll");
	}

	@Override
	public DataColumnOccurrenceDTO findById(DataColumnOccurrenceKey key) throws SQLException {
		return (DataColumnOccurrenceDTO) clientProvider.get().queryForObject("datacolumnoccurrence.findById", key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> getOccurrencesByColumnIdsAndDate(Collection<Integer> columnIds, LocalDate date) throws SQLException {
		List<Integer> existingOccur = new ArrayList<Integer>();

		Map<String, Object> parameters = new HashMap<String, Object>();
		SqlMapClient client = clientProvider.get();
		parameters.put("date", date);

		// Loop through the column ids and chunk them up into groups of size OCCURRENCE_CHUNK_SIZE.
		// When we load each chunk we add the results to existingOccur in order to return a single list.
		int counter = 0;
		// Example with 23 ids: queries run after the 10th and 20th ids, and the last 3 sit in p0
		// to p2. With no ids, no query runs and the result is empty.
		for (Integer columnId : columnIds) {
			// If we have less than OCCURRENCE_CHUNK_SIZE column ids, we load them all up at the end.
			parameters.put("p" + counter, columnId);
			if (++counter == OCCURRENCE_CHUNK_SIZE) {
				existingOccur.addAll(client.queryForList("datacolumnoccurrence.occurrencesByColumnIdsAndDate", parameters));
				// The map is not cleared between batches; the next ids overwrite p0 onward in
				// turn, which is why a partial final batch needs padding.
				counter = 0;
			}
		}

		if (counter != 0) {
			// There is not OCCURRENCE_CHUNK_SIZE columns left, pad the list with null values to fill out the chunk
			for (; counter < OCCURRENCE_CHUNK_SIZE; counter++) {
				// Padding with null overwrites ids left from the previous full batch in the unused
				// slots, so they are not queried twice. In the 23-id example, p3 to p9 are
				// cleared.
				parameters.put("p" + counter, null);
			}
			existingOccur.addAll(client.queryForList("datacolumnoccurrence.occurrencesByColumnIdsAndDate", parameters));
		}

		return existingOccur;
	}
}
