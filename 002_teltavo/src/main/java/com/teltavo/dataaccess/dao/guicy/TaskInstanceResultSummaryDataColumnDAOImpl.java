/*
 * Reads and writes single column values in a dynamic summary table, where each row is keyed by
 * task instance id and date and holds one physical column per data column. Callers pass column or
 * table display names, and the code resolves them to physical table and column names through the
 * column directory helpers and caches of AbstractTaskInstanceResultDataColumnDAO. It then runs
 * taskinstanceresultsummarydatacolumn statements through the shared SqlMapClient. Multi-column
 * reads turn each wide row into per-column DTO lists keyed by display name. Writes are either a
 * single-value check-then-insert-or-update, or go through the parent's insert templates, which
 * this class supplies with the validateDTOValuesNotNull, buildColumnNameAndValuePairList and
 * doInsert overrides.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultSummaryDataColumnDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultSummaryDataColumnDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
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

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Accesses the dynamic table Task Instance Result Summary Data Column.
 *
 */
public class TaskInstanceResultSummaryDataColumnDAOImpl extends AbstractTaskInstanceResultDataColumnDAO<TaskInstanceResultSummaryDataColumnDTO<?>>
implements TaskInstanceResultSummaryDataColumnDAO
{
  private static final Logger LOG = Logger.getLogger(TaskInstanceResultSummaryDataColumnDAOImpl.class);

  /**
   * Guice supplies the client, the directory DAO and both caches, and all of them are handed
   * unchanged to the parent class.
   */
  @Inject
  public TaskInstanceResultSummaryDataColumnDAOImpl(
    SqlMapClient client,
    DataColumnDirectoryDAO dataColumnDirDAO,
    IDataColumnDirectoryCache columnCache,
    IDataTableDirectoryCache tableCache)
  {
    super(client, dataColumnDirDAO, columnCache, tableCache);
  }

  /**
   * Looks up the {@link TaskInstanceResultSummaryDataColumnDAO#findColumnByKey}.
   */
  @Override
  public List<TaskInstanceResultSummaryDataColumnDTO<?>> findColumnByKey(
      String summaryDataColumnDisplayName,
      Integer taskInstanceId,
      LocalDate startDate, LocalDate endDate) throws SQLException
  {
    // getColumn resolves the display name to its physical table and column, and that one column is
    // the only one queried here.
    Map<String, Object> params = buildParamsMap(summaryDataColumnDisplayName, taskInstanceId, startDate, endDate);
    List<TaskInstanceResultSummaryDataColumnDTO<?>> dtos = queryForListIfTableExists("taskinstanceresultsummarydatacolumn.findColumnByKey", params);

    // Set the data column display name on each result manually.
    for(TaskInstanceResultSummaryDataColumnDTO<?> dto : dtos){
      // The query is built from the physical column name alone, so each returned DTO is labelled
      // with the caller's display name before it is handed back.
      dto.setDataColumnDisplayName(summaryDataColumnDisplayName);
    }
    return dtos;
  }

  /**
   * Looks up the {@link TaskInstanceResultSummaryDataColumnDAO#findMultipleColumnsByKey}.
   */
  @Override
  public Map<String,List<TaskInstanceResultSummaryDataColumnDTO<?>>> findMultipleColumnsByKey(String tableDisplayName,
      List<String> columnDisplayNameFilter, Integer taskInstanceId, LocalDate startDate, LocalDate endDate) throws SQLException
  {
    // A row limit of -1 sends the six-argument overload down its unlimited statement, so this
    // overload returns every matching row.
    return findMultipleColumnsByKey(tableDisplayName,
					  				columnDisplayNameFilter,
					  				taskInstanceId,
					  				startDate,
					  				endDate,
					  				-1);
  }

  @Override
  public Map<String,List<TaskInstanceResultSummaryDataColumnDTO<?>>> findMultipleColumnsByKey(String tableDisplayName,
      List<String> columnDisplayNameFilter, Integer taskInstanceId, LocalDate startDate, LocalDate endDate, int rowLimit)
          throws SQLException
  {
    // This narrows the requested display names to the columns of one table, and every later step
    // uses only the columns returned here.
    List<DataColumnDirectoryDTO> columns =	filterColumnsByTable(columnDisplayNameFilter,tableDisplayName);

    // An empty column list returns an empty map before any parameters are built. This matters
    // because getParameters reads the first column and would fail on an empty list.
    if(columns != null && columns.isEmpty()){
    	return Collections.emptyMap();
    }

    // Map the column names to their column directory entries.
    Map<String,DataColumnDirectoryDTO> columnsByColumnName = getColumnsByColumnsName(columns);

    Map<String, Object> params = getParameters(taskInstanceId, startDate, endDate, rowLimit, columns, columnsByColumnName);

    List<Map<String,Object>> rowsMap;

    // Only exactly -1 picks the unlimited statement. Any other value, including 0 or another
    // negative, picks the WithRowLimit statement, which receives it as limitValue.
    if (rowLimit == -1 )
    {
    	rowsMap =	queryForListIfTableExists("taskinstanceresultsummarydatacolumn.findMultipleColumnsByKey", params);
    	LOG.debug("rowsMap size = " + rowsMap.size());
    }
    else
    {
    	rowsMap =	queryForListIfTableExists("taskinstanceresultsummarydatacolumn.findMultipleColumnsByKeyWithRowLimit", params);
        LOG.debug("rowsMap size = " + rowsMap.size());
    }

    return parseResultRows(rowsMap,columnsByColumnName);
  }

	/**
	 * Builds the parameters for the multi-column queries. The table name is taken from the first
	 * column alone, so this relies on every column having been filtered to the same table.
	 * columnNameList is copied from the map's key set, which means a physical name appears once
	 * even if it was requested twice.
	 */
	private Map<String, Object> getParameters(Integer taskInstanceId,
			LocalDate startDate, LocalDate endDate, int rowLimit,
			List<DataColumnDirectoryDTO> columns,
			Map<String, DataColumnDirectoryDTO> columnsByColumnName) {
		// The map is sized for the six entries put below.
		Map<String, Object> params = Maps.newHashMapWithExpectedSize(6);
	    // Grab the table name from the first column. All columns in this list
	    // should now be from the same table.
	    String dataTableName = columns.iterator().next().getDataTableName();
	    params.put("tableName", dataTableName);
	    params.put("startDate", startDate);
	    params.put("endDate", endDate);
	    params.put("columnNameList", Lists.newArrayList(columnsByColumnName.keySet()));
	    params.put("taskInstanceId", taskInstanceId);
	    params.put("limitValue", rowLimit);
		return params;
	}

	/**
	 * Each row map holds task_inst_id, dt and one entry per selected physical column. For example,
	 * the row {task_inst_id=7, dt=D, col_a=1.5, col_b=null}, where col_a maps to "A" and col_b to
	 * "B", adds one DTO for "A" with id 7, date D and value 1.5, and leaves "B" as an empty list.
	 * DTOs for the same display name gather across rows in row order.
	 */
	private Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> parseResultRows(
			List<Map<String, Object>> rowsMap,
			Map<String, DataColumnDirectoryDTO> columnsByColumnName)
			throws SQLException {
		Map<String,List<TaskInstanceResultSummaryDataColumnDTO<?>>> resultMap = new HashMap<String,List<TaskInstanceResultSummaryDataColumnDTO<?>>>();
		for(Map<String, Object> rowMap : rowsMap)
		  {
		    // The row map contains columnName:value.
		    LOG.debug("new row - row map size = " + rowMap.size());
		    // The key names task_inst_id and dt must match the column labels that the SQL
		    // statements return, because the casts here assume Integer and java.sql.Date values.
		    Integer rowTaskInstanceId = (Integer) rowMap.get("task_inst_id");
		    LOG.debug("task instance id for row = " + rowTaskInstanceId);
		    LocalDate rowDate = LocalDate.fromDateFields((Date) rowMap.get("dt"));
		    LOG.debug("date for row = " + rowDate);
		    for(Map.Entry<String, Object> rowItem : rowMap.entrySet())
		    {
		      String columnName = rowItem.getKey();
		      Object value = rowItem.getValue();
		      // The two key columns are already held in rowTaskInstanceId and rowDate, so they are
		      // skipped as data columns.
		      if("dt".equals(columnName) || "task_inst_id".equals(columnName)){
		        continue;
		      }
		      LOG.debug("   rowItem columnName - " + columnName );
		      LOG.debug("   rowItem value - " + value);
		      DataColumnDirectoryDTO dataColumnInfo = columnsByColumnName.get(columnName);
		      // Any other key that is not a requested column in the directory stops the whole
		      // parse with an IllegalArgumentException, so partial results are never returned.
		      if(dataColumnInfo == null){
		        throw new IllegalArgumentException("Error specified column is not in column directory - " + columnName);
		      }
		      List<TaskInstanceResultSummaryDataColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
		      // The list is created before the null check, so a column that is null in every row
		      // still appears in the result with an empty list.
		      if(dataColumnList == null){
		    	  dataColumnList= new ArrayList<TaskInstanceResultSummaryDataColumnDTO<?>>();
		    	  resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
		      }
		      if(value != null){
		    	  dataColumnList.add(createTaskInstanceResultSummaryDataColumnDTO(dataColumnInfo, rowDate, rowTaskInstanceId, value));
		      }
		    }
		  }
		return resultMap;
	}

  /**
   * The Save annotation asks for RETRY when a unique-key exception occurs. A unique-key clash can
   * happen when two callers both find no row and both insert.
   */
  @Override
	@Save(onUniqueException = Save.Action.RETRY)
  public void saveOrUpdate(TaskInstanceResultSummaryDataColumnDTO<?> dto) throws SQLException
  {
    LOG.debug("saveOrUpdate");
    // A null map means the DTO's value was null, and in that case nothing is written and only a
    // debug line is logged.
    Map<String, Object> params = buildParamsMap(dto);

    if(params != null){
      // If record already exists, update, otherwise save.
      if(findColumnByKey(dto.getDataColumnDisplayName(), dto.getTaskInstanceId(), dto.getDate(), dto.getDate()).isEmpty()){
        LOG.debug("record does not exist - save");
        client.insert("taskinstanceresultsummarydatacolumn.save", params);
      }
      else{
        LOG.debug("record does exist - update");
        client.insert("taskinstanceresultsummarydatacolumn.update", params);
      }
    }
    else{
      LOG.debug("val is null.");
    }

  }

  /**
   * Batch inserts are annotated to throw unique-key exceptions normally rather than retry, and the
   * actual work happens in the parent's batch template.
   */
  @Override
  @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
public void insertMultipleColumnsBatch(Collection<List<TaskInstanceResultSummaryDataColumnDTO<?>>> dtos) throws SQLException {
    LOG.debug("saveMultipleColumnsCollection");
    super.insertMultipleColumnsInBatchTemplate(dtos);
  }

  @Override
  @Save(onUniqueException = Save.Action.RETRY)
  public void insertMultipleColumns(List<TaskInstanceResultSummaryDataColumnDTO<?>> dtos) throws SQLException {
    LOG.debug("saveMultipleColumns");
    // An empty list returns before the template, so no statement is run.
    if(dtos.isEmpty()){
      return;// Nothing to do.
    }
    insertMultipleColumnsTemplate(dtos);
  }
  
  /**
   * The table display name is resolved through tableCache, and the delete covers every row for the
   * task instance between startDate and endDate. The returned count comes straight from the
   * client.
   */
  @Override
  public int delete(String tableDisplayName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate) throws SQLException
  {
	  Map<String, Object> params = new HashMap<>(3);
	  String tableName = tableCache.getTableName(tableDisplayName);
	  params.put("tableName", tableName);
	  params.put("taskInstanceId", taskInstanceId);
	  params.put("startDate", startDate);
	  params.put("endDate", endDate);
	  return client.delete("taskinstanceresultsummarydatacolumn.delete", params);
  }

  /**
   * Builds the sql parameters for the specified table.
	 * @throws SQLException
   */
  private Map<String, Object> buildParamsMap(String summaryDataColumnDisplayName, Integer taskInstanceId, LocalDate startDate,
      LocalDate endDate) throws SQLException{
    // Create the new map of query parameters.
    Map<String, Object> params = new HashMap<>();
    // This lookup resolves the display name to its physical table and column, for use by the
    // findColumnByKey query.
    DataColumnDirectoryDTO columnInfoDTO = getColumn(summaryDataColumnDisplayName);

    params.put("tableName", columnInfoDTO.getDataTableName());
    params.put("columnName", columnInfoDTO.getColumnName());
    params.put("taskInstanceId", taskInstanceId);
    params.put("startDate", startDate);
    params.put("endDate", endDate);
    return params;
  }

  /**
   * Builds the sql parameters for the specified table.
   */
  private Map<String, Object> buildParamsMap(TaskInstanceResultSummaryDataColumnDTO<?> dto) throws SQLException{
    // Create the new map of query parameters.
    Map<String, Object> params = new HashMap<>();

    // Only a non-null value gets a parameter map. A null value skips the column lookup entirely
    // and returns null, which saveOrUpdate treats as "nothing to write".
    Object val = dto.getValue();
    if(val!=null){
    	DataColumnDirectoryDTO columnInfoDTO = getColumn(dto.getDataColumnDisplayName());
    	params.put("tableName", columnInfoDTO.getDataTableName());
    	params.put("columnName", columnInfoDTO.getColumnName());

    	params.put("taskInstanceId", dto.getTaskInstanceId());
    	params.put("date", dto.getDate());

    	params.put("val", val);

    	return params;
    }
    
    //val is null.
    return null;
  }
  


  /**
   * Only the key fields are checked here: display name, task instance id and date. The value may
   * be null, and buildColumnNameAndValuePairList skips null values later.
   */
  @Override
  protected void validateDTOValuesNotNull(TaskInstanceResultSummaryDataColumnDTO<?> dto)
  {
    String columnDisplayName  = dto.getDataColumnDisplayName();
    Integer taskInstanceId    = dto.getTaskInstanceId();
    LocalDate date         = dto.getDate();

    if(columnDisplayName == null || taskInstanceId == null || date == null)
    {
      throw new IllegalArgumentException("Internal error - Column display name, task instance id and date cannot be null");
    }
  }

  /**
   * One save statement writes all column/value pairs for a single table, task instance and date.
   * columnName carries the physical name of the column passed in, while the pair list carries the
   * physical names of all the columns being written.
   */
  @Override
  protected void doInsert(TaskInstanceResultSummaryDataColumnDTO<?> dto, DataColumnDirectoryDTO dcdDTO,
          List<ColumnDisplayNameValuePairDTO> columnNameValuePairList) throws SQLException
  {
	Map<String, Object> params = new HashMap<>();
	params.put("tableName", dcdDTO.getDataTableName());
	params.put("columnName", dcdDTO.getColumnName());
	params.put("taskInstanceId", dto.getTaskInstanceId());
	params.put("date", dto.getDate());
	params.put("columnNameValuePairList", columnNameValuePairList);
	
    client.insert("taskinstanceresultsummarydatacolumn.save", params);
  }

  /**
   * Collects one physical-name/value pair for each DTO whose value is not null, and skips DTOs
   * with null values without any checks. The first non-null pair sets the table, task instance and
   * date, and each later non-null pair must match the previous one. For example, non-null values
   * for col_a and col_b in table T, task 7 and date D yield two pairs, while a third pair for task
   * 8 throws. If every value is null, the list comes back empty.
   */
  @Override
  protected List<ColumnDisplayNameValuePairDTO> buildColumnNameAndValuePairList(List<Pair<TaskInstanceResultSummaryDataColumnDTO<?>,DataColumnDirectoryDTO>> dtoPairs) throws SQLException {
    String prevTableName = null;
    Integer prevTaskInstanceId = null;
    LocalDate prevDate = null;
    List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();
    int i = 0;
    for (Pair<TaskInstanceResultSummaryDataColumnDTO<?>,DataColumnDirectoryDTO> pair : dtoPairs) {
		  TaskInstanceResultSummaryDataColumnDTO<?> tirDTO = pair.getLeft();
		  DataColumnDirectoryDTO dcdDTO = pair.getRight();

      Object val = tirDTO.getValue();
      if(val != null){
        // The counter i only advances on non-null values, so the previous table, id and date have
        // already been set whenever the comparison runs.
        if (i++ > 0)
        {
          validateParametersRemainTheSame(prevTableName,prevTaskInstanceId,prevDate,tirDTO,dcdDTO);
        }

        columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(dcdDTO.getColumnName(), val));
        prevTableName = dcdDTO.getDataTableName();
        prevTaskInstanceId = tirDTO.getTaskInstanceId();
        prevDate = tirDTO.getDate();
      }
    }
    return columnNameValuePairList;
  }

  /**
   * Compares the previous table, task instance and date with the current pair and throws
   * IllegalArgumentException on any difference. The previous values come from the last non-null
   * pair, so they are not null here.
   */
  private void  validateParametersRemainTheSame(String prevTableName, Integer prevTaskInstanceId,LocalDate prevDate,
      TaskInstanceResultSummaryDataColumnDTO<?> dto, DataColumnDirectoryDTO column)
  {
    if (!prevTableName.equals(column.getDataTableName()) ||
        !prevTaskInstanceId.equals(dto.getTaskInstanceId()) ||
        !prevDate.equals(dto.getDate()))
    {
      throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, taskInstanceId and date");
    }
  }

  /**
   * Builds one result DTO from a parsed row cell, labelled with the column's display name rather
   * than its physical name.
   */
  private TaskInstanceResultSummaryDataColumnDTO<?> createTaskInstanceResultSummaryDataColumnDTO(DataColumnDirectoryDTO dataColumnInfo, LocalDate date, Integer taskInstanceId, Object value) throws SQLException{
	TaskInstanceResultSummaryDataColumnDTO<Object> dto = new TaskInstanceResultSummaryDataColumnDTO<Object>();
    dto.setDataColumnDisplayName(dataColumnInfo.getColumnDisplayName());
    dto.setTaskInstanceId(taskInstanceId);
    dto.setDate(date);

    dto.setValue(value);
    return dto;
  }

  @Override
  public int copy(String tableDisplayName, Integer fromTaskInstanceId, LocalDate startDate, LocalDate endDate,
				  Integer toTaskInstanceId) throws SQLException
  {
    // The override only delegates to the parent's copy, which is expected to call copyInsert with
    // the parameters it builds.
    return super.copy(tableDisplayName, fromTaskInstanceId, startDate, endDate, toTaskInstanceId);
  }

  @Override
public int copyInsert(Map<String, Object> params) throws SQLException {
    // The insert call's return value is cast to Integer and returned as the number of rows copied.
    Integer rows = (Integer)client.insert("taskinstanceresultsummarydatacolumn.copyRows", params);
    return rows.intValue();
  }

}
