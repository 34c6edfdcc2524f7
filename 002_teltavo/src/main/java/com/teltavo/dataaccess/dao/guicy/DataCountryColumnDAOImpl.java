/*
 * Reads and writes dated per-country values of data columns. Each column display name is resolved
 * through the column directory and caches to a physical table and column name, and the mapped
 * statements are run through the SqlMapClient. Single-column reads and writes go through the
 * overloaded buildParamsMap, which yields tableName, columnName, isoCountryCode2, date and
 * countryValue entries. Multi-column reads turn each returned row into DTO lists keyed by display
 * name. Batch writes either null one column for a date and then re-save a list in groups of
 * BATCH_SIZE_FOR_BATCH_UPDATES statements, or delete and re-insert one country/date row, which
 * requires every DTO to share table, country and date.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataCountryColumnDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataCountryColumnDTO;
import com.teltavo.dataaccess.key.DataCountryColumnKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DataCountryColumnDAOImpl extends AbstractDataColumnDAO implements DataCountryColumnDAO {

	private static final Logger LOG = Logger.getLogger(DataCountryColumnDAOImpl.class);
	
	/**
	 * Number of saveOrUpdate statements queued between startBatch and executeBatch in
	 * saveOrUpdateBatch.
	 */
	private static final int BATCH_SIZE_FOR_BATCH_UPDATES = 1000;
	
	/**
	 * The injected client, directory DAO and caches are handed to the superclass; the client,
	 * columnCache and tableCache fields used here come from there.
	 */
	@Inject
	public DataCountryColumnDAOImpl(SqlMapClient client, DataColumnDirectoryDAO dataColumnDirDAO, IDataColumnDirectoryCache columnCache, IDataTableDirectoryCache tableCache) {
		super(client,dataColumnDirDAO,columnCache,tableCache);
	}

	@Override
	public DataCountryColumnDTO<?> findById(DataCountryColumnKey key) throws SQLException {
		// The key is turned into a value-less DTO, so the parameters carry a null countryValue
		// next to tableName, columnName, country and date.
		Map<String, Object> params = buildParamsMap(key);
		DataCountryColumnDTO<?> result = (DataCountryColumnDTO<?>) client.queryForObject(
				"datacountrycolumn.findByKey", params);
		return result;
	}
	
	@Override
	public List<DataCountryColumnDTO<?>> findColumnByKey(String columnDisplayName,
			String countryName, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String ,Object> params = buildParamsMap(columnDisplayName, countryName, startDate, endDate);
		List<DataCountryColumnDTO<?>>  dtos = queryForListIfTableExists("datacountrycolumn.findColumnByKey",params);
		
		//Set the column display name on each result.
		for (DataCountryColumnDTO<?> dto : dtos)
		{
			// Each returned DTO is given the display name the caller passed, because the query is
			// keyed by the physical column name looked up from the directory.
			dto.setColumnDisplayName(columnDisplayName);
		}
		
		return dtos;
	}
	
	@Override
	public List<DataCountryColumnDTO<?>> findAllByDateRange(
			String columnDisplayName, LocalDate startDate, LocalDate endDate)
			throws SQLException {

		LOG.debug("findAllByDateDate - " +  
				"column-" + columnDisplayName + 
				" startDate-" + startDate +
				" endDate-" + endDate);
		
		// The single-name builder leaves isoCountryCode2 and date null, so only the table, the
		// column and the two range dates below filter the query.
		Map<String, Object> params = buildParamsMap(columnDisplayName);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return client.queryForList(
				"datacountrycolumn.findAllByDateRange", params);
	}
	
	@Override
	public Map<String, List<DataCountryColumnDTO<?>>> findMultipleColumnsByKey(String tableDisplayName,
			List<String> columnDisplayNameFilter, String countryName, LocalDate startDate, LocalDate endDate) throws SQLException {
		
		Map<String, DataColumnDirectoryDTO> columns;
		
		//Without a filter, all columns of the table are used.
		if (!CollectionUtils.isEmpty(columnDisplayNameFilter)) 
		{
			// With a filter, only the named columns are looked up in the cache; the
			// tableDisplayName is still used below to pick the table.
			columns = this.columnCache.getColumns(columnDisplayNameFilter);	
		}
		else 
		{
			columns = this.getAllByTableDisplayName(tableDisplayName);
		}
		
		// Result rows come back keyed by physical column name, so the directory entries are
		// re-keyed that way for parseResultRows to match each row key against.
		Map<String, DataColumnDirectoryDTO> columnsByColumnName = Maps.newHashMap();
		for (DataColumnDirectoryDTO column : columns.values()) {
			columnsByColumnName.put(column.getColumnName(), column);
		}
		
		String tableName = this.tableCache.getTableName(tableDisplayName);
		
		Map<String, Object> params = new HashMap<String, Object>(5);
		params.put("tableName", tableName);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// The physical names become the list of columns the statement selects.
		params.put("columnNameList", Lists.newArrayList(columnsByColumnName.keySet()));
		params.put("isoCountryCode2",countryName);
		
		List<Map<String, Object>> rowsMap = queryForListIfTableExists(
				"datacountrycolumn.findMultipleColumnsByKey", params);
			
		LOG.debug("rowsMap size = " + rowsMap.size());
		
		return parseResultRows(rowsMap, columnsByColumnName);
	}

	private Map<String, List<DataCountryColumnDTO<?>>> parseResultRows(
			List<Map<String, Object>> rowsMap,
			Map<String, DataColumnDirectoryDTO> columnsByColumnName) throws SQLException {
		
		//Result lists keyed by column display name.
		Map <String, List<DataCountryColumnDTO<?>>> resultMap = new HashMap<String, List<DataCountryColumnDTO<?>>>();
		
		//Begin iterating over the rows
		for (Map<String, Object> rowMap : rowsMap) {
			LOG.debug("new row - row map size = " + rowMap.size());
			
			//Get the record information that will be common to all measures.
			String rowCountryId = (String) rowMap.get("isocountrycode2");
			LOG.debug("Country id for row = " + rowCountryId);

			LocalDate rowDate = LocalDate.fromDateFields((Date) rowMap.get("dt"));
			LOG.debug("date for row = " + rowDate);

			//Each non-key column of the row becomes a DTO; null values are skipped.
			for (Map.Entry<String, Object> rowItem : rowMap.entrySet()) {
				String columnName = rowItem.getKey();
				Object value = rowItem.getValue();
				// The key columns are matched ignoring case, but any other key must match a
				// directory column name exactly at the lookup below.
				if (!"dt".equalsIgnoreCase(columnName) && !"isocountrycode2".equalsIgnoreCase(columnName) && !"country_id".equalsIgnoreCase(columnName)) {
					LOG.debug("   rowItem columnName - " + columnName);
					LOG.debug("   rowItem value - " + value);

					DataColumnDirectoryDTO dataColumnInfo = columnsByColumnName.get(columnName);
					// One unknown column aborts the whole parse, and nothing already parsed is
					// returned.
					if (dataColumnInfo == null) {
						throw new IllegalArgumentException(
								"Error specified column is not in column directory - " + columnName);
					}
					
					List<DataCountryColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
					// The list is created before the null check, so a column whose values are all
					// null still appears with an empty list. Example: rows {dt, isocountrycode2,
					// gdp=5, pop=null} give {GDP display name: [one DTO with 5], Pop display name:
					// []}.
					if (dataColumnList == null) {
						dataColumnList = new ArrayList<DataCountryColumnDTO<?>>();
						resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
					}

					if (value != null ) {
						dataColumnList.add(createDataCountryColumnDTO(dataColumnInfo, rowDate, rowCountryId, value));
					}

				}
			}
		}
		return resultMap;
	}
	
	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public DataCountryColumnDTO<?> saveOrUpdate(DataCountryColumnDTO<?> dto)
			throws SQLException {
		LOG.debug("saveOrUpdate");
		
		// The parameters are built once and serve both the insert and the update statement.
		Map<String, Object> params = buildParamsMap(dto);
		// Passing the DTO's date as both range ends checks whether a value already exists for
		// exactly this column, country and date.
		if (findColumnByKey(dto.getColumnDisplayName(), dto.getIsoCountryCode2(), dto.getDate(), dto.getDate()).isEmpty()) {
			LOG.debug("record does not exist - save");
			client.insert("datacountrycolumn.save", params);
		} else {
			LOG.debug("record does exist - update");
			client.insert("datacountrycolumn.update", params);
		}
		
		// The same DTO instance is returned.
		return dto;
	}

	@Override @Save(onUniqueException=Save.Action.THROW_EXCEPTION_NORMALLY)
	public <T> void saveOrReplaceColumnBatch(String columnDisplayName, LocalDate date,
			List<DataCountryColumnDTO<T>> dtos) throws SQLException {
		
		//First set the column to null for all rows on the given date
		DataCountryColumnKey key = new DataCountryColumnKey(null, date, columnDisplayName);
		Map<String, Object> params = buildParamsMap(key);
		// The nulling runs before the list is validated below, so it happens even when the list is
		// then rejected.
		updateColumnToNullForDate(params);

		// An empty list leaves the column nulled for the date and saves nothing.
		if(!dtos.isEmpty() ) {
			Set<String> columnDisplayNames = new HashSet<String>();
			Set<LocalDate> dates = new HashSet<LocalDate>();
			for(DataCountryColumnDTO<?> d: dtos) {
				columnDisplayNames.add(d.getColumnDisplayName());
				dates.add(d.getDate());
			}
			// These checks compare the DTOs with each other only, not with the columnDisplayName
			// and date arguments.
			if(columnDisplayNames.size() > 1) {
				throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same column name.");				
			}
			if(dates.size() > 1) {
				throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same date.");								
			}
			saveOrUpdateBatch(dtos);
		}
	}

	private <T> void saveOrUpdateBatch(List<DataCountryColumnDTO<T>> dtos) throws SQLException {
		// Counts statements queued in the currently open batch; 0 means the next DTO opens a new
		// batch. Example: 2500 DTOs flush after the 1000th and 2000th, and the last 500 are
		// flushed after the loop.
		int batchCount = 0;

		for (DataCountryColumnDTO<T> dto : dtos) {
			if (batchCount == 0) {
				LOG.debug("Starting a batch");
				client.startBatch();
			}

			saveOrUpdate(dto);

			// The counter is checked before it is incremented, so a flush happens on the call
			// where it already equals BATCH_SIZE_FOR_BATCH_UPDATES - 1, which is the call that
			// adds statement number BATCH_SIZE_FOR_BATCH_UPDATES. It then resets to 0 so the
			// next dto opens a new batch.
			if (batchCount == BATCH_SIZE_FOR_BATCH_UPDATES - 1) {
				LOG.debug("Executing a batch");
				int numRows = client.executeBatch();
				batchCount = 0;
				LOG.debug("Finished Executing a batch, " + numRows + " rows updated.");
			} else {
				batchCount++;
			}
		}
		
		// When the list size is an exact multiple of the batch size, the counter is already 0
		// here, so no extra batch is run. An empty list never starts a batch.
		if (batchCount > 0) {
			LOG.debug("Executing a batch");
			client.executeBatch();
		}

		LOG.debug("end updateBatch()");
	}
	
	private int updateColumnToNullForDate(Map<String, Object> params)
			throws SQLException {
		// Returns the statement's update count, which saveOrReplaceColumnBatch does not use.
		return client.update(
				"datacountrycolumn.updateToNullForDate", params);
	}

	@Save(onUniqueException=Save.Action.RETRY)
	@Override
	public <T> void saveOrReplaceMultipleColumnsBatch(
			Collection<List<DataCountryColumnDTO<T>>> dtos)
			throws SQLException {
		LOG.debug("saveOrReplaceMultipleColumnsCollection");
		
		LOG.debug("Starting a batch");
		// Each list is handled separately by saveOrReplaceMultipleColumns, so the same-table,
		// same-country and same-date rule applies inside one list, not across lists.
		for (List<DataCountryColumnDTO<T>> dtoList : dtos) {
			saveOrReplaceMultipleColumns(dtoList);
		}
		
		LOG.debug("Executing a batch");
		LOG.debug("Finished Executing a batch");
	}

	@Save(onUniqueException=Save.Action.RETRY)
	@Override
	public <T> void saveOrReplaceMultipleColumns(List<DataCountryColumnDTO<T>> dtos)
			throws SQLException {
		LOG.debug("saveOrReplaceMultipleColumns");
		
		//We need to ensure the array is not empty before doing anything
		if (dtos.isEmpty()) {
			return;
		}
		
		// Building the parameters validates the whole list first, so invalid input throws before
		// the delete runs.
		Map<String, Object> params = buildParamsMap(dtos);
		// Every DTO shares table, country and date after validation, so the first one stands for
		// the whole list.
		DataCountryColumnDTO<?> dto  = dtos.get(0);
		
		// The delete is given the table of the first DTO's column, its country, and its date as
		// both ends of the range.
		delete(getTableDisplayName(dto), dto.getIsoCountryCode2(), dto.getDate(), 
				dto.getDate());
		
		client.insert("datacountrycolumn.save", params);
	}

	@Override
	public int delete(String tableDisplayName, String countryName, LocalDate startDate, LocalDate endDate) 
			throws SQLException {
		// The range delete names the table through the table cache rather than through a column,
		// so no column name is passed.
		Map<String ,Object> params = new HashMap<String, Object>(3);
		params.put("tableName", this.tableCache.getTableName(tableDisplayName));
		params.put("isoCountryCode2",countryName);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// Returns the count reported by the client's delete.
		return client.delete("datacountrycolumn.delete", params);
	}
	
	@Override
	public int delete(DataCountryColumnKey key) throws SQLException {
		// This key-based delete sends the single-DTO parameter shape (tableName, columnName,
		// country, date, null countryValue) to the same statement the range delete uses.
		Map<String, Object> params = buildParamsMap(key);
		return client.delete("datacountrycolumn.delete", params);
	}
	
	@Override
	public List<DataCountryColumnDTO<?>> findAll() throws SQLException {
		// Always throws; callers must use one of the filtered finders.
		throw new UnsupportedOperationException();
	}

	private String getTableDisplayName(DataCountryColumnDTO<?> dto) throws SQLException {
		// The table display name is taken from the directory entry of the DTO's column.
		DataColumnDirectoryDTO columnInfoDTO  = getColumn(dto.getColumnDisplayName());
		return columnInfoDTO.getDataTableDisplayName();
	}
	
	/**
	 * The key is wrapped in a DTO so that one builder handles both keys and DTOs.
	 */
	private Map<String, Object> buildParamsMap(DataCountryColumnKey key) throws SQLException {
		DataCountryColumnDTO<Object> dto = new DataCountryColumnDTO<Object>();
		dto.setColumnDisplayName(key.getColumnDisplayName());
		dto.setDate(key.getDate());
		dto.setIsoCountryCode2(key.getIsoCountryCode2());
		return buildParamsMap(dto);
	}
	
	/**
	 * Works in two passes: the first checks for null fields and an unchanged country and date, and
	 * gathers the names so all columns resolve in one cache call; the second resolves each table
	 * and builds the column/value pairs.
	 */
	private <T> Map<String, Object> buildParamsMap(List<DataCountryColumnDTO<T>> dtos) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		String prevTableName = null; 
		String prevCountryName = null; 
		LocalDate prevDate = null;
		int i = 0;
		
		Set<String> columnDisplayNames = Sets.newHashSet();
		for(DataCountryColumnDTO<T> dto: dtos) {
			String columnDisplayName = dto.getColumnDisplayName();
			String countryName = dto.getIsoCountryCode2();
			LocalDate date = dto.getDate();
			
			if (columnDisplayName == null || countryName == null || date == null) {
				throw new IllegalArgumentException("Internal error - Column display name, country id and date cannot be null");
			}
			
			columnDisplayNames.add(columnDisplayName);
			
			// The post-increment skips the comparison for the first DTO, which has nothing before
			// it. For three DTOs, the second and third are each compared with the one before them.
			if (i++ > 0) {
				validateParametersRemainTheSame(prevCountryName, prevDate, countryName, date);
			}
			
			prevCountryName = countryName;
			prevDate = date;
		}
		
		Map<String, DataColumnDirectoryDTO> columns = this.columnCache.getColumns(columnDisplayNames);
		
		i = 0;
		List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();
		for (DataCountryColumnDTO<T> dto : dtos) {
			
			DataColumnDirectoryDTO column = columns.get(dto.getColumnDisplayName());
			if (column == null) {
				throw new IllegalArgumentException("Error specified column is not in column directory - " + dto.getColumnDisplayName());
			}
			
			String tableName = column.getDataTableName();
			if (i++ > 0) {
				// A different physical table anywhere in the list rejects the whole list.
				if (!prevTableName.equals(tableName)) {
					throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, countryId and date");
				}
			}
			prevTableName = tableName;
			
			// Each pair holds the physical column name and the DTO's country value, in list order.
			columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(column.getColumnName(), dto.getCountryValue()));
		}

		// The last DTO's table, country and date are used; validation has made them equal for
		// every DTO.
		params.put("tableName", prevTableName);
		params.put("isoCountryCode2", prevCountryName);
		params.put("date", prevDate);
		params.put("columnNameValuePairList", columnNameValuePairList);
		
		return params;
	}

	private void validateParametersRemainTheSame(String prevCountryName, LocalDate prevDate, String countryName, LocalDate date) {
		// The new values were checked for null by the caller, so equals is called on non-null
		// objects.
		if (countryName.equals(prevCountryName) && date.equals(prevDate)) {
			return;
		} else {
			throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, countryId and date");
		}
	}

	private Map<String, Object> buildParamsMap(String columnDisplayName) throws SQLException {
		DataCountryColumnDTO<Object> dto = new DataCountryColumnDTO<Object>();
		dto.setColumnDisplayName(columnDisplayName);
		return buildParamsMap(dto);
	}

	private Map<String, Object> buildParamsMap(String columnDisplayName, String countryName, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// Country and range dates are copied as given; only the column display name is resolved.
		DataColumnDirectoryDTO columnInfoDTO = getColumn(columnDisplayName);
		
		params.put("tableName", columnInfoDTO.getDataTableName());
		params.put("columnName", columnInfoDTO.getColumnName());
		params.put("isoCountryCode2",countryName);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return params;
	}

	/**
	 * The single-DTO form used for save, update, key-based find and delete, and for the
	 * null-for-date update.
	 */
	private Map<String, Object> buildParamsMap(DataCountryColumnDTO<?> dto) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		
		DataColumnDirectoryDTO columnInfoDTO = getColumn(dto.getColumnDisplayName());
		
		params.put("tableName", columnInfoDTO.getDataTableName());
		params.put("columnName", columnInfoDTO.getColumnName());
		params.put("isoCountryCode2", dto.getIsoCountryCode2());
		params.put("date", dto.getDate());
		params.put("countryValue", dto.getCountryValue());
		return params;
	}
	
	/**
	 * Used by parseResultRows only for non-null values; the display name comes from the directory
	 * entry rather than the row.
	 */
	private <T> DataCountryColumnDTO<?> createDataCountryColumnDTO(DataColumnDirectoryDTO dataColumnInfo, LocalDate date, String countryName, T value)  {
		DataCountryColumnDTO<T> dto = new DataCountryColumnDTO<T>();
		dto.setColumnDisplayName(dataColumnInfo.getColumnDisplayName());
		dto.setIsoCountryCode2(countryName);
		dto.setDate(date);
		dto.setValue(value);
		return dto;
	}

}
