/*
 * Maps display names of data columns and tables to physical table and column names through the
 * inherited directory lookups and caches, then runs named mapped statements on tables that hold
 * one row per task instance, entity name and date. Multi-column reads build a parameter map, pick
 * an unlimited, row-limited or date-limited query, and regroup the returned rows into
 * per-display-name lists of value DTOs. Single writes look the value up first and then insert or
 * update it, while list writes go to insert templates in the superclass. The class overrides the
 * protected hooks validateDTOValuesNotNull, buildColumnNameAndValuePairList and doInsert that the
 * superclass declares. Deletes and copies address a table by its display name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultEntityDataColumnDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultEntityDataColumnDTO;
import com.teltavo.dataaccess.util.StringSanitizer;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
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

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Reads and writes task instance result data columns keyed by task instance, entity and date.
 */
public class TaskInstanceResultEntityDataColumnDAOImpl extends AbstractTaskInstanceResultDataColumnDAO<TaskInstanceResultEntityDataColumnDTO<?>> 
                                                       implements TaskInstanceResultEntityDataColumnDAO {

    private static final Logger LOG = Logger.getLogger(TaskInstanceResultEntityDataColumnDAOImpl.class);

    @Inject
    public TaskInstanceResultEntityDataColumnDAOImpl(SqlMapClient client, DataColumnDirectoryDAO dataColumnDirDAO, IDataColumnDirectoryCache columnCache, IDataTableDirectoryCache tableCache) {
        super(client, dataColumnDirDAO, columnCache, tableCache);
    }

    /**
     * Resolves the display name to its physical table and column through buildParamsMap and runs
     * the single-column query through the table-existence helper. It then sets the requested
     * display name on every returned DTO.
     */
    @Override
    public List<TaskInstanceResultEntityDataColumnDTO<?>> findColumnByKey(String entityDataColumnDisplayName, Integer taskInstId, LocalDate startDate, LocalDate endDate, String entityName) throws SQLException {

        Map<String, Object> params = buildParamsMap(entityDataColumnDisplayName, taskInstId, startDate, endDate, entityName);

        // The result is iterated directly below, so the helper has to return a list here and never
        // null.
        List<TaskInstanceResultEntityDataColumnDTO<?>> dtos = queryForListIfTableExists("taskinstanceresultentitydatacolumn.findColumnByKey", params);

        for (TaskInstanceResultEntityDataColumnDTO<?> dto : dtos) {
            dto.setDataColumnDisplayName(entityDataColumnDisplayName);
        }
        return dtos;
    }

    @Override
    public Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> findMultipleColumnsByKey(String tableDisplayName, List<String> columnDisplayNameFilter, Integer taskInstId, LocalDate startDate, LocalDate endDate, String entityName) throws SQLException {

        // A limit of -1 means no limit: the private overload picks the unlimited query for exactly
        // that value.
        return findMultipleColumnsByKey(tableDisplayName, columnDisplayNameFilter, taskInstId, startDate, endDate, entityName, -1);
    }

    @Override
    public Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> findMultipleColumnsByKey(String tableDisplayName, List<String> columnDisplayNameFilter, Integer taskInstId, LocalDate startDate, LocalDate endDate, String entityName, int rowLimit) throws SQLException {

        // With the limitValue key, any limit other than -1 selects the row-limited query.
        return findMultipleColumnsByKey(tableDisplayName, columnDisplayNameFilter, taskInstId, startDate, endDate, entityName, "limitValue", rowLimit);
    }

    /**
     * Shared by the public overloads. limitKey names the map entry that carries the limit, and the
     * value dateLimit also selects the date-limited query. A limit of -1 always runs the unlimited
     * query, whatever the key.
     */
    private Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> findMultipleColumnsByKey(
                                                                                                 String tableDisplayName, 
                                                                                                 List<String> columnDisplayNameFilter, 
                                                                                                 Integer taskInstId, 
                                                                                                 LocalDate startDate, 
                                                                                                 LocalDate endDate, 
                                                                                                 String entityName, 
                                                                                                 String limitKey, 
                                                                                                 int limit) throws SQLException {

        List<DataColumnDirectoryDTO> columns = filterColumnsByTable(columnDisplayNameFilter, tableDisplayName);
        // No directory columns match this table and filter, so an empty mutable map is returned
        // and no query runs.
        if (CollectionUtils.isEmpty(columns)) {

            return Maps.newHashMap();
        }

        List<String> columnNames = Lists.newArrayList();
        Map<String, DataColumnDirectoryDTO> columnsByColumnName = Maps.newHashMap();
        // Column names are collected for the SQL column list and are also indexed, so each result
        // cell can be traced back to its directory entry. A repeated column name appears twice in
        // the list, but the map keeps only its last entry.
        for (DataColumnDirectoryDTO column : columns) {

            columnNames.add(column.getColumnName());
            columnsByColumnName.put(column.getColumnName(), column);
        }

        // Every selected column is queried from the table of the first column, so all of them must
        // belong to one table.
        String dataTableName = columns.iterator().next().getDataTableName();
        Map<String, Object> params = fillParameterMap(columnNames, dataTableName, taskInstId, startDate, endDate, entityName);
        // The limit is added even when it is -1.
        params.put(limitKey, limit);

        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>();

        if (limit == -1) {
            rowsMap = queryForListIfTableExists("taskinstanceresultentitydatacolumn.findMultipleColumnsByKey", params);
        }
        else {
            String queryToRun = "dateLimit".equals(limitKey) ? "taskinstanceresultentitydatacolumn.findMultipleColumnsByKeyWithDateLimit"
                                                            : "taskinstanceresultentitydatacolumn.findMultipleColumnsByKeyWithRowLimit";
            rowsMap = queryForListIfTableExists(queryToRun, params);
        }
                
        LOG.debug("rowsMap size = " + rowsMap.size());

        // build Map: key: column display name
        //            value: list of DTOs for all dates

        return digestRowsMap(rowsMap, columnsByColumnName);
    }


    /**
     * The keys must match the parameter names that the mapped multi-column statements use. The
     * task instance, entity name and either date may be null and are passed on as they are.
     */
    private Map<String, Object> fillParameterMap(List<String> columnNames, String dataTableName, Integer taskInstId, LocalDate startDate, LocalDate endDate, String entityName)
                    throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("tableName", dataTableName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("columnNameList", columnNames);
        params.put("taskInstanceId", taskInstId);
        params.put("entityName", entityName);

        return params;
    }

    /**
     * Turns each result row into one DTO per non-null data cell, keyed by the directory display
     * name. The row's task instance id, date and entity name are copied onto every DTO built from
     * that row.
     */
    private Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> digestRowsMap(List<Map<String, Object>> rowsMap, Map<String, DataColumnDirectoryDTO> columnsByColumnName) throws SQLException {
        Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> resultMap = new HashMap<String, List<TaskInstanceResultEntityDataColumnDTO<?>>>();

        for (Map<String, Object> rowMap : rowsMap) {

            LOG.debug("new row - row map size = " + rowMap.size());

            // The casts expect task_inst_id as an Integer and dt as a java.sql.Date, and each row
            // needs a dt value to convert.
            Integer rowTaskInstanceId = (Integer) rowMap.get("task_inst_id");
            LOG.debug("task instance id for row = " + rowTaskInstanceId);

            LocalDate rowDate = LocalDate.fromDateFields((Date) rowMap.get("dt"));
            LOG.debug("date for row = " + rowDate);

            // This lookup uses the exact lower-case key entityname, while the skip test below
            // matches the entity column ignoring case.
            String rowEntityName = (String) rowMap.get("entityname");
            LOG.debug("entity name for row = " + rowEntityName);

            for (Map.Entry<String, Object> rowItem : rowMap.entrySet()) {
                String columnName = rowItem.getKey();
                Object value = rowItem.getValue();

                // ignore key columns in rowMap
                if ("dt".equals(columnName) || "entityName".equalsIgnoreCase(columnName) 
                    || "entity_id".equals(columnName) || "task_inst_id".equals(columnName)) {
                    continue;
                }
                LOG.debug("   rowItem columnName - " + columnName);
                LOG.debug("   rowItem value - " + value);


                DataColumnDirectoryDTO dataColumnInfo = columnsByColumnName.get(columnName);

                // Any remaining column that was not requested aborts the whole read with
                // IllegalArgumentException.
                if (dataColumnInfo == null) {
                    throw new IllegalArgumentException("Error specified column is not in column directory - " + columnName);
                }

                List<TaskInstanceResultEntityDataColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
                // The list is created on the first cell of a column even when that cell is null,
                // so each column seen in a row gets a key, possibly with an empty list.
                if (dataColumnList == null) {

                    dataColumnList = new ArrayList<TaskInstanceResultEntityDataColumnDTO<?>>();

                    resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
                }

                // Null cells are dropped, so a column's list can be shorter than the number of
                // rows.
                if (value != null) {

                    dataColumnList.add(createTaskInstanceResultEntityDataColumnDTO(dataColumnInfo, rowDate, rowTaskInstanceId, rowEntityName, value));
                }
            }
        }

        return resultMap;
    }

    @Override
    public Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> findMultipleColumnsByKeyWithDateLimit(String tableDisplayName, List<String> columnDisplayNameFilter, Integer taskInstId, LocalDate endDate,
                                                                                                             String entityName, int dateLimit) throws SQLException {

        // Implementation is very similar to findMultipleColumnsByKey except for the Query

        LocalDate startDate = null;
        // The start date is null here and the dateLimit value bounds the result instead. A
        // dateLimit of -1 falls through to the unlimited query with no start bound.
        return findMultipleColumnsByKey(tableDisplayName, columnDisplayNameFilter, taskInstId, startDate, endDate, entityName, "dateLimit", dateLimit);
    }

    /**
     * Looks for an existing value with the same column, task instance and entity on a single date
     * (start and end are both the DTO date). It runs the save statement when nothing is found and
     * the update statement otherwise. A DTO with a null value writes nothing. Another writer can
     * add the same key between the lookup and the insert, and the annotation requests RETRY on a
     * unique-key failure.
     */
    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public void saveOrUpdate(TaskInstanceResultEntityDataColumnDTO<?> dto) throws SQLException {
        LOG.debug("saveOrUpdate");

        Map<String, Object> params = buildParamsMap(dto);
        if (params != null) {

            List<TaskInstanceResultEntityDataColumnDTO<?>> dtos = findColumnByKey(dto.getDataColumnDisplayName(), dto.getTaskInstanceId(), dto.getDate(), dto.getDate(), dto.getEntityName());

            if (dtos.isEmpty()) {// record does not exist
                LOG.debug("record does not exist - save");
                client.insert("taskinstanceresultentitydatacolumn.save", params);
            }
            else { // record exist
                LOG.debug("record does exist - update");
                client.insert("taskinstanceresultentitydatacolumn.update", params);
            }
        }
        else { // val is null
            LOG.debug("val is null.");
        }
    }

    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
    @Override
    public void insertMultipleColumnsBatch(Collection<List<TaskInstanceResultEntityDataColumnDTO<?>>> listCollection) throws SQLException {

        // Unique-key failures are annotated THROW_EXCEPTION_NORMALLY here, unlike the RETRY on the
        // single and replace paths.
        super.insertMultipleColumnsInBatchTemplate(listCollection);
    }

    @Save(onUniqueException = Save.Action.RETRY)
    @Override
    public void insertReplaceMultipleColumns(List<TaskInstanceResultEntityDataColumnDTO<?>> dtos) throws SQLException {

        LOG.debug("saveMultipleColumns");

        // An empty list returns before the template is reached, so no statement runs.
        if (dtos.isEmpty()) {
            return;
        }

        super.insertMultipleColumnsTemplate(dtos);
    }

    @Override
    public int delete(String tableDisplayName, Integer taskInstId, LocalDate startDate, LocalDate endDate, String entityName) throws SQLException {
        
        // Unlike deleteForEntities, no argument is checked, and null dates, entity or task
        // instance go to the mapped delete unchanged.
        String tableName = tableCache.getTableName(tableDisplayName);
        
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("tableName", tableName);
        params.put("taskInstanceId", taskInstId);
        params.put("entityName", entityName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return client.delete("taskinstanceresultentitydatacolumn.delete", params);
    }

    @Override
    public int deleteForEntities(String tableDisplayName, Integer taskInstId, LocalDate startDate, LocalDate endDate, Collection<String> entitiesNames) throws SQLException {
        // Preconditions throws IllegalArgumentException for a blank table display name or a null
        // or empty entity collection, before any lookup or sanitizing.
        Preconditions.checkArgument(StringUtils.isNotBlank(tableDisplayName), "You must provide table display name");
        Preconditions.checkArgument(entitiesNames != null, "Entities cannot be null");
        Preconditions.checkArgument(!entitiesNames.isEmpty(), "Entities cannot be empty");

        // Entity names pass through StringSanitizer before they are put into the list parameter of
        // the delete.
        List<String> sanitizedEntityNames = StringSanitizer.sanitize(entitiesNames);
        String tableName = tableCache.getTableName(tableDisplayName);

        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("tableName", tableName);
        params.put("taskInstanceId", taskInstId);
        params.put("entityNames", sanitizedEntityNames);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return client.delete("taskinstanceresultentitydatacolumn.deleteForEntities", params);
    }

    /**
     * Returns null instead of a map when the value is null, and saveOrUpdate reads that as nothing
     * to write. The column lookup runs before the null check.
     */
    private Map<String, Object> buildParamsMap(TaskInstanceResultEntityDataColumnDTO<?> dto) throws SQLException {

        Map<String, Object> params = new HashMap<String, Object>();

        DataColumnDirectoryDTO columnInfoDTO = getColumn(dto.getDataColumnDisplayName());

        if (dto.getValue() != null) {

            params.put("tableName", columnInfoDTO.getDataTableName());
            params.put("columnName", columnInfoDTO.getColumnName());
            params.put("taskInstanceId", dto.getTaskInstanceId());
            params.put("entityName", dto.getEntityName());
            params.put("date", dto.getDate());
            params.put("val", dto.getValue());

            return params;
        }

        return null;
    }

    @Override
    protected List<ColumnDisplayNameValuePairDTO> buildColumnNameAndValuePairList(List<Pair<TaskInstanceResultEntityDataColumnDTO<?>, DataColumnDirectoryDTO>> dtoPairs) throws SQLException {
        String prevTableName = null, prevEntityName = null;
        Integer prevTaskInstanceId = null;
        LocalDate prevDate = null;
        
        List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayListWithCapacity(dtoPairs.size());
        
        int i = 0;
        for (Pair<TaskInstanceResultEntityDataColumnDTO<?>, DataColumnDirectoryDTO> pair : dtoPairs) {
            
            TaskInstanceResultEntityDataColumnDTO<?> tirDTO = pair.getLeft();
            DataColumnDirectoryDTO dcdDTO = pair.getRight();
            
            // only execute the insert statement if the 'val' is not null
            if (tirDTO.getValue() != null) {
                // i counts only kept DTOs. Example: for [(c1,null), (c2,7), (c3,9)], c2 is not
                // checked and c3 is compared with c2.
                if (i++ > 0) {
                    validateParametersRemainTheSame(prevTableName, dcdDTO.getDataTableName(), prevEntityName, prevTaskInstanceId, prevDate, tirDTO);
                }
                
                prevTableName = dcdDTO.getDataTableName();
                prevEntityName = tirDTO.getEntityName();
                prevTaskInstanceId = tirDTO.getTaskInstanceId();
                prevDate = tirDTO.getDate();
            
                columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(dcdDTO.getColumnName(), tirDTO.getValue()));
            }
        }
        
        return columnNameValuePairList;
    }

    private void validateParametersRemainTheSame(String prevTableName, String currentTableName, String prevEntityName, Integer prevTaskInstanceId, LocalDate prevDate, TaskInstanceResultEntityDataColumnDTO<?> dto) {        
        // equals is called on the previous values, so they must be non-null. A null in the current
        // DTO simply counts as a mismatch.
        if (!prevTableName.equals(currentTableName) || !prevEntityName.equals(dto.getEntityName()) || !prevTaskInstanceId.equals(dto.getTaskInstanceId()) || !prevDate.equals(dto.getDate())) {
            throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, entityName, taskInstanceId and date");
        }
    }

    /**
     * The DTO is named by the directory display name, not by the physical column name that the row
     * used.
     */
    private TaskInstanceResultEntityDataColumnDTO<?> createTaskInstanceResultEntityDataColumnDTO(DataColumnDirectoryDTO dataColumnInfo, LocalDate date, Integer taskInstId, String entityName, Object value) throws SQLException {
        TaskInstanceResultEntityDataColumnDTO<Object> dto = new TaskInstanceResultEntityDataColumnDTO<Object>();
        dto.setDataColumnDisplayName(dataColumnInfo.getColumnDisplayName());
        dto.setTaskInstanceId(taskInstId);
        dto.setEntityName(entityName);
        dto.setDate(date);
        dto.setValue(value);

        return dto;
    }

    /**
     * Range variant for the single-column lookup. Null dates are placed in the map as they are.
     */
    private Map<String, Object> buildParamsMap(String entityDataColumnDisplayName, Integer taskInstId, LocalDate startDate, LocalDate endDate, String entityName) throws SQLException {

        Map<String, Object> params = new HashMap<String, Object>();

        DataColumnDirectoryDTO columnInfoDTO = getColumn(entityDataColumnDisplayName);

        params.put("tableName", columnInfoDTO.getDataTableName());
        params.put("columnName", columnInfoDTO.getColumnName());
        params.put("taskInstanceId", taskInstId);
        params.put("entityName", entityName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return params;
    }

    
    @Override
    protected void validateDTOValuesNotNull(TaskInstanceResultEntityDataColumnDTO<?> dto) {
        
        String columnDisplayName = dto.getDataColumnDisplayName();
        String entityName = dto.getEntityName();
        Integer taskInstanceId = dto.getTaskInstanceId();
        LocalDate date = dto.getDate();
        
        if (columnDisplayName == null || taskInstanceId == null || date == null || entityName == null) {
            throw new IllegalArgumentException("Internal error - Column display name, task instance id, date and entityName cannot be null");
        }
    
    }

    @Override
    protected void doInsert(TaskInstanceResultEntityDataColumnDTO<?> dto, DataColumnDirectoryDTO dcdDTO, List<ColumnDisplayNameValuePairDTO> columnNameValuePairList) throws SQLException {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tableName", dcdDTO.getDataTableName());
        params.put("columnName", dcdDTO.getColumnName());
        params.put("taskInstanceId", dto.getTaskInstanceId());
        params.put("entityName", dto.getEntityName());
        params.put("date", dto.getDate());
        params.put("columnNameValuePairList", columnNameValuePairList);

        client.insert("taskinstanceresultentitydatacolumn.save", params);
    }

    @Override
    public int copy(String tableDisplayName, Integer fromTaskInstanceId, LocalDate startDate, LocalDate endDate, Integer toTaskInstanceId) throws SQLException {
        
        // Forwards unchanged to the inherited implementation.
        return super.copy(tableDisplayName, fromTaskInstanceId, startDate, endDate, toTaskInstanceId);
    }

    @Override
    public int copyInsert(Map<String, Object> params) throws SQLException {
    
        // The value returned by the mapped copyRows insert is cast to Integer and used as the row
        // count. A null return would fail on unboxing.
        int numberOfRowsEffected = (Integer) client.insert("taskinstanceresultentitydatacolumn.copyRows", params);
        return numberOfRowsEffected;
    }
}
