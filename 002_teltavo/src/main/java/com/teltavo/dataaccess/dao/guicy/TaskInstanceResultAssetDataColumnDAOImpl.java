/*
 * Reads, writes, deletes and copies per-symbol, per-date values of a task instance's result data
 * columns through named statements on the SqlMapClient. Callers pass column or table display
 * names, and each method turns them into stored table and column names before it builds the
 * parameter map for a statement. The inherited column lookup, filterColumnsByTable and the table
 * cache do this translation. Multi-column reads get back wide rows, one column per requested data
 * column, and parseResultRows pivots them into DTO lists keyed by display name. Multi-column
 * inserts and copies go through base-class templates, which this class adapts by overriding
 * validateDTOValuesNotNull, buildColumnNameAndValuePairList, doInsert, copyInsert and
 * addCopyColumns.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultAssetDataColumnDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultAssetDataColumnDTO;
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

public class TaskInstanceResultAssetDataColumnDAOImpl extends
        AbstractTaskInstanceResultDataColumnDAO<TaskInstanceResultAssetDataColumnDTO<?>> implements
        TaskInstanceResultAssetDataColumnDAO {
    private final static Logger LOG = Logger.getLogger(TaskInstanceResultAssetDataColumnDAOImpl.class);

    /**
     * Guice supplies the client, the column directory DAO and both caches, and all four are handed
     * to the base class, which owns them.
     */
    @Inject
    public TaskInstanceResultAssetDataColumnDAOImpl(final SqlMapClient client,
            final DataColumnDirectoryDAO dataColumnDirDAO, IDataColumnDirectoryCache columnCache,
            IDataTableDirectoryCache tableCache) {
        super(client, dataColumnDirDAO, columnCache, tableCache);
    }

    /**
     * Resolves the display name to its stored table and column through buildParamsMap, then
     * fetches that column's rows for one task instance, symbol and date range. Each returned DTO
     * is then given the display name the caller used.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public List<TaskInstanceResultAssetDataColumnDTO<?>> findColumnByKey(String assetDataColumnDisplayName,
            Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String primarySymbol) throws SQLException {
        Map<String, Object> params = buildParamsMap(assetDataColumnDisplayName, taskInstanceId, startDate, endDate,
                primarySymbol);

        // The raw cast is needed because queryForList returns an untyped list, which is why the
        // unchecked and rawtypes warnings are suppressed.
        List<TaskInstanceResultAssetDataColumnDTO<?>> dtos = (List) client.queryForList(
                "taskinstanceresultassetdatacolumn.findColumnByKey", params);

        for (TaskInstanceResultAssetDataColumnDTO<?> dto : dtos) {
            dto.setDataColumnDisplayName(assetDataColumnDisplayName);
        }
        return dtos;
    }

    /**
     * Reads only the first row the statement returns and converts each of its java.sql.Date
     * entries into a Joda LocalDate under the same key. An empty result makes rowsMap.get(0) throw
     * IndexOutOfBoundsException.
     */
    @SuppressWarnings({ "unchecked", "null" })
    @Override
    public Map<String, LocalDate> findLatestAndEarliestDates(Integer taskInstanceId, List<String> tablesNames)
            throws SQLException {
        Map<String, Object> params = Maps.newHashMap();
        params.put("taskInstanceId", taskInstanceId);
        params.put("tableNameList", tablesNames);

        List<Map<String, Date>> rowsMap = (List<Map<String, Date>>) client.queryForList(
                "taskinstanceresultassetdatacolumn.findLatestAndEarliestDates", params);

        Map<String, LocalDate> latestAndEarliestDates = Maps.newHashMap();

        for (Map.Entry<String, Date> entry : rowsMap.get(0).entrySet()) {
            latestAndEarliestDates.put(entry.getKey(), new LocalDate(entry.getValue()));
        }

        return latestAndEarliestDates;
    }

    /**
     * Keeps only the requested columns that filterColumnsByTable finds for the given table,
     * queries them all in one statement and pivots the wide rows by display name. If no column
     * survives the filter, an immutable empty map is returned and no query runs.
     */
    @SuppressWarnings({ "unchecked", "null", "rawtypes" })
    @Override
    public Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> findMultipleColumnsByKey(
            String tableDisplayName, List<String> columnDisplayNameFilter, Integer taskInstanceId,
            LocalDate startDate, LocalDate endDate, String primarySymbol) throws SQLException {
        List<DataColumnDirectoryDTO> columns = filterColumnsByTable(columnDisplayNameFilter, tableDisplayName);

        // if no results to look for, return empty map
        if (columns != null && columns.isEmpty()) {
            return Collections.emptyMap();
        }

        // This map is keyed by stored column name. It supplies the columnNameList parameter and
        // later maps each result column back to its directory entry.
        Map<String, DataColumnDirectoryDTO> columnsByColumnName = getColumnsByColumnsName(columns);
        Map<String, Object> params = getParameters(taskInstanceId, startDate, endDate, primarySymbol, columns,
                columnsByColumnName);

        List<Map<String, Object>> rowsMap = (List<Map<String, Object>>) client.queryForList(
                "taskinstanceresultassetdatacolumn.findMultipleColumnsByKey", params);

        LOG.debug(new StringBuilder("rowsMap size = ")
                .append(rowsMap.size()).toString());

        return parseResultRows(rowsMap, columnsByColumnName);
    }

    /**
     * The table name comes from the first column alone, so every entry in columns must belong to
     * that table. columns must also be non-empty, or iterator().next() throws
     * NoSuchElementException; the caller's early return on an empty list ensures this.
     */
    private Map<String, Object> getParameters(Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
            String primarySymbol, List<DataColumnDirectoryDTO> columns,
            Map<String, DataColumnDirectoryDTO> columnsByColumnName) {
        // The expected size of six matches the six entries put below.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(6);

        String dataTableName = columns.iterator().next().getDataTableName();
        params.put("tableName", dataTableName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("columnNameList", Lists.newArrayList(columnsByColumnName.keySet()));
        params.put("taskInstanceId", taskInstanceId);
        params.put("primarySymbol", primarySymbol);
        return params;
    }

    /**
     * Turns each wide row into one DTO per non-null data column, grouped by display name. Example:
     * requested columns close_px and open_px, with display names Close and Open, and a row
     * {task_inst_id=7, dt, primarysymbol, assettype, close_px=10.5, open_px=null}. Close gets one
     * DTO with value 10.5, and Open gets an empty list. Any other unexpected column raises
     * IllegalArgumentException.
     */
    private Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> parseResultRows(
            List<Map<String, Object>> rowsMap, Map<String, DataColumnDirectoryDTO> columnsByColumnName)
            throws SQLException {
        // One map per common field. They are created fresh for each call and passed to the
        // deduplicate helpers together with the row key each helper reads.
        Map<Integer, Integer> taskInstCache = Maps.newHashMap();
        Map<Date, LocalDate> dateCache = Maps.newHashMap();
        Map<String, String> assetTypeCache = Maps.newHashMap();
        Map<String, String> symbolCache = Maps.newHashMap();
        Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> resultMap = Maps.newHashMap();

        for (Map<String, Object> rowMap : rowsMap) {
            // The helpers read the lowercase keys task_inst_id, dt, primarysymbol and assettype.
            Integer rowTaskInstanceId = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "task_inst_id",
                    taskInstCache, Integer.class);
            LocalDate rowDate = TaskInstanceResultAssetDAOUtil.deduplicateDate(rowMap, "dt", dateCache);
            String rowPrimarySymbol = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "primarysymbol", symbolCache,
                    String.class);
            String rowAssetType = TaskInstanceResultAssetDAOUtil.deduplicate(rowMap, "assettype", assetTypeCache,
                    String.class);

            // The guard keeps the string building off the path when debug logging is disabled.
            if (LOG.isDebugEnabled()) {
                LOG.debug(new StringBuilder("new row - row map size = ")
                        .append(rowMap.size()).toString());
                LOG.debug(new StringBuilder("task instance id for row = ")
                        .append(rowTaskInstanceId).toString());
                LOG.debug(new StringBuilder("date for row = ")
                        .append(rowDate).toString());
                LOG.debug(new StringBuilder("primary symbol for row = ")
                        .append(rowPrimarySymbol).toString());
                LOG.debug(new StringBuilder("asset type for row = ")
                        .append(rowAssetType).toString());
            }

            // After the common fields are skipped, every remaining entry must be one of the
            // requested columns.
            for (Map.Entry<String, Object> rowItem : rowMap.entrySet()) {
                String columnName = rowItem.getKey();
                Object value = rowItem.getValue();

                // skip common fields
                if ("dt".equals(columnName) || "primarySymbol".equalsIgnoreCase(columnName) || "asset_id".equals(columnName) || "assetType".equalsIgnoreCase(columnName)
                        || "task_inst_id".equals(columnName)) {
                    continue;
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug(new StringBuilder("   rowItem columnName - ")
                            .append(columnName).toString());
                    LOG.debug(new StringBuilder("   rowItem value - ")
                            .append(value).toString());
                }

                // The lookup uses the key exactly as the row returns it, so the statement's column
                // labels must match the directory's stored column names.
                DataColumnDirectoryDTO dataColumnInfo = columnsByColumnName.get(columnName);
                if (dataColumnInfo == null) {
                    throw new IllegalArgumentException(new StringBuilder("Column ").append(columnName)
                            .append(" not found!").toString());
                }
                List<TaskInstanceResultAssetDataColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo
                        .getColumnDisplayName());
                // The list is created before the null check, so a column whose values are all null
                // still appears in the result with an empty list.
                if (dataColumnList == null) {
                    dataColumnList = new ArrayList<TaskInstanceResultAssetDataColumnDTO<?>>();
                    resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
                }

                if (value != null) {
                    dataColumnList.add(createTaskInstanceResultAssetDataColumnDTO(dataColumnInfo, rowDate,
                            rowTaskInstanceId, rowPrimarySymbol, rowAssetType, value));
                }
            }
        }
        return resultMap;
    }

    /**
     * A DTO with a null value yields null params and writes nothing. Otherwise the existence check
     * uses the DTO's date as both start and end, and the result selects either the save or the
     * update statement.
     */
    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public void saveOrUpdate(TaskInstanceResultAssetDataColumnDTO<?> dto) throws SQLException {
        LOG.debug("saveOrUpdate");
        Map<String, Object> params = buildParamsMap(dto);
        if (params != null) {
            if (findColumnByKey(dto.getDataColumnDisplayName(), dto.getTaskInstanceId(), dto.getDate(), dto.getDate(),
                    dto.getPrimarySymbol()).isEmpty()) {
                LOG.debug("record does not exist - save");
                client.insert("taskinstanceresultassetdatacolumn.save", params);
            } else {
                LOG.debug("record does exist - update");
                // The update statement is issued through client.insert, and its return value is
                // not used.
                client.insert("taskinstanceresultassetdatacolumn.update", params);
            }
        } else {
            LOG.debug("val is null.");
        }
    }

    /**
     * Passes the whole collection to the base batch template. Unlike the other two insert methods,
     * its Save action on unique exceptions is THROW_EXCEPTION_NORMALLY rather than RETRY.
     */
    @Override
    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
    public void insertMultipleColumnsBatch(Collection<List<TaskInstanceResultAssetDataColumnDTO<?>>> listCollection)
            throws SQLException {
        super.insertMultipleColumnsInBatchTemplate(listCollection);
    }

    /**
     * An empty list returns before the base template is reached, so no statement runs for it.
     */
    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public void insertMultipleColumns(List<TaskInstanceResultAssetDataColumnDTO<?>> dtos) throws SQLException {
        LOG.debug("saveMultipleColumns");

        if (dtos.isEmpty()) {
            return;
        }

        super.insertMultipleColumnsTemplate(dtos);
    }

    /**
     * These four fields identify a stored row and must all be present. The value is not checked
     * here, because later steps drop null values.
     */
    @Override
    protected void validateDTOValuesNotNull(TaskInstanceResultAssetDataColumnDTO<?> dto) {
        String columnDisplayName = dto.getDataColumnDisplayName();
        String primarySymbol = dto.getPrimarySymbol();
        Integer taskInstanceId = dto.getTaskInstanceId();
        LocalDate date = dto.getDate();
        if (columnDisplayName == null || taskInstanceId == null || date == null || primarySymbol == null) {
            throw new IllegalArgumentException(
                    "Internal error - Column display name, task instance id, date and primarySymbol cannot be null");
        }
    }

    /**
     * Deletes the rows of one task instance and symbol within a date range, in the table that the
     * table cache maps the display name to, and returns the row count from client.delete. The map
     * starts with capacity three and grows to hold five entries.
     */
    @Override
    public int delete(String tableDisplayName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
            String primarySymbol) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);

        params.put("tableName", tableCache.getTableName(tableDisplayName));
        params.put("taskInstanceId", taskInstanceId);
        params.put("primarySymbol", primarySymbol);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return client.delete("taskinstanceresultassetdatacolumn.delete", params);
    }

    /**
     * taskInstanceId and the dates are not checked here. Failed preconditions throw
     * IllegalArgumentException.
     */
    @Override
    public int deleteForSymbols(String tableDisplayName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
            Collection<String> primarySymbolList) throws SQLException {
        Preconditions.checkArgument(StringUtils.isNotBlank(tableDisplayName),
                "You must provide table display name");
        Preconditions.checkArgument(primarySymbolList != null, "Symbols cannot be null");
        // This check must come after the null check, or isEmpty would throw NullPointerException
        // instead.
        Preconditions.checkArgument(primarySymbolList.isEmpty() == false, "Symbols cannot be empty");

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("tableName", tableCache.getTableName(tableDisplayName));
        params.put("taskInstanceId", taskInstanceId);
        params.put("primarySymbolList", primarySymbolList);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return client.delete("taskinstanceresultassetdatacolumn.deleteForSymbols", params);
    }

    /**
     * Builds the key-lookup parameters for findColumnByKey, taking the table and column from the
     * directory entry for the display name.
     */
    private Map<String, Object> buildParamsMap(String assetDataColumnDisplayName, Integer taskInstanceId,
            LocalDate startDate, LocalDate endDate, String primarySymbol) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();

        DataColumnDirectoryDTO columnInfoDTO = getColumn(assetDataColumnDisplayName);

        params.put("tableName", columnInfoDTO.getDataTableName());
        params.put("columnName", columnInfoDTO.getColumnName());
        params.put("taskInstanceId", taskInstanceId);
        params.put("primarySymbol", primarySymbol);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return params;
    }

    /**
     * The column lookup runs before the value is checked, so an unknown display name still goes
     * through getColumn even when the value is null. A null value returns null, which saveOrUpdate
     * treats as nothing to write.
     */
    private Map<String, Object> buildParamsMap(TaskInstanceResultAssetDataColumnDTO<?> dto) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();

        DataColumnDirectoryDTO columnInfoDTO = getColumn(dto.getDataColumnDisplayName());

        if (dto.getValue() != null) {
            params.put("tableName", columnInfoDTO.getDataTableName());
            params.put("columnName", columnInfoDTO.getColumnName());
            params.put("taskInstanceId", dto.getTaskInstanceId());
            params.put("primarySymbol", dto.getPrimarySymbol());
            // A single date key is used, unlike the startDate and endDate range keys in the lookup
            // map.
            params.put("date", dto.getDate());
            params.put("val", dto.getValue());
        } else {
            params = null;
        }

        return params;
    }

    /**
     * Gathers stored column name and value pairs for the non-null values. Each one must share the
     * table, symbol, task instance and date of the previous non-null pair, which makes all of them
     * equal. Example: values 1, null, 2 give two pairs, and the third pair is compared with the
     * first. Null-valued pairs are neither added nor compared.
     */
    @Override
    protected List<ColumnDisplayNameValuePairDTO> buildColumnNameAndValuePairList(
            List<Pair<TaskInstanceResultAssetDataColumnDTO<?>, DataColumnDirectoryDTO>> dtoPairs) throws SQLException {
        String prevTableName = null;
        String prevPrimarySymbol = null;
        Integer prevTaskInstanceId = null;
        LocalDate prevDate = null;
        int i = 0;

        List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();

        for (Pair<TaskInstanceResultAssetDataColumnDTO<?>, DataColumnDirectoryDTO> pair : dtoPairs) {
            TaskInstanceResultAssetDataColumnDTO<?> tirDTO = pair.getLeft();
            DataColumnDirectoryDTO dcdDTO = pair.getRight();

            // Add this dto to the list only if the value isn't null
            if (tirDTO.getValue() != null) {
                // i counts only non-null entries, so the first kept pair has nothing to compare
                // against and simply sets the previous values.
                if (i++ > 0) {
                    validateParametersRemainTheSame(prevTableName, prevPrimarySymbol, prevTaskInstanceId, prevDate,
                            tirDTO, dcdDTO);
                }

                prevTableName = dcdDTO.getDataTableName();
                prevPrimarySymbol = tirDTO.getPrimarySymbol();
                prevTaskInstanceId = tirDTO.getTaskInstanceId();
                prevDate = tirDTO.getDate();

                columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(dcdDTO.getColumnName(), tirDTO.getValue()));
            }
        }

        return columnNameValuePairList;
    }

    /**
     * The values are compared with equals on the previous ones, so a null table name, symbol, task
     * instance id or date in the previous pair raises NullPointerException rather than the
     * IllegalArgumentException below.
     */
    private void validateParametersRemainTheSame(String prevTableName, String prevPrimarySymbol,
            Integer prevTaskInstanceId, LocalDate prevDate, TaskInstanceResultAssetDataColumnDTO<?> dto,
            DataColumnDirectoryDTO column) {
        if (prevTableName.equals(column.getDataTableName()) && prevPrimarySymbol.equals(dto.getPrimarySymbol())
                && prevTaskInstanceId.equals(dto.getTaskInstanceId()) && prevDate.equals(dto.getDate())) {
            return;
        }

        throw new IllegalArgumentException(
                "Internal error - All dtos should have the same tableName, primarySymbol, taskInstanceId and date");
    }

    /**
     * The DTO is typed with Object so that any column value from the result row can be stored
     * as-is.
     */
    private TaskInstanceResultAssetDataColumnDTO<?> createTaskInstanceResultAssetDataColumnDTO(
            DataColumnDirectoryDTO dataColumnInfo, LocalDate date, Integer taskInstanceId, String primarySymbol,
            String assetType, Object value) throws SQLException {
        TaskInstanceResultAssetDataColumnDTO<Object> dto = new TaskInstanceResultAssetDataColumnDTO<Object>();
        dto.setDataColumnDisplayName(dataColumnInfo.getColumnDisplayName());
        dto.setTaskInstanceId(taskInstanceId);
        dto.setPrimarySymbol(primarySymbol);
        dto.setAssetType(assetType);
        dto.setDate(date);
        dto.setValue(value);

        return dto;
    }

    /**
     * The row key comes from dto and the table from dcdDTO. The full pair list goes into the same
     * save statement that saveOrUpdate uses for single values, together with dcdDTO's own column
     * name.
     */
    @Override
    protected void doInsert(TaskInstanceResultAssetDataColumnDTO<?> dto, DataColumnDirectoryDTO dcdDTO,
            List<ColumnDisplayNameValuePairDTO> columnNameValuePairList) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("tableName", dcdDTO.getDataTableName());
        params.put("columnName", dcdDTO.getColumnName());
        params.put("taskInstanceId", dto.getTaskInstanceId());
        params.put("primarySymbol", dto.getPrimarySymbol());
        params.put("date", dto.getDate());
        params.put("columnNameValuePairList", columnNameValuePairList);

        client.insert("taskinstanceresultassetdatacolumn.save", params);
    }

    /**
     * Delegates unchanged to the base copy, which uses copyInsert and addCopyColumns below.
     */
    @Override
    public int copy(String tableDisplayName, Integer fromTaskInstanceId, LocalDate startDate, LocalDate endDate,
            Integer toTaskInstanceId) throws SQLException {
        return super.copy(tableDisplayName, fromTaskInstanceId, startDate, endDate, toTaskInstanceId);
    }

    /**
     * The copied-row count is the object returned by client.insert, which the cast requires to be
     * an Integer.
     */
    @Override
    protected int copyInsert(Map<String, Object> params) throws SQLException {
        return (Integer) client.insert("taskinstanceresultassetdatacolumn.copyRows", params);
    }

    /**
     * Returns the parameters unchanged, so copies for this table add no extra columns.
     */
    @Override
    protected Map<String, Object> addCopyColumns(Map<String, Object> params, String tableDisplayName)
            throws SQLException {
        return params;
    }
}
