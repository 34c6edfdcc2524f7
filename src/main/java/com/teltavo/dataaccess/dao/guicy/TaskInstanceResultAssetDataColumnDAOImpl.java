/*
 * Reads and writes per-asset data column values for task instance results through named MyBatis
 * statements. Callers use column and table display names, and the inherited directory lookups turn
 * them into physical table and column names. findColumnByKey and saveOrUpdate handle one column at
 * a time, while findMultipleColumnsByKey spreads each returned row into per-column lists of DTOs.
 * Multi-column writes group DTOs by physical table, then for each table delete the stored rows for
 * the shared task instance, symbol and date and insert one row carrying every non-null value. The
 * batch variant calls the SQLBatchStrategy hooks before and after each list and calls afterAll
 * once at the end.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultAssetDataColumnDAO;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultAssetDataColumnDTO;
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
 * Data Access implementation for AssetDataColumn entities.
 */
public class TaskInstanceResultAssetDataColumnDAOImpl extends AbstractDataColumnDAO implements
      TaskInstanceResultAssetDataColumnDAO
{
   /**
    * Chunk size handed to SQLBatchStrategy in saveOrReplaceMultipleColumnsBatch.
    */
   private static final int BATCH_CHUNK_SIZE = 1000;
   private static final String UNCHECKED = "unchecked";
   private static final Logger LOG = Logger.getLogger(TaskInstanceResultAssetDataColumnDAOImpl.class);
   
   /**
    * Instantiates a new TaskInstanceResultAssetDataColumnDAOImpl
    *
    * @param sqlMapClientProvider allows to get a SqlMapClient instance
    * connected to the database and ready to be used
    * @param dataColumnDirDAO used to find the definition of asset data columns
    * @param dataTableDirDAO used to find definition of data tables
    */
   @Inject
   public TaskInstanceResultAssetDataColumnDAOImpl(SqlMapClientProvider sqlMapClientProvider,
         DataColumnDirectoryDAO dataColumnDirDAO, DataTableDirectoryDAO dataTableDirDAO)
   {
      super(sqlMapClientProvider, dataColumnDirDAO, dataTableDirDAO);
   }
   
   /**
    * {@inheritDoc}
    * while the generic return type should be the same as the {@code assetDataColumnDisplayName} parameter,
    * using it might cause a crash at run time on a ClassCastException... so do not use it.
    */
   @SuppressWarnings(UNCHECKED)
   @Override
   public List<TaskInstanceResultAssetDataColumnDTO<?>> findColumnByKey(String assetDataColumnDisplayName,
         Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String primarySymbol) throws SQLException
   {
      // Resolves the display name to its physical table and column name before querying, so an
      // unknown display name fails here rather than in SQL.
      Map<String, Object> params = this.buildParamsMap(assetDataColumnDisplayName, taskInstanceId, startDate, endDate,
            primarySymbol);
      
      List<TaskInstanceResultAssetDataColumnDTO<?>> dtos = (List<TaskInstanceResultAssetDataColumnDTO<?>>) this.clientProvider
            .get().queryForList("taskinstanceresultassetdatacolumn.findColumnByKey", params);
      for (TaskInstanceResultAssetDataColumnDTO<?> dto : dtos)
      {
         // The query is keyed by physical column name, so each returned DTO is stamped with the
         // caller's display name to match what findMultipleColumnsByKey produces.
         dto.setAssetDataColumnDisplayName(assetDataColumnDisplayName);
      }
      return dtos;
   }
   
   @Override
   public Map<String, LocalDate> findLatestAndEarliestDates(Integer taskInstanceId, List<String> tablesNames)
         throws SQLException
   {
      // The table list is sent as a collection, so one query covers every named table for the task
      // instance.
      Map<String, Object> params = Maps.newHashMap();
      params.put("taskInstanceId", taskInstanceId);
      params.put("tableNameList", tablesNames);
      List<Map<String, Date>> rowsMap = this.clientProvider.get().queryForList(
            "taskinstanceresultassetdatacolumn.findLatestAndEarliestDates", params);
      
      Map<String, LocalDate> latestAndEarliestDates = Maps.newHashMap();
      // With no stored rows both dates are null, and MyBatis then returns the row itself as null.
      if (rowsMap.get(0) == null)
      {
         return latestAndEarliestDates;
      }
      // only the first row is read; it maps each date label to its value
      for (Map.Entry<String, Date> entry : rowsMap.get(0).entrySet())
      {
         // Each java.sql.Date is converted to a Joda LocalDate under the same label key the query
         // returned.
         latestAndEarliestDates.put(entry.getKey(), new LocalDate(entry.getValue()));
      }
      return latestAndEarliestDates;
   }
   
   @Override
   public Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> findMultipleColumnsByKey(String tableDisplayName,
         List<String> columnDisplayNameFilter, Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
         String primarySymbol) throws SQLException
   {
      // Keyed by column display name, with one list per column holding a DTO for each row that has
      // a value in that column.
      Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> resultMap = new HashMap<String, List<TaskInstanceResultAssetDataColumnDTO<?>>>();
      List<String> columnNames = this.filterColumnNamesByTable(columnDisplayNameFilter, tableDisplayName);
      // Only an empty list ends the call early, returning an empty map; a null list is passed to
      // the query as it is.
      if (columnNames != null && columnNames.isEmpty())
      {
         return Maps.newHashMap();
      }
      String tableName = this.getTableName(tableDisplayName);
      Map<String, Object> params = new HashMap<String, Object>(2);
      params.put("tableName", tableName);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      params.put("columnNameList", columnNames);
      params.put("taskInstanceId", taskInstanceId);
      params.put("primarySymbol", primarySymbol);
      List<Map<String, Object>> rowsMap = this.clientProvider.get().queryForList(
            "taskinstanceresultassetdatacolumn.findMultipleColumnsByKey", params);
      
      LOG.debug("rowsMap size = " + rowsMap.size());
      
      // These caches live for one call only; equal values repeated across rows share a single
      // instance instead of one per row.
      Map<Integer, Integer> taskInstCache = Maps.newHashMap();
      Map<Date, LocalDate> dateCache = Maps.newHashMap();
      Map<String, String> assetTypeCache = Maps.newHashMap();
      Map<String, String> symbolCache = Maps.newHashMap();
      
      for (Map<String, Object> rowMap : rowsMap)
      {
         LOG.debug("new row - row map size = " + rowMap.size());
         // The lookup keys here are lower case ("primarysymbol", "assettype"), while the skip test
         // below compares those two names case-insensitively, so the row keys must match these
         // spellings exactly.
         Integer rowTaskInstanceId = this.deduplicate(rowMap, "task_inst_id", taskInstCache);
         LOG.debug("task instance id for row = " + rowTaskInstanceId);
         LocalDate rowDate = this.deduplicateDate(rowMap, "dt", dateCache);
         LOG.debug("date for row = " + rowDate);
         String rowPrimarySymbol = this.deduplicate(rowMap, "primarysymbol", symbolCache);
         LOG.debug("primary symbol for row = " + rowPrimarySymbol);
         String rowAssetType = this.deduplicate(rowMap, "assettype", assetTypeCache);
         LOG.debug("asset type for row = " + rowAssetType);
         
         for (Map.Entry<String, Object> rowItem : rowMap.entrySet())
         {
            String columnName = rowItem.getKey();
            Object value = rowItem.getValue();
            // key and bookkeeping columns are not data columns
            if ("dt".equals(columnName)
                  || "primarySymbol".equalsIgnoreCase(columnName)
                  || "asset_id".equals(columnName)
                  || "assetType".equalsIgnoreCase(columnName)
                  || "task_inst_id".equals(columnName))
            {
               continue;
            }
            
            LOG.debug("   rowItem columnName - " + columnName);
            LOG.debug("   rowItem value - " + value);
            
            // columnInfoMap is inherited and survives between calls, so each physical column name
            // hits the directory DAO at most once until it is cached.
            DataColumnDirectoryDTO dataColumnInfo = this.columnInfoMap.get(columnName);
            if (dataColumnInfo == null)
            {
               dataColumnInfo = this.dataColumnDirDAO.findByColumnName(columnName);
               this.columnInfoMap.put(columnName, dataColumnInfo);
            }

            // The list is created before the null check below, so a column whose values are all
            // null still appears in the result. For example, if every row has close = null, the
            // key for close maps to an empty list.
            List<TaskInstanceResultAssetDataColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
            if (dataColumnList == null)
            {
               dataColumnList = new ArrayList<TaskInstanceResultAssetDataColumnDTO<?>>();
               resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
            }
            
            if (value != null)
            {
               dataColumnList.add(this.createTaskInstanceResultAssetDataColumnDTO(dataColumnInfo, rowDate,
                     rowTaskInstanceId, rowPrimarySymbol, rowAssetType, value));
            }
         }
      }
      return resultMap;
   }
   
   /**
    * Returns the first instance seen for a value so later equal values reuse it. A null value is
    * stored as null -> null and returned as null.
    */
   protected <V> V deduplicate(Map<String, Object> rowMap, String key, Map<V, V> cache)
   {
      // The cast is unchecked, so a type mismatch only shows up later, when the caller uses the
      // returned value.
      @SuppressWarnings("unchecked")
      // it is expected exceptions may be thrown if the types do not match what the cache was made for
      V newObject = (V) rowMap.get(key);
      V cachedObject = cache.get(newObject);
      if (cachedObject == null)
      {
         cachedObject = newObject;
         cache.put(newObject, newObject);
      }
      return cachedObject;
   }
   
   /**
    * Same reuse as deduplicate, but caches the converted LocalDate, so each distinct SQL date is
    * converted only once per call.
    */
   protected LocalDate deduplicateDate(Map<String, Object> rowMap, String key, Map<Date, LocalDate> cache)
   {
      Date newObject = (Date) rowMap.get(key);
      LocalDate cachedObject = cache.get(newObject);
      if (cachedObject == null)
      {
         cachedObject = LocalDate.fromDateFields(newObject);
         cache.put(newObject, cachedObject);
      }
      return cachedObject;
   }
   
   @Override
   public void saveOrUpdate(TaskInstanceResultAssetDataColumnDTO<?> dto) throws SQLException
   {
      LOG.debug("saveOrUpdate");
      // A null map means the DTO has no value, and nothing is written.
      Map<String, Object> params = this.buildParamsMap(dto);
      if (params != null)
      {
         // The existence check uses the DTO's date as both start and end, so it looks at that
         // single day only.
         if (this.findColumnByKey(dto.getAssetDataColumnDisplayName(),
               dto.getTaskInstanceId(), dto.getDate(), dto.getDate(), dto.getPrimarySymbol()).isEmpty())
         {
            LOG.debug("record does not exist - save");
            this.clientProvider.get().insert("taskinstanceresultassetdatacolumn.save", params);
         }
         else
         {
            LOG.debug("record does exist - update");
            this.clientProvider.get().insert("taskinstanceresultassetdatacolumn.update", params);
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
   public void saveOrReplaceMultipleColumnsBatch(Collection<List<TaskInstanceResultAssetDataColumnDTO<?>>> dtos)
         throws SQLException
   {
      LOG.debug("saveMultipleColumnsCollection");
      // The batch strategy gets the shared client from the provider and this class name; chunking
      // is left to SQLBatchStrategy.
      SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, this.clientProvider.get(),
            this.getClass().getName());
      for (List<TaskInstanceResultAssetDataColumnDTO<?>> dtoList : dtos)
      {
         // Each list is wrapped in its own beforeSave/afterSave pair, and afterAll runs once after
         // the loop, so the hooks are called in a fixed order.
         batcher.beforeSave();
         this.saveOrReplaceMultipleColumns(dtoList);
         batcher.afterSave();
      }
      batcher.afterAll();
   }
   
   /**
    * Save or replace multiple asset data columns sharing the same task instance id,
    * primarySymbol and date.
    *
    * @throws SQLException raised by the underlying JDBC layer
    */
   @Override
   public void saveOrReplaceMultipleColumns(List<TaskInstanceResultAssetDataColumnDTO<?>> dtos) throws SQLException
   {
      LOG.debug("saveMultipleColumns");
      // An empty list returns before grouping, so no validation or directory lookup is done.
      if (dtos.isEmpty())
      {
         return;
      }
      
      // each table is processed separately
      ListMultimap<String, TaskInstanceResultAssetDataColumnDTO<?>> columnsPerTable = this.groupColumnsPerTable(dtos);
      for (String tableName : columnsPerTable.keySet())
      {
         List<TaskInstanceResultAssetDataColumnDTO<?>> dtosPerTable = columnsPerTable.get(tableName);
         this.saveOrReplaceMultipleColumnsSingleTable(dtosPerTable);
      }
   }
   
   private void saveOrReplaceMultipleColumnsSingleTable(List<TaskInstanceResultAssetDataColumnDTO<?>> dtos)
         throws SQLException
   {
      // Returns null when no DTO in the list has a value; in that case the delete is skipped too,
      // so stored data is kept.
      Map<String, Object> params = this.buildParamsMap(dtos);
      if (params != null)
      {
         // The key for the delete is taken from the first DTO. This is sound because the parameter
         // builder has already checked that every valued DTO shares table, symbol, task instance
         // and date, and grouping has checked the first DTO's keys.
         TaskInstanceResultAssetDataColumnDTO<?> dto = dtos.get(0);
         // Deleting first and then inserting replaces the stored row for that key, instead of
         // merging the new values into it.
         this.delete(this.getTableDisplayName(dto), dto.getTaskInstanceId(), dto.getDate(), dto.getDate(),
               dto.getPrimarySymbol());
         this.clientProvider.get().insert("taskinstanceresultassetdatacolumn.save", params);
      }
   }
   
   /**
    * ArrayListMultimap keeps insertion order within each table's list, so DTOs stay in caller
    * order per table.
    */
   private ListMultimap<String, TaskInstanceResultAssetDataColumnDTO<?>> groupColumnsPerTable(
         List<TaskInstanceResultAssetDataColumnDTO<?>> dtos) throws SQLException
   {
      ListMultimap<String, TaskInstanceResultAssetDataColumnDTO<?>> columnsPerTable = ArrayListMultimap.create();
      for (TaskInstanceResultAssetDataColumnDTO<?> dto : dtos)
      {
         this.validateDTOValuesNotNull(dto);
         String tableName = getTableName(dto);
         columnsPerTable.put(tableName, dto);
      }
      return columnsPerTable;
   }
   
   private void validateDTOValuesNotNull(TaskInstanceResultAssetDataColumnDTO<?> dto)
   {
      String columnDisplayName = dto.getAssetDataColumnDisplayName();
      String primarySymbol = dto.getPrimarySymbol();
      Integer taskInstanceId = dto.getTaskInstanceId();
      LocalDate date = dto.getDate();
      
      // All four fields form the row key used by delete and insert, so none may be null.
      if (columnDisplayName == null || taskInstanceId == null || date == null || primarySymbol == null)
      {
         throw new IllegalArgumentException("Internal error - "
               + "Column display name, task instance id, date and primarySymbol cannot be null");
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public int delete(String tableDisplayName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
         String primarySymbol) throws SQLException
   {
      // Both dates are sent, so one call removes every matching row in the inclusive range chosen
      // by the delete statement.
      Map<String, Object> params = new HashMap<String, Object>(3);
      params.put("tableName", this.getTableName(tableDisplayName));
      params.put("taskInstanceId", taskInstanceId);
      params.put("primarySymbol", primarySymbol);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.clientProvider.get().delete("taskinstanceresultassetdatacolumn.delete", params);
   }
   
   private String getTableDisplayName(TaskInstanceResultAssetDataColumnDTO<?> dto) throws SQLException
   {
      // Each column belongs to one data table; that table's display name is what delete expects.
      DataColumnDirectoryDTO columnInfoDTO = this.getColumnInfo(dto.getAssetDataColumnDisplayName());
      return columnInfoDTO.getDataTableDisplayName();
   }
   
   /**
    * Builds query parameters for one column over a date range; both columnName and tableName come
    * from the directory entry, not from the caller.
    */
   private Map<String, Object> buildParamsMap(String assetDataColumnDisplayName,
         Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String primarySymbol) throws SQLException
   {
      Map<String, Object> params = new HashMap<String, Object>();
      
      DataColumnDirectoryDTO columnInfoDTO = this.getColumnInfo(assetDataColumnDisplayName);
      
      params.put("tableName", this.getTableName(columnInfoDTO.getDataTableDisplayName()));
      params.put("columnName", columnInfoDTO.getColumnName());
      params.put("taskInstanceId", taskInstanceId);
      params.put("primarySymbol", primarySymbol);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      
      return params;
   }
   
   private Map<String, Object> buildParamsMap(TaskInstanceResultAssetDataColumnDTO<?> dto) throws SQLException
   {
      Map<String, Object> params = new HashMap<String, Object>();
      
      DataColumnDirectoryDTO columnInfoDTO = this.getColumnInfo(dto.getAssetDataColumnDisplayName());
      // A null value yields a null map, which tells saveOrUpdate to write nothing.
      if (dto.getValue() != null)
      {
         params.put("tableName", this.getTableName(columnInfoDTO.getDataTableDisplayName()));
         params.put("columnName", columnInfoDTO.getColumnName());
         params.put("taskInstanceId", dto.getTaskInstanceId());
         params.put("primarySymbol", dto.getPrimarySymbol());
         params.put("date", dto.getDate());
         params.put("val", dto.getValue());
      }
      else
      {
         return null;
      }
      
      return params;
   }
   
   private Map<String, Object> buildParamsMap(List<TaskInstanceResultAssetDataColumnDTO<?>> dtos) throws SQLException
   {
      Map<String, Object> params = new HashMap<String, Object>();
      
      // The prev* fields hold the shared key of the DTOs seen so far and become the key of the
      // single insert.
      String prevTableName = null;
      String prevPrimarySymbol = null;
      Integer prevTaskInstanceId = null;
      LocalDate prevDate = null;
      
      List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();
      
      // Counts only DTOs with a value, so the first valued DTO sets the key and is never compared
      // against the null initial values.
      int i = 0;
      for (TaskInstanceResultAssetDataColumnDTO<?> dto : dtos)
      {
         if (dto.getValue() != null)
         {
            this.validateDTOValuesNotNull(dto);
            
            DataColumnDirectoryDTO columnInfoDTO = this.getColumnInfo(dto.getAssetDataColumnDisplayName());
            String tableName = this.getTableName(columnInfoDTO.getDataTableDisplayName());
            // For example, two valued DTOs for columns of the same table, symbol, task instance
            // and date give one map with two column/value pairs; if their dates differ, an
            // exception is thrown.
            if (i > 0 && (!prevTableName.equals(tableName) || !prevPrimarySymbol.equals(dto.getPrimarySymbol())
                  || !prevTaskInstanceId.equals(dto.getTaskInstanceId()) || !prevDate.equals(dto.getDate())))
            {
               throw new IllegalArgumentException("Internal error - "
                     + "All dtos should have the same tableName, primarySymbol, taskInstanceId and date");
            }
            
            prevTableName = tableName;
            prevPrimarySymbol = dto.getPrimarySymbol();
            prevTaskInstanceId = dto.getTaskInstanceId();
            prevDate = dto.getDate();
            
            // Each pair holds the physical column name from the directory, not the display name.
            columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(columnInfoDTO.getColumnName(), dto.getValue()));
            i++;
         }
      }
      params.put("tableName", prevTableName);
      params.put("primarySymbol", prevPrimarySymbol);
      params.put("taskInstanceId", prevTaskInstanceId);
      params.put("date", prevDate);
      params.put("columnNameValuePairList", columnNameValuePairList);
      
      // If no DTO had a value, the map is discarded and null is returned.
      return columnNameValuePairList.isEmpty() ? null : params;
   }
   
   /**
    * Builds one DTO per non-null cell of a pivoted row, carrying the row's deduplicated key
    * fields.
    */
   private TaskInstanceResultAssetDataColumnDTO<?> createTaskInstanceResultAssetDataColumnDTO(
         DataColumnDirectoryDTO dataColumnInfo, LocalDate date, Integer taskInstanceId,
         String primarySymbol, String assetType, Object value) throws SQLException
   {
      TaskInstanceResultAssetDataColumnDTO<Object> dto = new TaskInstanceResultAssetDataColumnDTO<Object>();
      dto.setAssetDataColumnDisplayName(dataColumnInfo.getColumnDisplayName());
      dto.setTaskInstanceId(taskInstanceId);
      dto.setPrimarySymbol(primarySymbol);
      dto.setAssetType(assetType);
      dto.setDate(date);
      dto.setValue(value);
      return dto;
   }
   
   /**
    * Maps a DTO to its physical table through its column's table display name;
    * groupColumnsPerTable uses it as the grouping key.
    */
   private String getTableName(TaskInstanceResultAssetDataColumnDTO<?> dto) throws SQLException
   {
      DataColumnDirectoryDTO columnInfoDTO = this.getColumnInfo(dto.getAssetDataColumnDisplayName());
      return this.getTableName(columnInfoDTO.getDataTableDisplayName());
   }
}
