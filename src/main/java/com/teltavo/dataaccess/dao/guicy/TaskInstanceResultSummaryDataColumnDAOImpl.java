package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultSummaryDataColumnDAO;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultSummaryDataColumnDTO;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Defines methods for creating, saving, modifying and deleting SummaryDataColumn objects
 * from the database.
 */
public class TaskInstanceResultSummaryDataColumnDAOImpl extends AbstractDataColumnDAO implements TaskInstanceResultSummaryDataColumnDAO
{
	/**
	 * Chunk size handed to SQLBatchStrategy in saveOrReplaceMultipleColumnsBatch.
	 */
	private static final int BATCH_CHUNK_SIZE = 1000;
	
    private static final Logger LOG = Logger.getLogger(TaskInstanceResultSummaryDataColumnDAOImpl.class);
    
	/**
	 * Creates the DAO object.
	 * 
	 * @param sqlMapClientProvider ORM Client provider
	 * @param dataColumnDirDAO DataColumnDirectory DAO
	 * @param dataTableDirDAO DataTableDirectory DAO
	 */
	@Inject
	public TaskInstanceResultSummaryDataColumnDAOImpl(SqlMapClientProvider sqlMapClientProvider, 
			DataColumnDirectoryDAO dataColumnDirDAO,
			DataTableDirectoryDAO dataTableDirDAO)
	{
		super(sqlMapClientProvider, dataColumnDirDAO, dataTableDirDAO);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TaskInstanceResultSummaryDataColumnDTO<?>> findColumnByKey(
			String summaryDataColumnDisplayName, Integer taskInstanceId, 
			LocalDate startDate, LocalDate endDate) throws SQLException
	{
		Map<String, Object> params = buildParamsMap(summaryDataColumnDisplayName, taskInstanceId, startDate, endDate);
		// The display name is resolved to its table and column name by buildParamsMap before the
		// query runs.
		List<TaskInstanceResultSummaryDataColumnDTO<?>> dtos = queryForListIfTableExists("taskinstanceresultsummarydatacolumn.findColumnByKey", params);
		// Every returned DTO is stamped with the requested display name, so callers can match
		// results back to the column they asked for.
		for(TaskInstanceResultSummaryDataColumnDTO<?> dto : dtos)
		{
			dto.setSummaryDataColumnDisplayName(summaryDataColumnDisplayName);
		}
		return dtos;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> findMultipleColumnsByKey(
			String tableDisplayName, List<String> columnDisplayNameFilter, 
			Integer taskInstanceId, LocalDate startDate, LocalDate endDate) throws SQLException
	{
		// A row limit of -1 means no limit; see the statement choice below.
		return findMultipleColumnsByKey(tableDisplayName, columnDisplayNameFilter, 
				taskInstanceId, startDate, endDate, ALL_ROWS);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> findMultipleColumnsByKey(
			String tableDisplayName, List<String> columnDisplayNameFilter, 
			Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
			int rowLimit) throws SQLException
	{
		Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> resultMap = new HashMap<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>>();
		// Convert table name from display name to table name
		String tableName = getTableName(tableDisplayName);
		// Get the set of column names from the set of column display names
		List<String> columnNames = filterColumnNamesByTable(columnDisplayNameFilter, tableDisplayName);
		// Only an empty list skips the query and returns an empty map; a null list is still passed
		// to the query as columnNameList.
		if(columnNames == null || !columnNames.isEmpty())
		{
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put("tableName", tableName);
			params.put("startDate", startDate);
			params.put("endDate", endDate);
			params.put("columnNameList", columnNames);
			params.put("taskInstanceId", taskInstanceId);
			params.put("limitValue", rowLimit);		
			
			List<Map<String, Object>> rowsMap;
			// -1 is the only value that selects the unlimited statement; any other value,
			// including 0, uses the row-limit statement.
			if (rowLimit == ALL_ROWS) {
				rowsMap = queryForListIfTableExists("taskinstanceresultsummarydatacolumn.findMultipleColumnsByKey", params);
				LOG.debug("rowsMap size = " + rowsMap.size());
			} else {
				rowsMap = queryForListIfTableExists("taskinstanceresultsummarydatacolumn.findMultipleColumnsByKeyWithRowLimit", params);
				LOG.debug("rowsMap size = " + rowsMap.size());				
			}
			
			// Each database row holds multiple columns; a single DTO is created for each column, then added to the result.
			for(Map<String, Object> rowMap : rowsMap)
			{
			    // Find the task instance id and date, which are the same for all the columns of the current row
				LOG.debug("new row - row map size = " + rowMap.size());
				// Every row is expected to carry task_inst_id and dt; dt is read as a
				// java.sql.Date and converted to a Joda LocalDate.
				Integer rowTaskInstanceId = (Integer)rowMap.get("task_inst_id");
				LOG.debug("task instance id for row = " + rowTaskInstanceId);
			    LocalDate rowDate = LocalDate.fromDateFields((Date)rowMap.get("dt"));
				LOG.debug("date for row = " + rowDate);
				// Create a DTO for each column in the row
				for(Map.Entry<String, Object> rowItem : rowMap.entrySet())
				{
					String columnName = rowItem.getKey();
				    Object value = rowItem.getValue();

				    // The key columns are shared by the whole row, so they are skipped here and
				    // only value columns become DTOs.
				    if ((!"dt".equals(columnName)) && (!"task_inst_id".equals(columnName)))
				    {
				        LOG.debug("   rowItem columnName - " + columnName);
				        LOG.debug("   rowItem value - " + value);
						// Convert the column name to a column display name and add the DTO to the result
						DataColumnDirectoryDTO dataColumnInfo = columnInfoMap.get(columnName);
						// Column metadata is cached in columnInfoMap on first lookup, so later
						// rows and later calls skip the directory query.
						if(dataColumnInfo  == null)
						{
							dataColumnInfo = dataColumnDirDAO.findByColumnName(columnName);
							columnInfoMap.put(columnName, dataColumnInfo);
						}
						List<TaskInstanceResultSummaryDataColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
						// The list is created before the null check, so a column whose values are
						// all null still appears in the result with an empty list.
						if(dataColumnList == null)
						{
							dataColumnList = new ArrayList<TaskInstanceResultSummaryDataColumnDTO<?>>();
							resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
						}
						// Null cells produce no DTO.
						if(value != null)
						{
							dataColumnList.add(createTaskInstanceResultSummaryDataColumnDTO(dataColumnInfo, rowDate, rowTaskInstanceId, value));
						}
					} 
				}
			}
		}
		else
		{
			// An empty map is returned rather than null when no requested column belongs to the
			// table.
			resultMap = Maps.newHashMap();
		}
		return resultMap;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveOrUpdate(TaskInstanceResultSummaryDataColumnDTO<?> dto) throws SQLException
	{
	    LOG.debug("saveOrUpdate");
		Map<String, Object> params = buildParamsMap(dto);
		// A null map means the DTO value is null; nothing is written in that case.
		if(params != null)
		{
			// With start and end both set to the DTO date, the lookup matches only the row for
			// this task instance and date.
			if(findColumnByKey(dto.getSummaryDataColumnDisplayName(), dto.getTaskInstanceId(), dto.getDate(), dto.getDate()).isEmpty())
			{
			    LOG.debug("record does not exist - save");
				clientProvider.get().insert("taskinstanceresultsummarydatacolumn.save", params);
			}
			else
			{
			    LOG.debug("record does exist - update");
				clientProvider.get().insert("taskinstanceresultsummarydatacolumn.update", params);
			}
		}
		else
		{
			LOG.debug("val is null.");
		}
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
	public void saveOrReplaceMultipleColumnsBatch(Collection<List<TaskInstanceResultSummaryDataColumnDTO<?>>> dtos) throws SQLException
    {
        LOG.debug("saveMultipleColumnsCollection");
		// Each inner list is wrapped in beforeSave and afterSave, and afterAll runs once after the
		// loop; keep the calls in this order.
		SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, clientProvider.get(), getClass().getName());
		
		for (List<TaskInstanceResultSummaryDataColumnDTO<?>> dtoList : dtos)
		{
			batcher.beforeSave();
	        saveOrReplaceMultipleColumns(dtoList);
	        batcher.afterSave();
		}
		
		batcher.afterAll();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveOrReplaceMultipleColumns(List<TaskInstanceResultSummaryDataColumnDTO<?>> dtos) throws SQLException
	{
	    LOG.debug("saveMultipleColumns");
		// An empty list is a no-op.
		if(dtos.isEmpty())
		{
			return;
		}
		else
		{	
		    // Grouping validates every DTO before any table is written. A DTO with a null display
		    // name, task instance id or date therefore aborts the call before any delete or
		    // insert.
		    ListMultimap<String, TaskInstanceResultSummaryDataColumnDTO<?>> columnsPerTable = groupColumnsPerTable(dtos);
		    for(String tableName : columnsPerTable.keySet())
		    {
			    List<TaskInstanceResultSummaryDataColumnDTO<?>> dtosPerTable = columnsPerTable.get(tableName);
			    // Each table gets its own delete and insert, keyed by that table's DTOs.
			    saveOrReplaceMultipleColumnsSingleTable(dtosPerTable);
		    }
		}	
	}
	
	/**
	 * Saves a list of columns grouped together in the same table.
	 * 
	 * @param dtos
	 * @throws SQLException
	 */
	private void saveOrReplaceMultipleColumnsSingleTable(List<TaskInstanceResultSummaryDataColumnDTO<?>> dtos) throws SQLException
	{
		Map<String, Object> params = buildParamsMap(dtos);
		// A null map means every value in this group was null, so neither the delete nor the
		// insert runs and the stored row is left as it is.
		if(params != null)
		{
		    // The first DTO supplies the key. buildParamsMap has already thrown if the DTOs with
		    // non-null values disagree on table, task instance or date.
		    TaskInstanceResultSummaryDataColumnDTO<?> dto = dtos.get(0);
		    // The row for this task instance and date is deleted before the insert, so the save
		    // replaces the stored row rather than merging into it.
		    delete(getTableDisplayName(dto), dto.getTaskInstanceId(), 
		            dto.getDate(), dto.getDate());
			clientProvider.get().insert("taskinstanceresultsummarydatacolumn.save", params);
		}		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int delete(String tableDisplayName, Integer taskInstanceId, 
			LocalDate startDate, LocalDate endDate) throws SQLException
	{
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("tableName", getTableName(tableDisplayName));
		params.put("taskInstanceId", taskInstanceId);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// Returns the number of rows the delete statement removed.
		return clientProvider.get().delete("taskinstanceresultsummarydatacolumn.delete", params);
	}
	
	/**
	 * Gets the table display name for a specific DTO. The table display name
	 * is found through its column display name.
	 * 
	 * @param dto DTO
	 * @return table's display name
	 * @throws SQLException
	 */
	private String getTableDisplayName(TaskInstanceResultSummaryDataColumnDTO<?> dto) throws SQLException
	{
	    DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getSummaryDataColumnDisplayName());
		return columnInfoDTO.getDataTableDisplayName();
	}
	
	/**
	 * Builds the parameter map to be used when querying the database. The
	 * parameters are necessary to find the column's value in the proper table, 
	 * at the proper row (determined by the keys), and at the proper column
	 * (represented by the column's display name).
	 * 
	 * @param summaryDataColumnDisplayName column's display name
	 * @param taskInstanceId task instance id
	 * @param startDate start of the date range
	 * @param endDate end of the date range
	 * @return parameter map that contains the table name, column name, key and date range
	 * @throws SQLException
	 */
	private Map<String, Object> buildParamsMap(String summaryDataColumnDisplayName,
	        Integer taskInstanceId,
			LocalDate startDate, LocalDate endDate) throws SQLException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(summaryDataColumnDisplayName);
		params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
		params.put("columnName", columnInfoDTO.getColumnName());
		params.put("taskInstanceId", taskInstanceId);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return params;
	}
	
	/**
	 * Builds the parameter map to be used when querying the database. The
	 * parameters are necessary to find the column's value in the proper table, 
	 * at the proper row (determined by the keys), and at the proper column
	 * (represented by the column's display name).
	 * 
	 * @param dto DTO
	 * @return parameter map that contains the column's name, key and value. Null if the
	 *         column's value is null
	 * @throws SQLException
	 */
	private Map<String, Object> buildParamsMap(TaskInstanceResultSummaryDataColumnDTO<?> dto) throws SQLException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		
		// A null value yields a null map instead of params, and callers use that to skip the
		// write.
		if(dto.getValue() != null)
		{
			DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getSummaryDataColumnDisplayName());			
			params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
			params.put("columnName", columnInfoDTO.getColumnName());
			params.put("taskInstanceId", dto.getTaskInstanceId());
			params.put("date", dto.getDate());
			params.put("val", dto.getValue());
		}
		else
		{
			return null;
		}
			
		return params;
	}
	
	/**
	 * Builds the parameter map to be used when querying the database. The
	 * parameters are necessary to find the column's value in the proper table, 
	 * at the proper row (determined by the keys), and at the proper column
	 * (represented by the column's display name).
	 * 
	 * @param dtos list of DTO objects
	 * @return parameter map that contains a list of column's name, key and value. 
	 *         The column's DTO are only added to the list if their values are not null.
	 *         Null if all the columns' values are null
	 * @throws SQLException
	 */
	private Map<String, Object> buildParamsMap(List<TaskInstanceResultSummaryDataColumnDTO<?>> dtos) throws SQLException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		
		String prevTableName = null;
		Integer prevTaskInstanceId = null; 
		LocalDate prevDate = null;
		List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();
        
		int i=0;
		for(TaskInstanceResultSummaryDataColumnDTO<?> dto : dtos)
		{
			if(dto.getValue() != null)	
			{
			    validateDTOValuesNotNull(dto);
			        
			    DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getSummaryDataColumnDisplayName());
			    String tableName = getTableName(columnInfoDTO.getDataTableDisplayName()); 	
			    
				// i counts only DTOs with a non-null value. The first one sets the reference key
				// and every later one must match it. Null-valued DTOs are neither compared nor
				// written. For example, given three DTOs with the second value null, i ends at 2
				// and the list holds two pairs.
				if (i > 0 && (!prevTableName.equals(tableName) ||
				        !prevTaskInstanceId.equals(dto.getTaskInstanceId()) || 
						!prevDate.equals(dto.getDate())))
				{
					throw new IllegalArgumentException(
					        "Internal error - All dtos should have the same tableName, taskInstanceId and date");
				}
				prevTableName = tableName;
				prevTaskInstanceId = dto.getTaskInstanceId();
				prevDate = dto.getDate();
				columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(columnInfoDTO.getColumnName(), dto.getValue()));
				i++;
			}
		}
		
