/*
 * Reads, writes, deletes and copies composite asset data column values through named MyBatis
 * statements in the taskinstanceresultcompositeassetdatacolumn namespace, turning column and table
 * display names into physical names through the column directory and table cache held by the
 * abstract base. Read and delete methods build a parameter map from the task instance id, primary
 * symbol and date range, plus optional level filters. Multi-column reads turn each wide result row
 * into one DTO per non-null value column, grouped by column display name. Writes either check for
 * an existing row and then save or update, or go through the base class templates; the protected
 * overrides here supply validation, the column/value pair list and the single insert statement.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultCompositeAssetDataColumnDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultCompositeAssetDataColumnDTO;
import com.teltavo.dataaccess.key.TaskInstanceResultCompositeAssetDataColumnKey;
import com.teltavo.dataaccess.util.TaskInstanceResultAssetDAOUtil;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/*
 * A DAO implementation for handling Task Instance Result Composite Asset Data Column.
 */
public class TaskInstanceResultCompositeAssetDataColumnDAOImpl extends AbstractTaskInstanceResultDataColumnDAO<TaskInstanceResultCompositeAssetDataColumnDTO<?>> implements TaskInstanceResultCompositeAssetDataColumnDAO
{
	/**
	 * Parameter key set to true whenever a levels map is supplied, even an empty one, so the
	 * mapped statement can tell that level filtering was asked for; with null levels the key is
	 * absent.
	 */
	private static final String SEARCH_LEVELS                                                  = "searchLevels";

	private static final Logger LOG =
		Logger.getLogger(TaskInstanceResultCompositeAssetDataColumnDAOImpl.class);
		
	/**
	 * Only hands the collaborators to the base; client and tableCache are used below as inherited
	 * fields.
	 */
	@Inject
	public TaskInstanceResultCompositeAssetDataColumnDAOImpl(SqlMapClient client, DataColumnDirectoryDAO dataColumnDirDAO, IDataColumnDirectoryCache columnCache, IDataTableDirectoryCache tableCache)
	{
		super(client, dataColumnDirDAO, columnCache, tableCache);
	}

		
	@Override	
	public List<TaskInstanceResultCompositeAssetDataColumnDTO<?>> findColumnByKey(String assetDataColumnDisplayName, Integer taskInstanceId,
			LocalDate startDate, LocalDate endDate, String primarySymbol, Map<String, String> levels) throws SQLException 
	{
		// Resolves the display name to its physical table and column before querying; passing null
		// levels leaves out every level filter.
		Map<String, Object> params = buildParamsMap(assetDataColumnDisplayName, taskInstanceId, startDate, endDate, primarySymbol, levels);
		List<TaskInstanceResultCompositeAssetDataColumnDTO<?>> dtos = client.queryForList("taskinstanceresultcompositeassetdatacolumn.findColumnByKey", params);
				 
		// The requested display name is set on every returned DTO after the query, so each result
		// carries it whatever the mapped statement fills in.
		for (TaskInstanceResultCompositeAssetDataColumnDTO<?> dto : dtos) 
		{
			dto.setDataColumnDisplayName(assetDataColumnDisplayName);
		}
		return dtos;
	}
	
	/**
	 * Only the first result row is read, and each of its entries becomes one map key with its
	 * java.sql.Date converted to a Joda LocalDate; the key names are whatever the statement
	 * returns, and an empty result yields an empty, mutable map.
	 */
	@Override	
	public Map<String,LocalDate> findLatestAndEarliestDates(Integer taskInstanceId, List<String> tablesNames) throws SQLException 
	{
		Map<String, Object> params = Maps.newHashMap();
		params.put("taskInstanceId", taskInstanceId);
		params.put("tableNameList", tablesNames);
		List<Map<String, Date>> rowsMap = client.queryForList("taskinstanceresultcompositeassetdatacolumn.findLatestAndEarliestDates", params); 
		Map<String, LocalDate> latestAndEarliestDates = Maps.newHashMap();
		if (!rowsMap.isEmpty()) 
		{
			for (java.util.Map.Entry<String, Date> entry : rowsMap.get(0).entrySet()) 
			{
				latestAndEarliestDates.put(entry.getKey(), new LocalDate(entry.getValue()));
			}
			return latestAndEarliestDates;
		}
		else
		{
			return latestAndEarliestDates;
		}

	}
	
