/*
 * Stores and queries data asset rows, keyed by primary symbol and date, across several tables.
 * Callers name a table by its display name, and the injected IDataTableDirectoryCache resolves
 * that to the real table name, which is passed to each statement as the tableName parameter.
 * Finders copy the caller's display name back onto each returned DTO. The exists overloads take a
 * table name as given, with no cache lookup. All insertBatch overloads build DTOs and then call
 * insert for each one, and insert's Save policy ignores unique-key exceptions.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataAssetDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.key.DataAssetKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;

public class DataAssetDAOImpl extends BaseDAO implements DataAssetDAO {
	
	/**
	 * Resolves display names to table names for every statement except the exists queries.
	 */
	private final IDataTableDirectoryCache tableCache;
	
	@Inject
	public DataAssetDAOImpl(SqlMapClient client, IDataTableDirectoryCache tableCache) {
		super(client);
		this.tableCache = tableCache;
	}

	@Override
	public DataAssetDTO findByKey(DataAssetKey key) throws SQLException {
		Map<String, Object> params = new HashMap<>(3);

		// The table name is resolved before any query is built, so a failing cache lookup stops
		// the call with no database statement issued.
		params.put("tableName", getTableName(key.getTableDisplayName()));
		params.put("primarySymbol", key.getPrimarySymbol());
		params.put("date", key.getDate());

		DataAssetDTO dto = (DataAssetDTO) client.queryForObject("dataasset.findByKey", params);

		// A missing row gives null, which is returned as is; only a found DTO gets the display
		// name set.
		if (dto != null)
			dto.setTableDisplayName(key.getTableDisplayName());

		return dto;
	}
	
	@Override
	public boolean exists(String tableName, String primarySymbol, LocalDate date) throws SQLException {
		
		// The tableName here is used directly, not resolved through the cache the way the finders
		// resolve display names.
		Map<String, Object> params = new HashMap<>(3);

		params.put("tableName", tableName);
		params.put("primarySymbol", primarySymbol);
		params.put("date", date);

		return (Boolean)client.queryForObject("dataasset.exists", params);
	}
	
	@Override
	public boolean exists(String tableName, Integer id, LocalDate date) throws SQLException {
		Map<String, Object> params = new HashMap<>(3);

		params.put("tableName", tableName);
		params.put("assetId", id);
		params.put("date", date);
		
		return (Boolean)client.queryForObject("dataasset.existsId", params);
	}
	
	@Override
	public List<Integer> exists(String tableName, Set<Integer> ids, LocalDate date) throws SQLException {
		// A null or empty id set returns a new empty list without running the query.
		if (CollectionUtils.isEmpty(ids))
			return Lists.newArrayList();
		
		Map<String, Object> params = new HashMap<>(3);

		params.put("tableName", tableName);
		params.put("assetIds", ids);
		params.put("date", date);
		
		// Returns whatever Integer list the existsIds query produces for the given ids and date.
		return client.queryForList("dataasset.existsIds", params);
	}
	
	@Override
	public List<DataAssetDTO> findAll(String tableDisplayName) throws SQLException {
		List<DataAssetDTO> result = null;

		result = client.queryForList("dataasset.findAll", getTableName(tableDisplayName));

		// Each returned DTO gets the display name the caller passed in, so the DTOs carry the
		// caller's name rather than the resolved table name.
		for (DataAssetDTO dto : result)
			dto.setTableDisplayName(tableDisplayName);

		return result;
	}

	@Override
	public List<DataAssetDTO> findAllByPrimarySymbol(String tableDisplayName, String primarySymbol) throws SQLException {
		List<DataAssetDTO> result = null;

		Map<String, String> params = new HashMap<>(2);

		params.put("tableName", getTableName(tableDisplayName));
		params.put("primarySymbol", primarySymbol);
		result = client.queryForList("dataasset.findAllByPrimarySymbol", params);

		for (DataAssetDTO dto : result)
			dto.setTableDisplayName(tableDisplayName);

		return result;
	}

	@Override
	public List<DataAssetDTO> findAllByDate(String tableDisplayName, LocalDate date) throws SQLException {
		List<DataAssetDTO> result = null;

		Map<String, Object> params = new HashMap<>(3);

		params.put("tableName", getTableName(tableDisplayName));
		params.put("date", date);
		result = client.queryForList("dataasset.findAllByDate", params);

		for (DataAssetDTO dto : result)
			dto.setTableDisplayName(tableDisplayName);

		return result;}

	@Override
	@Save(onUniqueException=Save.Action.IGNORE_EXCEPTION)
	public void insert(DataAssetDTO dto) throws SQLException {
		Map<String, Object> params = new HashMap<>(3);

		// Only the table, primary symbol and date are sent; no other DTO fields are written.
		params.put("tableName", getTableName(dto.getTableDisplayName()));
		params.put("primarySymbol", dto.getPrimarySymbol());
		params.put("date", dto.getDate());

		client.insert("dataasset.save", params);
	}

	@Override
	public void insertBatch(List<DataAssetDTO> dtos) throws SQLException {
		// Each record is inserted on its own with no client batching, so one duplicate does not
		// stop the rest under the ignore policy.
		for (DataAssetDTO dto : dtos)
			insert(dto);
	}
	
	@Override
	public void insertBatch(String tableDisplayName, String[] primarySymbols, LocalDate[] dates) throws SQLException {
		// Checked before any DTO is built, so a mismatch writes nothing. Example: 3 symbols with 2
		// dates throws IllegalArgumentException.
		if (primarySymbols.length != dates.length)
			throw new IllegalArgumentException("Error, primarySymbols and dates arrays must have equal length.");
		
		List<DataAssetDTO> dtos = new ArrayList<>(primarySymbols.length);
		DataAssetDTO dto = null;
		for (int i=0; i<primarySymbols.length; i++) {
			dto = new DataAssetDTO();
			
			dto.setDate(dates[i]);
			dto.setPrimarySymbol(primarySymbols[i]);
			dto.setTableDisplayName(tableDisplayName);
			dtos.add(dto);
		}
		insertBatch(dtos);
	}

	@Override
	public void insertBatch(String tableDisplayName, String[] primarySymbols, LocalDate date) throws SQLException {
		// The single date is applied to every symbol, so the result is one row per symbol, all on
		// the same date.
		List<DataAssetDTO> dtos = new ArrayList<>(primarySymbols.length);
		DataAssetDTO dto = null;
		for (String primarySymbol : primarySymbols) {
			dto = new DataAssetDTO();
			
			dto.setDate(date);
			dto.setPrimarySymbol(primarySymbol);
			dto.setTableDisplayName(tableDisplayName);
			dtos.add(dto);
		}
		insertBatch(dtos);
	}
	
	@Override
	public int delete(DataAssetKey key) throws SQLException {
		Map<String, Object> params = new HashMap<>(3);

		params.put("tableName", getTableName(key.getTableDisplayName()));
		params.put("primarySymbol", key.getPrimarySymbol());
		params.put("date", key.getDate());

		return client.delete("dataasset.delete", params);
	}

	@Override
	public int deleteByTableDisplayNameAndDate(String tableDisplayName, LocalDate date) throws SQLException {
		Map<String, Object> params = new HashMap<>(3);
		
		params.put("tableName", getTableName(tableDisplayName));
		params.put("date", date);
		
		return client.delete("dataasset.deleteByDate", params);
	}
	
	@Override
	public int deleteByTableDisplayNameAndStartDate(String tableDisplayName, LocalDate startDate) throws SQLException {
		Map<String, Object> params = new HashMap<>(3);
		
		params.put("tableName", getTableName(tableDisplayName));
		// The start date goes in under the key date, the same key the date-based delete uses; the
		// two are told apart only by their statement names.
		params.put("date", startDate);
		
		return client.delete("dataasset.deleteByStartDate", params);
	}

	/**
	 * Lets SQLException from the cache propagate to every caller.
	 */
	private String getTableName(String dataTableDisplayName) throws SQLException {
		return tableCache.getTableName(dataTableDisplayName);
	}
	

}