		params.put("tableName", prevTableName);
		params.put("taskInstanceId", prevTaskInstanceId);
		params.put("date", prevDate);
		params.put("columnNameValuePairList", columnNameValuePairList);
	
		// Returns null when every value was null, so the caller skips both the delete and the
		// insert.
		return columnNameValuePairList.isEmpty() ? null : params;
	}	
	
	/**
	 * Creates the DTO that represents the column's value.
	 * 
	 * @param dataColumnInfo data column's information object
	 * @param date row's date
	 * @param taskInstanceId row's key
	 * @param value column's value
	 * @return DTO
	 * @throws SQLException
	 */
	private TaskInstanceResultSummaryDataColumnDTO<?> createTaskInstanceResultSummaryDataColumnDTO(
			DataColumnDirectoryDTO dataColumnInfo, LocalDate date, 
			Integer taskInstanceId, Object value) throws SQLException
	{
		TaskInstanceResultSummaryDataColumnDTO<Object> dto = new TaskInstanceResultSummaryDataColumnDTO<Object>();
		dto.setSummaryDataColumnDisplayName(dataColumnInfo.getColumnDisplayName());
		dto.setTaskInstanceId(taskInstanceId);
		dto.setDate(date);
		dto.setValue(value);
		return dto;
	}
	
	/**
	 * Groups the list of DTOs by table. A MultiMap is built that has the table names as keys, and the
	 * columns in that table as a list.
	 * 
	 * @param dtos list of DTOs to be grouped
	 * @return MultiMap with the table names as keys and the list of columns that belong to those tables as values
	 * @throws SQLException
	 */
	private ListMultimap<String, TaskInstanceResultSummaryDataColumnDTO<?>> groupColumnsPerTable(
	        List<TaskInstanceResultSummaryDataColumnDTO<?>> dtos) throws SQLException
	{
	    ListMultimap<String, TaskInstanceResultSummaryDataColumnDTO<?>> columnsPerTable
	        = ArrayListMultimap.create();
	    
	    for(TaskInstanceResultSummaryDataColumnDTO<?> dto : dtos)
        {
	        validateDTOValuesNotNull(dto);
            
            String tableName = getTableName(dto);
            columnsPerTable.put(tableName, dto);
        }
	    
	    return columnsPerTable;
	}
	
	/**
	 * Checks that all values needed for inserting a column into the database are not null.
	 * This method is called before creating the database query, so that an IllegalArgumentException
	 * exception is thrown if values are null.
	 * 
	 * @param dto DTO
	 */
	private void validateDTOValuesNotNull(TaskInstanceResultSummaryDataColumnDTO<?> dto)
	{
	    String columnDisplayName = dto.getSummaryDataColumnDisplayName();
        Integer taskInstanceId = dto.getTaskInstanceId();
        LocalDate date = dto.getDate();
        
        // The check throws an unchecked IllegalArgumentException rather than SQLException, so it
        // is not covered by the methods' throws clauses.
        if(columnDisplayName == null || taskInstanceId == null || date == null)
        {
            throw new IllegalArgumentException("Internal error - Column display name, task instance id and date cannot be null");
        }
	}
	
	/**
	 * Gets the table name from the column's data.
	 * 
	 * @param dto DTO
	 * @return table name
	 * @throws SQLException
	 */
	private String getTableName(TaskInstanceResultSummaryDataColumnDTO<?> dto) throws SQLException
    {
        DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getSummaryDataColumnDisplayName());            
        return getTableName(columnInfoDTO.getDataTableDisplayName());       
    }

    
}