	@Override	
	public Map<String, List<TaskInstanceResultCompositeAssetDataColumnDTO<?>>> findMultipleColumnsByKey(String tableDisplayName, List<String> columnDisplayNameFilter, Integer taskInstanceId,
			LocalDate startDate, LocalDate endDate, String primarySymbol, Map<String, String> levels) throws SQLException 
	{
		// Narrows the directory columns to those of the given table that pass the display-name
		// filter; an empty result ends the call with an immutable empty map before any query runs.
		List<DataColumnDirectoryDTO> columns = filterColumnsByTable(columnDisplayNameFilter, tableDisplayName);
		
		if(columns!= null && columns.isEmpty()){
			return Collections.emptyMap();
		}
		// Keyed by physical column name, this map serves twice: its keys become the select list,
		// and parseResultRows uses it to map result keys back to display names.
		Map<String, DataColumnDirectoryDTO> columnsByColumnName = getColumnsByColumnsName(columns);
		
		Map<String, Object> params = getParameters(taskInstanceId, startDate, endDate, primarySymbol, columns, columnsByColumnName, levels);
		List<Map<String, Object>> rowsMap = client.queryForList("taskinstanceresultcompositeassetdatacolumn.findMultipleColumnsByKey", params);
		LOG.debug(new StringBuilder("rowsMap size = ").append(rowsMap.size()).toString());
		return parseResultRows(rowsMap, columnsByColumnName);
	}
	
	/**
	 * The table name comes from the first column alone, which holds because filterColumnsByTable
	 * has already narrowed the list to one table display name.
	 */
	private Map<String, Object> getParameters(Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String primarySymbol, List<DataColumnDirectoryDTO> columns,
			Map<String, DataColumnDirectoryDTO> columnsByColumnName, Map<String, String> levels)
	{
			
		Map<String, Object> params = Maps.newHashMapWithExpectedSize(6);
		final String dataTableName = columns.iterator().next().getDataTableName();
		
		params.put("tableName", dataTableName);
		// Copied into a new list so the statement gets a list parameter rather than a live key set
		// view.
		params.put("columnNameList",Lists.newArrayList(columnsByColumnName.keySet()));
		params = addCommonParams(taskInstanceId, startDate, endDate, primarySymbol, params);
		params = addLevelsParams(levels, params);
		
		return params;

	}
	
