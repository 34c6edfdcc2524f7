/*
 * Stores and reads rows keyed by currency ISO code and date in a data table chosen by its display
 * name. Each method resolves the display name into the physical table name through the injected
 * table directory cache. That name is passed with the key fields to a named SQL statement on the
 * inherited client. Finders copy the display name back onto results, since the statements do not
 * return it. The batch inserts build DTOs from arrays and call insert once per DTO instead of
 * queuing a JDBC batch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataCurrencyDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataCurrencyDTO;
import com.teltavo.dataaccess.key.DataCurrencyKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class DataCurrencyDAOImpl extends BaseDAO implements DataCurrencyDAO {

	/**
	 * Resolves table display names to physical table names. It is consulted on every call, so this
	 * object holds no table name itself.
	 */
	private final IDataTableDirectoryCache tableCache;

	@Inject
	public DataCurrencyDAOImpl(SqlMapClient client,
			IDataTableDirectoryCache tableCache) {
		super(client);
		this.tableCache = tableCache;
	}

	@Override
	public DataCurrencyDTO findByKey(DataCurrencyKey key) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("tableName", getTableName(key.getTableDisplayName()));
		params.put("isoCode", key.getIsoCode());
		params.put("date", key.getDate());
		// Returns null when no row matches. The display name is copied only onto a found row.
		DataCurrencyDTO dto = (DataCurrencyDTO) client.queryForObject(
				"datacurrency.findByKey", params);
		if (dto != null) {
			// since the DB does not return the tableDisplayName, must do it
			// here.
			dto.setTableDisplayName(key.getTableDisplayName());
		}
		return dto;
	}

	@Override
	public List<DataCurrencyDTO> findAll(String tableDisplayName)
			throws SQLException {
		List<DataCurrencyDTO> result = null;
		// Unlike the other finders, the parameter object here is the bare table name string, not a
		// map.
		result = client.queryForList("datacurrency.findAll",
				getTableName(tableDisplayName));

		// since the DB does not return the tableDisplayName, must do it here.
		for (DataCurrencyDTO dto : result) {
			dto.setTableDisplayName(tableDisplayName);
		}
		return result;
	}

	@Override
	public List<DataCurrencyDTO> findAllByIsoCode(String tableDisplayName,
			String currencyIsoCode) throws SQLException {
		List<DataCurrencyDTO> result = null;
		// A string-valued map suffices here because no date is bound, only the table name and the
		// ISO code.
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("tableName", getTableName(tableDisplayName));
		params.put("isoCode", currencyIsoCode);

		result = client.queryForList("datacurrency.findAllByIsoCode", params);

		// since the DB does not return the tableDisplayName, must do it here.
		for (DataCurrencyDTO dto : result) {
			dto.setTableDisplayName(tableDisplayName);
		}
		return result;
	}

	@Override
	public List<DataCurrencyDTO> findAllByDate(String tableDisplayName,
			LocalDate date) throws SQLException {
		List<DataCurrencyDTO> result = null;
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("tableName", getTableName(tableDisplayName));
		params.put("date", date);

		result = client.queryForList("datacurrency.findAllByDate", params);

		// since the DB does not return the tableDisplayName, must do it here.
		for (DataCurrencyDTO dto : result) {
			dto.setTableDisplayName(tableDisplayName);
		}
		return result;
	}

	@Override
	@Save(onUniqueException = Save.Action.IGNORE_EXCEPTION)
	public void insert(DataCurrencyDTO dto) throws SQLException {
		// Only the table name, ISO code and date are written. The Save annotation sets
		// IGNORE_EXCEPTION as the action for a unique-key exception.
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("tableName", getTableName(dto.getTableDisplayName()));
		params.put("isoCode", dto.getIsoCode());
		params.put("date", dto.getDate());
		client.insert("datacurrency.save", params);
	}

	@Override
	public void insertBatch(List<DataCurrencyDTO> dtos) throws SQLException {
		// Each DTO is inserted by its own statement through insert. An empty list inserts nothing.
		for (DataCurrencyDTO dto : dtos) {
			insert(dto);
		}
	}

	@Override
	public void insertBatch(String tableDisplayName, String[] isoCodes,
			LocalDate[] dates) throws SQLException {
		// The arrays are paired by index, so unequal lengths throw before any insert. Example:
		// {"USD","EUR"} with two dates inserts USD on the first date and EUR on the second.
		if (isoCodes.length != dates.length) {
			throw new IllegalArgumentException(
					"Error, isoCodes and dates arrays must have equal length.");
		}
		List<DataCurrencyDTO> dtos = new ArrayList<DataCurrencyDTO>(
				isoCodes.length);
		DataCurrencyDTO dto = null;
		for (int i = 0; i < isoCodes.length; i++) {
			dto = new DataCurrencyDTO();
			dto.setDate(dates[i]);
			dto.setIsoCode(isoCodes[i]);
			dto.setTableDisplayName(tableDisplayName);
			dtos.add(dto);
		}
		insertBatch(dtos);
	}

	@Override
	public void insertBatch(String tableDisplayName, String[] isoCodes,
			LocalDate date) throws SQLException {
		// One date is shared by every code, so no length check is needed, and each code yields one
		// DTO.
		List<DataCurrencyDTO> dtos = new ArrayList<DataCurrencyDTO>(
				isoCodes.length);
		DataCurrencyDTO dto = null;
		for (String code : isoCodes) {
			dto = new DataCurrencyDTO();
			dto.setDate(date);
			dto.setIsoCode(code);
			dto.setTableDisplayName(tableDisplayName);
			dtos.add(dto);
		}
		insertBatch(dtos);
	}

	@Override
	public int delete(DataCurrencyKey key) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("tableName", getTableName(key.getTableDisplayName()));
		params.put("isoCode", key.getIsoCode());
		params.put("date", key.getDate());

		// Returns the row count reported by the delete statement, which is zero when nothing
		// matched.
		return client.delete("datacurrency.delete", params);
	}

	private String getTableName(String dataTableDisplayName) throws SQLException {
		// Every lookup goes through the cache, and the cache decides what an unknown display name
		// yields.
		return tableCache.getTableName(dataTableDisplayName);
	}
}
