/*
 * Reads and writes per-currency values of a data column, where each value is identified by a
 * column display name, a currency ISO code and a date. Every statement first resolves the display
 * name into a physical table name and column name through getColumn, inside the buildParamsMap
 * overloads. Those names are passed with the key fields to named SQL statements on the shared
 * SqlMapClient. Because the statements do not return the display name, each finder copies it back
 * onto the results. Removal sets values to null instead of deleting rows, and replaceBatch nulls a
 * whole date before running the batched updates over the supplied values.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataCurrencyColumnDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataCurrencyColumnDTO;
import com.teltavo.dataaccess.key.DataCurrencyColumnKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DataCurrencyColumnDAOImpl extends AbstractDataColumnDAO implements
		DataCurrencyColumnDAO {
	private static final Logger LOG = Logger
			.getLogger(DataCurrencyColumnDAOImpl.class);
	/**
	 * Flush threshold for updateBatch. When the per-batch counter, checked after each queued
	 * update, equals this value, the open batch is executed and the counter is reset.
	 */
	private static final int BATCH_SIZE_FOR_BATCH_UPDATES = 1000;

	@Inject
	public DataCurrencyColumnDAOImpl(SqlMapClient client,
			DataColumnDirectoryDAO dataColumnDirDAO, CurrencyDAO currencyDAO,
			IDataColumnDirectoryCache columnCache,
			IDataTableDirectoryCache tableCache) {
		super(client, dataColumnDirDAO, columnCache, tableCache);
	}

	@Override
	public DataCurrencyColumnDTO<?> findById(DataCurrencyColumnKey key)
			throws SQLException {
		LOG.debug(new StringBuilder("findByKey - ").append(
				key.getColumnDisplayName()).append(" ")
				.append(key.getIsoCode()).append(" ").append(key.getDate())
				.toString());
		// The key's date and ISO code go into the map beside the resolved table and column names.
		// A null display name throws IllegalArgumentException from buildParamsMap before any query
		// runs.
		Map<String, Object> params = buildParamsMap(key);
		DataCurrencyColumnDTO<?> result = (DataCurrencyColumnDTO<?>) client
				.queryForObject("datacurrencycolumn.findByKey", params);
		if (result != null) {
			// since the DB does not return the columnDisplayName, must do it
			// here.
			result.setColumnDisplayName(key.getColumnDisplayName());
		}
		return result;
	}

	@Override
	public List<DataCurrencyColumnDTO<?>> findAll(String columnDisplayName)
			throws SQLException {
		LOG.debug(new StringBuilder("findAll - ").append(columnDisplayName)
				.toString());
		// Only the display name is set on the throwaway DTO, so isoCode, date and currencyValue
		// enter the map as null.
		Map<String, Object> params = buildParamsMap(columnDisplayName);
		List<DataCurrencyColumnDTO<?>> results = client.queryForList(
				"datacurrencycolumn.findAll", params);

		// since the DB does not return the columnDisplayName, must do it here.
		for (DataCurrencyColumnDTO<?> dto : results) {
			dto.setColumnDisplayName(columnDisplayName);
		}
		return results;
	}

	@Override
	public List<DataCurrencyColumnDTO<?>> findAllByDate(
			String columnDisplayName, LocalDate date) throws SQLException {
		// Delegates to the range query, passing the same date as both bounds.
		return findAllByDateRange(columnDisplayName, date, date);
	}

	@Override
	public List<DataCurrencyColumnDTO<?>> findAllByDateRange(
			String columnDisplayName, LocalDate startDate, LocalDate endDate)
			throws SQLException {
		LOG.debug(new StringBuilder("findAllByDate - column-")
				.append(columnDisplayName).append(" startDate-")
				.append(startDate).append(" endDate-").append(endDate)
				.toString());
		Map<String, Object> params = buildParamsMap(columnDisplayName);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		List<DataCurrencyColumnDTO<?>> results = client.queryForList(
				"datacurrencycolumn.findAllByDateRange", params);

		// since the DB does not return the columnDisplayName, must do it here.
		for (DataCurrencyColumnDTO<?> dto : results) {
			dto.setColumnDisplayName(columnDisplayName);
		}
		return results;
	}

	/**
	 * Used to query a currency level attribute value for isoCode for an date
	 * range.
	 */
	@Override
	public List<DataCurrencyColumnDTO<Double>> findCurrencyAttributeForTimeSeries(
			String columnDisplayName, String isoCode, LocalDate startDate,
			LocalDate endDate) throws SQLException {
		// Guava throws NullPointerException with these messages when either name is null. The
		// dates are not checked and are passed through as given.
		Preconditions.checkNotNull(columnDisplayName,
				"columnDisplayName ( Currency attribute name) is required.");
		Preconditions.checkNotNull(isoCode, "Currency IsoCode is required.");
		LOG.debug(new StringBuilder(
				"findCurrencyAttributeForTimeSeries - column-")
				.append(columnDisplayName).append(" currency code-")
				.append(isoCode).append(" startDate-").append(startDate)
				.append(" endDate-").append(endDate).toString());
		Map<String, Object> params = buildParamsMap(columnDisplayName, isoCode);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		List<DataCurrencyColumnDTO<Double>> results = client.queryForList(
				"datacurrencycolumn.findCurrencyAttributeForTimeSeries",
				params);

		// since the DB does not return the columnDisplayName, must do it here.
		for (DataCurrencyColumnDTO<Double> dto : results) {
			dto.setColumnDisplayName(columnDisplayName);
		}
		return results;
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public DataCurrencyColumnDTO<?> saveOrUpdate(DataCurrencyColumnDTO<?> dto)
			throws SQLException {
		LOG.debug("saveOrUpdate");
		Map<String, Object> params = buildParamsMap(dto);
		// Existence is tested with findById on the DTO's key, and the result picks the save or the
		// update statement, both sent through client.insert. The check and the write are separate
		// calls, so another writer can insert the same key between them. The Save annotation sets
		// RETRY as the action for a unique-key exception.
		if (findById(dto.toKey()) == null) {
			client.insert("datacurrencycolumn.save", params);
		} else {
			client.insert("datacurrencycolumn.update", params);
		}
		return dto;
	}

	@Override
	public <T> void updateBatch(List<DataCurrencyColumnDTO<T>> dtos)
			throws SQLException {
		// Counts the updates queued in the open batch. Zero means no batch is open.
		int batchCount = 0;
		for (DataCurrencyColumnDTO<T> dto : dtos) {

			/**
			 * Mybatis does not update a record if all the values that we want
			 * to, set are null. Cannot get Mapper Client to return 0 or 1 in
			 * JUnit Transactional envrionment. I.e. woould not work correctly.
			 * So will just use XML sqls and iBatis API interface.
			 */
			if (batchCount == 0) {
				LOG.debug("Starting a batch");
				// A batch is opened for the first DTO and again after each flush, because the
				// flush resets the counter to zero. An empty list never opens one.
				client.startBatch();
			}
			Map<String, Object> params = buildParamsMap(dto);
			client.update("datacurrencycolumn.update", params);

			if (batchCount == BATCH_SIZE_FOR_BATCH_UPDATES) {
				LOG.debug("Executing a batch");
				// Runs the queued updates. The returned row count is only logged.
				int numRows = client.executeBatch();
				batchCount = 0;
				LOG.debug(new StringBuilder(
						"Finished Executing a batch, ").append(numRows).append(
						" rows updated.").toString());
			} else {
				batchCount++;
			}
		}
		// Flushes the final partial batch. This is skipped when the last update was already
		// flushed, because the flush leaves the counter at zero.
		if (batchCount > 0) {
			LOG.debug("Executing a batch");
			client.executeBatch();
		}
		LOG.debug("end updateBatch()");

	}

	@Override
	public <T> void updateBatch(String columnDisplayName, LocalDate date,
			String[] isoCodes, T[] values) throws SQLException {
		// Pairs isoCodes[i] with values[i] into DTOs for one column and date, then sends them
		// through the same batched update path.
		List<DataCurrencyColumnDTO<T>> dtos = createList(columnDisplayName,
				date, isoCodes, values);
		updateBatch(dtos);
	}

	@Override
	public <T> void replaceBatch(String columnDisplayName, LocalDate date,
			List<DataCurrencyColumnDTO<T>> dtos) throws SQLException {

		// set all values in column for date to null.
		DataCurrencyColumnKey key = new DataCurrencyColumnKey(columnDisplayName, null, date);

		// The key's ISO code is null, so the map carries a null isoCode and the clearing statement
		// is scoped by table, column and date.
		Map<String, Object> params = buildParamsMap(key);

		if (!dtos.isEmpty()) {

			// sanity check to make sure the same column and date are used.
			Set<String> columnDisplayNames = new HashSet<String>();
			Set<LocalDate> dates = new HashSet<LocalDate>();
			for (DataCurrencyColumnDTO<?> d : dtos) {
				columnDisplayNames.add(d.getColumnDisplayName());
				dates.add(d.getDate());
			}
			// The sets compare the DTOs with one another. The columnDisplayName and date arguments
			// alone choose what the clearing update covers. Example: DTOs dated D1 and D2 give a
			// dates set of size two and throw here.
			if (columnDisplayNames.size() > 1) {
				throw new IllegalArgumentException(
						"Error, replaceBatch requires that all input use the same column name.");
			}
			if (dates.size() > 1) {
				throw new IllegalArgumentException(
						"Error, replaceBatch requires that all input use the same date.");
			}
		}

		// Clearing first is what makes this a replace: currencies missing from dtos end up null
		// instead of keeping old values. The checks above run before this update, so a rejected
		// list leaves the date untouched.
		client.update("datacurrencycolumn.updateToNullForDate", params);

		// With an empty list, as clearForDate passes, the method stops after the clearing update.
		if (!dtos.isEmpty()) {
			// rest of input
			updateBatch(dtos);
		}
	}

	@Override
	public <T> void replaceBatch(String columnDisplayName, LocalDate date,
			String[] isoCodes, T[] values) throws SQLException {
		List<DataCurrencyColumnDTO<T>> dtos = createList(columnDisplayName,
				date, isoCodes, values);
		replaceBatch(columnDisplayName, date, dtos);
	}

	@Override
	public void clearForDate(String columnDisplayName, LocalDate date)
			throws SQLException {
		// An empty list skips the sanity checks and the batch, so only the null-setting update
		// runs for the date.
		replaceBatch(columnDisplayName, date,
				Collections.<DataCurrencyColumnDTO<Object>> emptyList());
	}

	@Override
	public int delete(DataCurrencyColumnKey key)
			throws SQLException {
		int rowsAffected = 0;
		// Looked up first to learn whether the column names a companion currency column that must
		// be cleared with it.
		DataColumnDirectoryDTO columnInfoDTO = getColumn(key.getColumnDisplayName());

		Map<String, Object> params = buildParamsMap(key);
		// Clears the value to null instead of removing the row. The returned count covers only
		// this column.
		rowsAffected = client.update("datacurrencycolumn.updateToNull", params);

		// Example: if the directory entry names a currency column, the same ISO code and date are
		// also nulled there, and that update's row count is not added to the result.
		if (columnInfoDTO.getCurrencyColumnName() != null) {
			// delete also the assorted $ currency level attribute.
			params = buildParamsMap(new DataCurrencyColumnKey(
					columnInfoDTO.getCurrencyColumnName(), key.getIsoCode(), key.getDate()));
			client.update("datacurrencycolumn.updateToNull", params);
		}
		return rowsAffected;
	}

	private <T> List<DataCurrencyColumnDTO<T>> createList(
			String columnDisplayName, LocalDate date, String[] isoCodes,
			T[] values) {
		// A length mismatch throws before any DTO is built, so replaceBatch and updateBatch fail
		// before touching the database.
		if (isoCodes.length != values.length) {
			throw new IllegalArgumentException(
					"Error, isoCodes and values arrays must have equal length.");
		}
		List<DataCurrencyColumnDTO<T>> dtos = new ArrayList<DataCurrencyColumnDTO<T>>(
				isoCodes.length);
		DataCurrencyColumnDTO<T> dto = null;
		// Example: isoCodes {"USD","EUR"} with values {1.0, 2.0} give two DTOs that share the
		// column and date, one per code.
		for (int i = 0; i < isoCodes.length; i++) {
			dto = new DataCurrencyColumnDTO<T>();
			dto.setColumnDisplayName(columnDisplayName);
			dto.setDate(date);
			dto.setIsoCode(isoCodes[i]);
			dto.setValue(values[i]);
			dtos.add(dto);
		}
		return dtos;
	}

	private Map<String, Object> buildParamsMap(DataCurrencyColumnDTO<?> dto)
			throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		DataColumnDirectoryDTO columnInfoDTO = null;

		// Every overload ends here, so a null display name always ends in
		// IllegalArgumentException. Otherwise getColumn resolves the table and column names, and
		// unset DTO fields enter the map as null.
		if (dto.getColumnDisplayName() != null) {
			columnInfoDTO = getColumn(dto.getColumnDisplayName());

			params.put("tableName", columnInfoDTO.getDataTableName());
			params.put("columnName", columnInfoDTO.getColumnName());
			params.put("isoCode", dto.getIsoCode());
			params.put("date", dto.getDate());
			params.put("currencyValue", dto.getCurrencyValue());
			return params;
		}

		throw new IllegalArgumentException(
				"DTO does not have columnDisplayName, invalid, cannot process");
	}

	private Map<String, Object> buildParamsMap(String columnDisplayName)
			throws SQLException {
		DataCurrencyColumnDTO<Object> dto = new DataCurrencyColumnDTO<Object>();
		dto.setColumnDisplayName(columnDisplayName);
		return buildParamsMap(dto);
	}

	private Map<String, Object> buildParamsMap(String columnDisplayName,
			String isoCode) throws SQLException {
		DataCurrencyColumnDTO<Object> dto = new DataCurrencyColumnDTO<Object>();
		dto.setColumnDisplayName(columnDisplayName);
		dto.setIsoCode(isoCode);
		return buildParamsMap(dto);
	}

	private Map<String, Object> buildParamsMap(DataCurrencyColumnKey key)
			throws SQLException {
		DataCurrencyColumnDTO<Object> dto = new DataCurrencyColumnDTO<Object>();
		dto.setColumnDisplayName(key.getColumnDisplayName());
		dto.setDate(key.getDate());
		dto.setIsoCode(key.getIsoCode());
		return buildParamsMap(dto);
	}

	@Override
	public List<DataCurrencyColumnDTO<?>> findAll() throws SQLException {
		// Without a display name no table or column can be resolved, so this overload always
		// throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
}