	/**
	 * Turns wide rows into DTOs grouped by column display name. Example: a row {task_inst_id=7,
	 * dt, primarysymbol=ABC, assettype, level1..level10, colA=1.5, colB=null} skips the key
	 * columns, adds one DTO with value 1.5 under colA's display name, and gives colB's display
	 * name an empty list. The lookup caches live only for this call.
	 */
	private Map<String, List<TaskInstanceResultCompositeAssetDataColumnDTO<?>>> parseResultRows(List<Map<String, Object>> rowsMap, Map<String, DataColumnDirectoryDTO> columnsByColumnName) throws SQLException
	{
		// deduplicate task instance ids, dates, primary symbols, 
		// asset types, and level values
		Map<Integer, Integer> taskInstCache = Maps.newHashMap();
		Map<java.sql.Date, LocalDate> dateCache = Maps.newHashMap();
		Map<String, String> assetTypeCache = Maps.newHashMap();
		Map<String, String> symbolCache = Maps.newHashMap();
		Map<String, String> levelsCache = Maps.newHashMap();

		Map<String, List<TaskInstanceResultCompositeAssetDataColumnDTO<?>>> resultMap = Maps.newHashMap();	
		for (Map<String, Object> rowMap : rowsMap) 
		{
			// dedupe taskInstanceId, date, primarySymbol, assetType
			Integer rowTaskInstanceId =
				TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "task_inst_id", taskInstCache, Integer.class);
			// Key columns are read by fixed lower-case names here, while the skip test below
			// matches primarySymbol and assetType without regard to case.
			LocalDate rowDate = TaskInstanceResultAssetDAOUtil.deduplicateDate(rowMap, "dt", dateCache);
			String rowPrimarySymbol = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "primarysymbol", symbolCache, String.class);
			String rowAssetType = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "assettype", assetTypeCache, String.class);
			
			// dedupe levels
			String level1 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level1", levelsCache, String.class);
			String level2 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level2", levelsCache, String.class);
			String level3 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level3", levelsCache, String.class);
			String level4 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level4", levelsCache, String.class);
			String level5 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level5", levelsCache, String.class);
			String level6 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level6", levelsCache, String.class);
			String level7 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level7", levelsCache, String.class);
			String level8 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level8", levelsCache, String.class);
			String level9 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level9", levelsCache, String.class);
			String level10 = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "level10", levelsCache, String.class);
			
			// Guarded so the string building happens only when debug logging is on.
			if(LOG.isDebugEnabled())
			{
				LOG.debug(new StringBuilder("new row - row map size = ").append(rowMap.size()).toString());
				LOG.debug(new StringBuilder("task instance id for row = ").append(rowTaskInstanceId).toString());
				LOG.debug(new StringBuilder("date for row = ").append(rowDate).toString());
				LOG.debug(new StringBuilder("primary symbol for row = ").append(rowPrimarySymbol).toString());
				LOG.debug(new StringBuilder("asset type for row = ").append(rowAssetType).toString());
				LOG.debug(new StringBuilder("levels for row = ").append(level1).append(", ").append(level2).
													append(", ").append(level3).append(", ").append(level4).
													append(", ").append(level5).append(", ").append(level6).
													append(", ").append(level7).append(", ").append(level8).
													append(", ").append(level9).append(", ").append(level10).toString());
			}

			for (Map.Entry<String, Object> rowItem : rowMap.entrySet()) 
			{
				String columnName = rowItem.getKey();
				
				Object value = rowItem.getValue();

				// Every key that is not a row key column or a level name must be a requested
				// column; dt, asset_id and task_inst_id are matched exactly, primarySymbol and
				// assetType ignoring case, and levels through the DTO's LEVELS collection.
				if ((!"dt".equals(columnName)) && (!"primarySymbol".equalsIgnoreCase(columnName))
						&& (!"asset_id".equals(columnName)) && (!"assetType".equalsIgnoreCase(columnName))
						&& (!"task_inst_id".equals(columnName))&&(!TaskInstanceResultCompositeAssetDataColumnDTO.LEVELS.contains(columnName))) 
				{

					if(LOG.isDebugEnabled()){
						LOG.debug(new StringBuilder("   rowItem columnName - ").append(columnName).toString());
						LOG.debug(new StringBuilder("   rowItem value - ").append(value).toString());						
					}
					
					// The lookup is case-sensitive, so a result column whose name differs from the
					// directory name in any way raises the exception below and aborts the whole
					// parse.
					DataColumnDirectoryDTO dataColumnInfo = columnsByColumnName.get(columnName);
					
					if(dataColumnInfo == null){
						throw new IllegalArgumentException(new StringBuilder("Column ").append(columnName).append(" not found!").toString());
					}
						
					// The list is created before the null-value check, so a requested column that
					// appears in any row gets a map entry even when all its values are null.
					List<TaskInstanceResultCompositeAssetDataColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
					if(dataColumnList == null)
					{
						dataColumnList = new ArrayList<TaskInstanceResultCompositeAssetDataColumnDTO<?>>();
						resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
					}
					
					if (value == null) 
					{
						continue;
					}
					// A fresh levels map per value, so no two keys share one map.
					Map<String, String> levelsMap = Maps.newHashMap();
					levelsMap.put("level1", level1);
					levelsMap.put("level2", level2);
					levelsMap.put("level3", level3);
					levelsMap.put("level4", level4);
					levelsMap.put("level5", level5);
					levelsMap.put("level6", level6);
					levelsMap.put("level7", level7);
					levelsMap.put("level8", level8);
					levelsMap.put("level9", level9);
					levelsMap.put("level10", level10);
					
					TaskInstanceResultCompositeAssetDataColumnKey tirCompositeAssetKey = 
						new TaskInstanceResultCompositeAssetDataColumnKey(rowTaskInstanceId, rowDate, 
																								rowPrimarySymbol, dataColumnInfo.getColumnDisplayName(), levelsMap);
					dataColumnList.add(createTaskInstanceResultCompositeAssetDataColumnDTO(tirCompositeAssetKey, 
						rowAssetType,																									
																									value));
				}
			}
			
		}
		
		return resultMap;
	}

	/**
	 * A DTO with a null value produces null params and nothing is written, only logged. Otherwise
	 * an exact-key lookup (start and end both set to the DTO's date) picks the save or update
	 * statement. The check and the write are separate statements, so another writer can insert the
	 * same key in between; the Save annotation here names RETRY for unique-key failures.
	 */
	@Override	
	@Save(onUniqueException = Save.Action.RETRY)		
	public void saveOrUpdate(TaskInstanceResultCompositeAssetDataColumnDTO<?> dto) throws SQLException
	{
		LOG.debug("saveOrUpdate");

		Map<String, Object> params = buildParamsMap(dto);
		
		if (params != null)
		{
			List<?> postEventList = findColumnByKey(dto.getDataColumnDisplayName(), dto.getTaskInstanceId(), dto.getDate(), dto.getDate(), dto.getPrimarySymbol(), dto.getLevelNamesAsMap());

			if (postEventList.isEmpty())
			{
				LOG.debug("record does not exist - save");
				client.insert("taskinstanceresultcompositeassetdatacolumn.save", params);
			}
			else
			{
				LOG.debug("record does exist - update");
				// The update statement is issued through client.insert; only the statement id
				// separates it from the save.
				client.insert("taskinstanceresultcompositeassetdatacolumn.update", params);
			}
		}
		else
		{
			LOG.debug("val is null.");
		}
	}
	
	@Override
	@Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
	public void insertMultipleColumnsBatch(Collection<List<TaskInstanceResultCompositeAssetDataColumnDTO<?>>> listCollection) throws SQLException 
	{
		// Goes straight to the base batch template; the Save annotation names
		// THROW_EXCEPTION_NORMALLY here, unlike the RETRY used by the single-list and single-DTO
		// writes.
		super.insertMultipleColumnsInBatchTemplate(listCollection);
	}
	
	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public void insertMultipleColumns(List<TaskInstanceResultCompositeAssetDataColumnDTO<?>> dtos) throws SQLException 
	{
		LOG.debug("saveMultipleColumns");
		// Returns before the base template is called, so an empty list issues no statements.
		if(dtos.isEmpty())
		{
			return;
		}
		
		super.insertMultipleColumnsTemplate(dtos);
	}

	/**
	 * Checks only the four key fields; levels, asset type and the value itself may be null.
	 */
	@Override
	protected void validateDTOValuesNotNull(TaskInstanceResultCompositeAssetDataColumnDTO<?> dto)
	{
		String columnDisplayName = dto.getDataColumnDisplayName();
		String primarySymbol = dto.getPrimarySymbol();
		Integer taskInstanceId = dto.getTaskInstanceId();
		LocalDate date = dto.getDate();
		
		if (columnDisplayName == null || taskInstanceId == null || date == null || primarySymbol == null)
		{
			throw new IllegalArgumentException("Internal error - Column display name, task instance id, date and primarySymbol cannot be null");
		}
	}

	/**
	 * Resolves the physical table through the table cache; null levels means rows at every level
	 * in the range are deleted. Returns the count from client.delete.
	 */
	@Override	
	public int delete(String tableDisplayName, Integer taskInstanceId,
			LocalDate startDate, LocalDate endDate, String primarySymbol, Map<String, String> levels) throws SQLException 
	{
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("tableName", tableCache.getTableName(tableDisplayName));	
		params = addCommonParams(taskInstanceId, startDate, endDate, primarySymbol, params);
		params = addLevelsParams(levels, params);
		return client.delete("taskinstanceresultcompositeassetdatacolumn.delete", params);
	}

	/**
	 * Blank table display name, or a null or empty symbol collection, fails with
	 * IllegalArgumentException before any lookup. No level filter is passed, so matching rows at
	 * every level are removed.
	 */
	@Override	
	public int deleteForSymbols(String tableDisplayName, Integer taskInstanceId, LocalDate startDate, 
			LocalDate endDate, Collection<String> primarySymbolList) throws SQLException 
	{
		Preconditions.checkArgument(StringUtils.isNotBlank(tableDisplayName), 
					"You must provide table display name");
		Preconditions.checkArgument(primarySymbolList != null, "Symbols cannot be null");
		Preconditions.checkArgument(!primarySymbolList.isEmpty(), "Symbols cannot be empty");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tableName", tableCache.getTableName(tableDisplayName));
		params.put("startDate", startDate);		
		params.put("endDate", endDate);
		params.put("primarySymbolList", primarySymbolList);		
		params.put("taskInstanceId", taskInstanceId);

		return client.delete("taskinstanceresultcompositeassetdatacolumn.deleteForSymbols", params);
	}
	
	/**
	 * Shared by findColumnByKey and so by saveOrUpdate's existence check; getColumn resolves the
	 * display name through the inherited directory lookup.
	 */
	private Map<String, Object> buildParamsMap(String assetDataColumnDisplayName,
																						Integer taskInstanceId,
																						LocalDate startDate,
																						LocalDate endDate,
																						String primarySymbol,
																						Map<String, String> levels) throws SQLException
	{
		Map<String, Object> params = new HashMap<String, Object>();

		DataColumnDirectoryDTO columnInfoDTO = getColumn(assetDataColumnDisplayName);
		
		params.put("tableName", columnInfoDTO.getDataTableName());
		params.put("columnName", columnInfoDTO.getColumnName());
		params = addCommonParams(taskInstanceId, startDate, endDate, primarySymbol, params);
		params = addLevelsParams(levels, params);
		return params;
	}

	/**
	 * Copies every entry under its own key, so callers must use the parameter names the mapped
	 * statements expect, such as level3.
	 */
	private Map<String, Object> addLevelsParams(Map<String, String> levels,
			Map<String, Object> params) 
	{
		if(levels != null)
		{
			params.put(SEARCH_LEVELS, true);
			for(String key: levels.keySet())
			{
				params.put(key, levels.get(key));
			}
			return params;
		}
		else
		{
			return params;
		}
	}

	/**
	 * Mutates and returns the same map, so the reassignments at the call sites keep the same
	 * instance.
	 */
	private Map<String, Object> addCommonParams(Integer taskInstanceId,
			LocalDate startDate, LocalDate endDate, String primarySymbol,
			Map<String, Object> params) 
	{
		params.put("taskInstanceId", taskInstanceId);
		params.put("primarySymbol", primarySymbol);	
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return params;
	}	

	/**
	 * Unlike the query map this one uses a single date key and a val key. The column is resolved
	 * before the value check, and a null return tells saveOrUpdate to skip the write.
	 */
	private Map<String, Object> buildParamsMap(TaskInstanceResultCompositeAssetDataColumnDTO<?> dto) throws SQLException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		DataColumnDirectoryDTO columnInfoDTO = getColumn(dto.getDataColumnDisplayName());

		if (dto.getValue() != null)
		{
			// Level entries go in first, so the fixed keys put after them take precedence.
			params = addLevelsParams(dto.getLevelNamesAsMap(), params);
			params.put("tableName", columnInfoDTO.getDataTableName());
			params.put("columnName", columnInfoDTO.getColumnName());
			params.put("taskInstanceId", dto.getTaskInstanceId());
			params.put("primarySymbol", dto.getPrimarySymbol());
			params.put("date", dto.getDate());
			params.put("val", dto.getValue());						
			return params;
		}
		
		return null;
	}

	/**
	 * Null-value DTOs are skipped and do not count. The first non-null DTO sets the baseline, and
	 * each later one is compared with the one before it. Example: with pairs A, B (null value), C,
	 * B is skipped and C is checked against A. The pairs hold physical column names, not display
	 * names.
	 */
	@Override
	protected List<ColumnDisplayNameValuePairDTO> buildColumnNameAndValuePairList(
			List<Pair<TaskInstanceResultCompositeAssetDataColumnDTO<?>, DataColumnDirectoryDTO>> dtoPairs) throws SQLException
	{
		// Placeholder key; it is never compared, because validation starts only after the first
		// non-null DTO has replaced it.
		TaskInstanceResultCompositeAssetDataColumnKey prevKey = new TaskInstanceResultCompositeAssetDataColumnKey(null, null, null, null, null);
		String prevTableName = null;
		int i = 0;
		List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();
		
		for(Pair<TaskInstanceResultCompositeAssetDataColumnDTO<?>, DataColumnDirectoryDTO> pair : dtoPairs)
		{
			TaskInstanceResultCompositeAssetDataColumnDTO<?> tirDTO = pair.getLeft();
			DataColumnDirectoryDTO dcdDTO = pair.getRight();
			
			if(tirDTO.getValue() != null)
			{
				// Post-increment: the first counted DTO sees 0 and skips validation; every later
				// one sees a value above 0 and is checked.
				if(i++ > 0)
				{
					validateParametersRemainTheSame(prevTableName, prevKey,	tirDTO, dcdDTO);
				}
				
				prevKey = tirDTO.toKey();
				prevTableName = dcdDTO.getDataTableName();
				
				columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(dcdDTO.getColumnName(), tirDTO.getValue()));
			}
		}
		
		return columnNameValuePairList;
	}

	/**
	 * Comparing each DTO with its predecessor is enough to make all of them equal, since equality
	 * carries through the chain.
	 */
	private void validateParametersRemainTheSame(String prevTableName,
			TaskInstanceResultCompositeAssetDataColumnKey prevKey,
			TaskInstanceResultCompositeAssetDataColumnDTO<?> dto,
			DataColumnDirectoryDTO column) 
	{
		// table name, primary symbol, task instance id, date and levels must match the previous dto
		if(!prevTableName.equals(column.getDataTableName())			
			|| !prevKey.getPrimarySymbol().equals(dto.getPrimarySymbol())
			|| !prevKey.getTaskInstanceId().equals(dto.getTaskInstanceId())
			|| !prevKey.getDate().equals(dto.getDate()) 
			|| !(prevKey.getLevelNamesAsMap().equals(dto.getLevelNamesAsMap())))
		{
			throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, " +
																				"primarySymbol, taskInstanceId, date and levels");
		}
	}

	/**
	 * Copies the key fields onto a new DTO with type parameter Object, and adds the asset type and
	 * value, which the key does not hold.
	 */
	private TaskInstanceResultCompositeAssetDataColumnDTO<?> createTaskInstanceResultCompositeAssetDataColumnDTO(
			TaskInstanceResultCompositeAssetDataColumnKey taskInstanceResultCompositeAssetDataColumnKey, 
			String assetType,																										
			Object value) throws SQLException
	{
		TaskInstanceResultCompositeAssetDataColumnDTO<Object> dto = 
			new TaskInstanceResultCompositeAssetDataColumnDTO<Object>();

		dto.setDataColumnDisplayName(taskInstanceResultCompositeAssetDataColumnKey.getAssetDataColumnDisplayName());
		dto.setTaskInstanceId(taskInstanceResultCompositeAssetDataColumnKey.getTaskInstanceId());
		dto.setPrimarySymbol(taskInstanceResultCompositeAssetDataColumnKey.getPrimarySymbol());
		dto.setAssetType(assetType);
		dto.setDate(taskInstanceResultCompositeAssetDataColumnKey.getDate());
		dto.setValue(value);
		dto.setLevel1(taskInstanceResultCompositeAssetDataColumnKey.getLevel1());
		dto.setLevel2(taskInstanceResultCompositeAssetDataColumnKey.getLevel2());
		dto.setLevel3(taskInstanceResultCompositeAssetDataColumnKey.getLevel3());
		dto.setLevel4(taskInstanceResultCompositeAssetDataColumnKey.getLevel4());
		dto.setLevel5(taskInstanceResultCompositeAssetDataColumnKey.getLevel5());
		dto.setLevel6(taskInstanceResultCompositeAssetDataColumnKey.getLevel6());
		dto.setLevel7(taskInstanceResultCompositeAssetDataColumnKey.getLevel7());
		dto.setLevel8(taskInstanceResultCompositeAssetDataColumnKey.getLevel8());
		dto.setLevel9(taskInstanceResultCompositeAssetDataColumnKey.getLevel9());
		dto.setLevel10(taskInstanceResultCompositeAssetDataColumnKey.getLevel10());
		
		return dto;
	}	
	
	/**
	 * Sends the full column/value pair list with the physical key fields and all ten levels given
	 * one by one; searchLevels is not set on this path.
	 */
	@Override
	protected void doInsert(TaskInstanceResultCompositeAssetDataColumnDTO<?> dto, DataColumnDirectoryDTO dcdDTO, List<ColumnDisplayNameValuePairDTO> columnNameValuePairList) throws SQLException
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("tableName", dcdDTO.getDataTableName());
		params.put("columnName", dcdDTO.getColumnName());
		params.put("taskInstanceId", dto.getTaskInstanceId());
		params.put("primarySymbol", dto.getPrimarySymbol());
		params.put("date", dto.getDate());
		params.put("columnNameValuePairList", columnNameValuePairList);
		params.put("level1", dto.getLevel1());
		params.put("level2", dto.getLevel2());
		params.put("level3", dto.getLevel3());
		params.put("level4", dto.getLevel4());
		params.put("level5", dto.getLevel5());
		params.put("level6", dto.getLevel6());
		params.put("level7", dto.getLevel7());
		params.put("level8", dto.getLevel8());
		params.put("level9", dto.getLevel9());
		params.put("level10", dto.getLevel10());
		
		client.insert("taskinstanceresultcompositeassetdatacolumn.save", params);
	}

	/****************************************************************************
	 * STUFF BELOW HERE IS FOR COPY ONLY!!
	 ****************************************************************************/

	@Override
	public int copy(String tableDisplayName, Integer fromTaskInstanceId, LocalDate startDate, LocalDate endDate, Integer toTaskInstanceId) throws SQLException 
	{
		// Delegates unchanged to the base copy; the composite-specific SQL is the copyRows
		// statement used by copyInsert.
		return super.copy(tableDisplayName, fromTaskInstanceId, startDate, endDate, toTaskInstanceId);
	}

	@Override
	public int copyInsert(Map<String, Object> params) throws SQLException 
	{
		// The insert result is cast to Integer and returned as this method's count.
		return (Integer)client.insert("taskinstanceresultcompositeassetdatacolumn.copyRows", params);
	}
}
