/*
 * Reads and writes per-entity result values of task instances, stored in data tables whose
 * physical table and column names are resolved from display names through the column and table
 * directory helpers inherited from the superclass. Reads build a parameter map, run a named mapped
 * statement through the inherited queryForListIfTableExists, and, for multi-column reads, turn
 * each returned row into DTOs grouped under the column display name. Writes either check for an
 * existing value and then save or update one column, or group DTOs per table and, for each table,
 * delete the day's rows for that task instance and entity before inserting all column values in
 * one statement. The inherited columnInfoMap cache and the client provider are shared by all these
 * paths.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultEntityDataColumnDAO;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultEntityDataColumnDTO;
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

public class TaskInstanceResultEntityDataColumnDAOImpl extends AbstractDataColumnDAO implements TaskInstanceResultEntityDataColumnDAO {

    /**
     * Chunk size handed to SQLBatchStrategy by saveOrReplaceMultipleColumnsBatch.
     */
    private static final int BATCH_CHUNK_SIZE = 1000;
    private static final Logger LOG = Logger.getLogger(TaskInstanceResultEntityDataColumnDAOImpl.class);

    /**
     * Guice supplies the client provider and both directory DAOs; all three go to the superclass,
     * which owns them.
     */
    @Inject
    public TaskInstanceResultEntityDataColumnDAOImpl(final SqlMapClientProvider sqlMapClientProvider,
                                                     final DataColumnDirectoryDAO dataColumnDirDAO,
                                                     final DataTableDirectoryDAO dataTableDirDAO) {
        super(sqlMapClientProvider, dataColumnDirDAO, dataTableDirDAO);
    }

    /**
     * The directory entry of the display name supplies the table and column for the query, and the
     * requested display name is then copied onto every returned DTO from the argument.
     */
    @Override
    public List<TaskInstanceResultEntityDataColumnDTO<?>> findColumnByKey(final String entityDataColumnDisplayName,
                                                                          final Integer taskInstanceId,
                                                                          final LocalDate startDate,
                                                                          final LocalDate endDate,
                                                                          final String entityName) throws SQLException {
    	final Map<String, Object> params =
                buildParamsMap(entityDataColumnDisplayName, taskInstanceId, startDate, endDate, entityName);

        final List<TaskInstanceResultEntityDataColumnDTO<?>> dtos =
                this.<TaskInstanceResultEntityDataColumnDTO<?>>queryForListIfTableExists("taskinstanceresultentitydatacolumn.findColumnByKey", params);
        for (final TaskInstanceResultEntityDataColumnDTO<?> dto : dtos) {
            dto.setEntityDataColumnDisplayName(entityDataColumnDisplayName);
        }
        return dtos;
    }


    /**
     * Delegates with ALL_ROWS, so the overload below picks the statement without a row limit.
     */
    @Override
    public Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>>
    findMultipleColumnsByKey(final String tableDisplayName,
                             final List<String> columnDisplayNameFilter,
                             final Integer taskInstanceId,
                             final LocalDate startDate,
                             final LocalDate endDate,
                             final String entityName) throws SQLException {
        return findMultipleColumnsByKey(tableDisplayName, columnDisplayNameFilter,
                                        taskInstanceId, startDate, endDate, entityName, ALL_ROWS);
    }
    
    /**
     * Like the other overload, but a rowLimit other than ALL_ROWS switches to the row-limited
     * statement, which reads it from the limitValue key. Example: rowLimit 50 runs
     * findMultipleColumnsByKeyWithRowLimit with limitValue 50.
     */
    @Override
    public Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>>
    findMultipleColumnsByKey(final String tableDisplayName,
                             final List<String> columnDisplayNameFilter,
                             final Integer taskInstanceId,
                             final LocalDate startDate,
                             final LocalDate endDate,
                             final String entityName,
                             final int rowLimit) throws SQLException {

        //Create a parameter Map object expected by the findMultipleColumnsByKey API
        final Map<String, Object> params = createParameterMap(tableDisplayName,
                                                              columnDisplayNameFilter,
                                                              taskInstanceId,
                                                              startDate,
                                                              endDate,
                                                              entityName);
        // Added even for ALL_ROWS; only the row-limited statement is chosen on it below.
        params.put("limitValue", rowLimit);
         List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>();
        if (rowLimit == ALL_ROWS) {
            rowsMap = this.<Map<String, Object>>queryForListIfTableExists("taskinstanceresultentitydatacolumn.findMultipleColumnsByKey", params);    
        } else {
            rowsMap = this.<Map<String, Object>>queryForListIfTableExists("taskinstanceresultentitydatacolumn.findMultipleColumnsByKeyWithRowLimit", params);                    
        }        
        
        LOG.debug("rowsMap size = " + rowsMap.size());
        // Raw rows are turned into lists of DTOs keyed by column display name.
        return digestRowsMap(rowsMap);
    }

    /**
     * Shared by both multi-column reads. The requested display names are narrowed to those
     * belonging to the table; when that leaves an empty list an empty map is returned with none of
     * the query keys, while a null list passes through as a null columnNameList. Example: filter
     * [a, b] with neither in the table gives {}.
     */
    private Map<String, Object> createParameterMap(final String tableDisplayName,
                                                   final List<String> columnDisplayNameFilter,
                                                   final Integer taskInstanceId,
                                                   final LocalDate startDate,
                                                   final LocalDate endDate,
                                                   final String entityName)throws SQLException
    {         
        final List<String> columnNames = filterColumnNamesByTable(columnDisplayNameFilter, tableDisplayName);

        if ((columnNames != null) && (columnNames.isEmpty())) {
            // None of the requested columns belong to this table -
            // in this case we just return an empty map
            return Maps.newHashMap();
        }
       
        final Map<String, Object> params = new HashMap<String, Object>();
        // The display name is mapped to the physical table name that the statement places into its
        // SQL.
        final String tableName = getTableName(tableDisplayName);
        params.put("tableName", tableName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("columnNameList", columnNames);
        params.put("taskInstanceId", taskInstanceId);
        params.put("entityName", entityName);
        
        return params;
    }
    
    /**
     * Each row must carry task_inst_id as an Integer, dt as a java.sql.Date and entityname as a
     * String; these keys are read first and every other column of the row becomes one DTO under
     * that column's display name. Example: a row {task_inst_id=7, dt=d, entityname=e, c1=3} adds a
     * DTO (7, d, e, 3) to the list of c1's display name.
     */
    private Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> digestRowsMap(final List<Map<String, Object>> rowsMap) throws SQLException
    {
        final Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> resultMap =
                new HashMap<String, List<TaskInstanceResultEntityDataColumnDTO<?>>>();
        
        for (final Map<String, Object> rowMap : rowsMap) {
            LOG.debug("new row - row map size = " + rowMap.size());            
            final Integer rowTaskInstanceId = (Integer)rowMap.get("task_inst_id");
            LOG.debug("task instance id for row = " + rowTaskInstanceId);
            // The cast requires the driver to return the date column as java.sql.Date; the Joda
            // LocalDate keeps only the date fields.
            final LocalDate rowDate = LocalDate.fromDateFields((Date)rowMap.get("dt"));
            LOG.debug("date for row = " + rowDate);
            final String rowEntityName = (String)rowMap.get("entityname");
            LOG.debug("entity name for row = " + rowEntityName);
            
            for (final Map.Entry<String, Object> rowItem : rowMap.entrySet()) {
                final String columnName = rowItem.getKey();
                final Object value = rowItem.getValue();
                // Key columns are not data values; entityName is matched ignoring case so the
                // lowercase entityname key read above is skipped too, and entity_id is skipped
                // though never read.
                if ("dt".equals(columnName) || "entityName".equalsIgnoreCase(columnName) || "entity_id".equals(columnName)
                		|| "task_inst_id".equals(columnName)) {
                    continue;
                }
                LOG.debug("   rowItem columnName - " + columnName);
                LOG.debug("   rowItem value - " + value);

                // The directory lookup by physical column name is cached in the inherited
                // columnInfoMap, so later rows and later calls reuse it without another lookup.
                DataColumnDirectoryDTO dataColumnInfo = columnInfoMap.get(columnName);
                if (dataColumnInfo == null) {
                    dataColumnInfo = dataColumnDirDAO.findByColumnName(columnName);
                    columnInfoMap.put(columnName, dataColumnInfo);
                }
                // The list is created before the null check, so a column that is null in every row
                // still appears with an empty list.
                List<TaskInstanceResultEntityDataColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
                if (dataColumnList == null) {
                    dataColumnList = new ArrayList<TaskInstanceResultEntityDataColumnDTO<?>>();
                    resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
                }
                if (value != null) {
                    dataColumnList.add(createTaskInstanceResultEntityDataColumnDTO(dataColumnInfo, rowDate, rowTaskInstanceId, rowEntityName, value));
                }
            }
        }                
        return resultMap;
    }
    
    /**
     * Same flow as the row-limited read but with no start date; dateLimit -1 selects the unlimited
     * statement, any other value the date-limited one, and the dateLimit key is added in both
     * cases.
     */
    @Override
    public Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>>
    findMultipleColumnsByKeyWithDateLimit(final String tableDisplayName,
                             final List<String> columnDisplayNameFilter,
                             final Integer taskInstanceId,
                             final LocalDate endDate,
                             final String entityName,
                             final int dateLimit) throws SQLException {

        //Create a parameter Map object expected by the findMultipleColumnsByKey API
        final Map<String, Object> params = createParameterMap(tableDisplayName,
                                                              columnDisplayNameFilter,
                                                              taskInstanceId,
                                                              null,
                                                              endDate,
                                                              entityName);
        params.put("dateLimit", dateLimit);
        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>();
        if (dateLimit == -1) {
            rowsMap = this.<Map<String, Object>>queryForListIfTableExists("taskinstanceresultentitydatacolumn.findMultipleColumnsByKey", params);            
        } else {
            rowsMap = this.<Map<String, Object>>queryForListIfTableExists("taskinstanceresultentitydatacolumn.findMultipleColumnsByKeyWithDateLimit", params);                       
        } 
        
        LOG.debug("rowsMap size = " + rowsMap.size());
        return digestRowsMap(rowsMap);
    }
    
    /**
     * A null value makes buildParamsMap return null, so nothing is written and only a debug line
     * is logged.
     */
    @Override
    public void saveOrUpdate(final TaskInstanceResultEntityDataColumnDTO<?> dto) throws SQLException {
    	LOG.debug("saveOrUpdate");
        final Map<String, Object> params = buildParamsMap(dto);
        if (params != null) {
            // Existence is checked by reading the same column with the DTO's date as both start
            // and end, so only that day decides between save and update.
            if (findColumnByKey(dto.getEntityDataColumnDisplayName(),
                                dto.getTaskInstanceId(),
                                dto.getDate(),
                                dto.getDate(),
                                dto.getEntityName()).isEmpty()) {
            	LOG.debug("record does not exist - save");
                clientProvider.get().insert("taskinstanceresultentitydatacolumn.save", params);
            } else {
            	LOG.debug("record does exist - update");
                // The update statement is issued through the client's insert method, with the same
                // parameters as the save.
                clientProvider.get().insert("taskinstanceresultentitydatacolumn.update", params);
            }
        } else {
        	LOG.debug("val is null.");        	
        }
    }


    /**
     * This method will save a collection of column data lists, replacing the existing rows.
     * The lists are sent to the database in batches of 1000.
     */
    @Override
    public void saveOrReplaceMultipleColumnsBatch(final Collection<List<TaskInstanceResultEntityDataColumnDTO<?>>> dtos) throws SQLException {
        LOG.debug("saveMultipleColumnsCollection");
        // The strategy gets the chunk size, the current client and this class name; it is created
        // per call, so no batch state is kept between calls.
        final SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE,
                                                              clientProvider.get(),
                                                              this.getClass().getName());

        LOG.debug("Starting a batch");
        // Each list goes through the full delete-then-insert of saveOrReplaceMultipleColumns
        // between the strategy's beforeSave and afterSave, and afterAll is called once after the
        // last list.
        for (final List<TaskInstanceResultEntityDataColumnDTO<?>> dtoList : dtos) {
            batcher.beforeSave();
            saveOrReplaceMultipleColumns(dtoList);
            batcher.afterSave();
        }
        batcher.afterAll();
    }

    /**
     * This method will replace the column data of the dtos, grouped per table.
     */
    @Override
    public void saveOrReplaceMultipleColumns(final List<TaskInstanceResultEntityDataColumnDTO<?>> dtos) throws SQLException {
    	LOG.debug("saveMultipleColumns");
        if (dtos.isEmpty()) {
            return;
        }

        final ListMultimap<String, TaskInstanceResultEntityDataColumnDTO<?>> columnsPerTable = groupColumnsPerTableDisplayName(dtos);
        for (final String tableDisplayName : columnsPerTable.keySet()) {
            saveOrReplaceMultipleColumnsSingleTable(tableDisplayName, columnsPerTable.get(tableDisplayName));
        }
    }

    /**
     * buildParamsMap runs before the delete, so DTOs with mixed keys throw without deleting
     * anything, and a list whose values are all null gives null params and leaves the table
     * untouched.
     */
    private void saveOrReplaceMultipleColumnsSingleTable(final String tableDisplayName,
                                                         final List<TaskInstanceResultEntityDataColumnDTO<?>> dtos) throws SQLException {
        final Map<String, Object> params = buildParamsMap(dtos);
        if (params != null) {
            //First delete the existing rows for this task instance, date and entity
            final TaskInstanceResultEntityDataColumnDTO<?> dto = dtos.get(0);
            // Start and end date are both the first DTO's date, so exactly that day's rows for the
            // task instance and entity are cleared.
            delete(tableDisplayName, dto.getTaskInstanceId(), dto.getDate(), dto.getDate(), dto.getEntityName());
            //Insert all rows for the columns in the dtos parameter
            clientProvider.get().insert("taskinstanceresultentitydatacolumn.save", params);
        }
    }
    
    /**
     * Delete the rows of a table for a task instance, entity and date range.
     * @return The number of rows deleted.
     */
    @Override
	public int delete(String tableDisplayName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
			String entityName) throws SQLException {
		// The table name is resolved from the display name just as in the reads; the returned
		// count comes from the client's delete.
		final Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("tableName", getTableName(tableDisplayName));
        params.put("taskInstanceId", taskInstanceId);
        params.put("entityName", entityName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return clientProvider.get().delete("taskinstanceresultentitydatacolumn.delete", params);
	}

	/**
	 * The table a DTO belongs to is the table listed in its column's directory entry.
	 */
	private String getTableDisplayName(final TaskInstanceResultEntityDataColumnDTO<?> dto) throws SQLException {
        final DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getEntityDataColumnDisplayName());
        return columnInfoDTO.getDataTableDisplayName();
    }

    /**
     * Parameters for the single-column save or update. The column's directory entry is looked up
     * before the value check, and a null value returns null to tell the caller to skip the write.
     */
    private Map<String, Object> buildParamsMap(final TaskInstanceResultEntityDataColumnDTO<?> dto) throws SQLException {
        final Map<String, Object> params = new HashMap<String, Object>();
        final DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getEntityDataColumnDisplayName());
        if (dto.getValue() != null) {
            params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
            params.put("columnName", columnInfoDTO.getColumnName());
            params.put("taskInstanceId", dto.getTaskInstanceId());
            params.put("entityName", dto.getEntityName());
            params.put("date", dto.getDate());
            params.put("val", dto.getValue());
            return params;
        } else {
            return null;
        }
    }

    /**
     * Builds one insert for many columns of a single row. DTOs with null values are ignored; i
     * counts the accepted ones, so the first accepted DTO sets the expected table, entity, task
     * instance and date and each later one must match. Example: columns a and b in table T for
     * dates d1 and d2 throw IllegalArgumentException.
     */
    private Map<String, Object> buildParamsMap(final List<TaskInstanceResultEntityDataColumnDTO<?>> dtos) throws SQLException {
        final Map<String, Object> params = new HashMap<String, Object>();
        String prevTableDisplayName = null;
        String prevEntityName = null;
        Integer prevTaskInstanceId = null;
        LocalDate prevDate = null;

        final List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayListWithCapacity(dtos.size());

        int i = 0;
        for (final TaskInstanceResultEntityDataColumnDTO<?> dto : dtos) {
            if (dto.getValue() != null) {
                final DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getEntityDataColumnDisplayName());
                final String tableDisplayName = columnInfoDTO.getDataTableDisplayName();
                // In the grouped save path validateDTOValuesNotNull has already run, so these
                // equals calls see non-null keys.
                if (i > 0 && (!prevTableDisplayName.equals(tableDisplayName) ||
                              !prevEntityName.equals(dto.getEntityName()) ||
                              !prevTaskInstanceId.equals(dto.getTaskInstanceId()) ||
                			  !prevDate.equals(dto.getDate()))) {
                    throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, entityName, taskInstanceId and date");
                }
                prevTableDisplayName = tableDisplayName;
                prevEntityName = dto.getEntityName();
                prevTaskInstanceId = dto.getTaskInstanceId();
                prevDate = dto.getDate();
                // The pair holds the physical column name from the directory, not the display
                // name, next to the value.
                columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(columnInfoDTO.getColumnName(), dto.getValue()));
                i++;
            }
        }
        final String tableName = getTableName(prevTableDisplayName);
        params.put("tableName", tableName);
        params.put("entityName", prevEntityName);
        params.put("taskInstanceId", prevTaskInstanceId);
        params.put("date", prevDate);
        params.put("columnNameValuePairList", columnNameValuePairList);
        // Null when every value was null, which makes callers skip both the delete and the insert.
        return columnNameValuePairList.isEmpty() ? null : params;
    }

    /**
     * Builds a read result DTO; the display name comes from the directory entry, not from the
     * physical column name.
     */
    private TaskInstanceResultEntityDataColumnDTO<?>  createTaskInstanceResultEntityDataColumnDTO(final DataColumnDirectoryDTO dataColumnInfo,
            final LocalDate date, final Integer taskInstanceId, final String entityName, final Object value) throws SQLException {
        final TaskInstanceResultEntityDataColumnDTO<Object> dto = new TaskInstanceResultEntityDataColumnDTO<Object>();
        dto.setEntityDataColumnDisplayName(dataColumnInfo.getColumnDisplayName());
        dto.setTaskInstanceId(taskInstanceId);
        dto.setEntityName(entityName);
        dto.setDate(date);
        dto.setValue(value);
        return dto;
    }

    /**
     * Parameters for the single-column read, with a date range given by startDate and endDate.
     */
    private Map<String, Object> buildParamsMap(final String entityDataColumnDisplayName,
                                               final Integer taskInstanceId,
                                               final LocalDate startDate,
                                               final LocalDate endDate,
                                               final String entityName) throws SQLException {
        final Map<String, Object> params = new HashMap<String, Object>();
        final DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(entityDataColumnDisplayName);
        params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
        params.put("columnName", columnInfoDTO.getColumnName());
        params.put("taskInstanceId", taskInstanceId);
        params.put("entityName", entityName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return params;
    }

    /**
     * ArrayListMultimap keeps each table's DTOs in their input order, so the first DTO of each
     * group is the first one given for that table.
     */
    private ListMultimap<String, TaskInstanceResultEntityDataColumnDTO<?>>
    groupColumnsPerTableDisplayName(final List<TaskInstanceResultEntityDataColumnDTO<?>> dtos) throws SQLException {
        final ListMultimap<String, TaskInstanceResultEntityDataColumnDTO<?>> columnsPerTable = ArrayListMultimap.create();
        for (final TaskInstanceResultEntityDataColumnDTO<?> dto : dtos) {
            validateDTOValuesNotNull(dto);
            columnsPerTable.put(getTableDisplayName(dto), dto);
        }
        return columnsPerTable;
    }

    /**
     * All four key fields must be set because they select the rows to delete and are compared
     * across DTOs; the value itself may be null.
     */
    private void validateDTOValuesNotNull(final TaskInstanceResultEntityDataColumnDTO<?> dto) {
        final String columnDisplayName = dto.getEntityDataColumnDisplayName();
        final String entityName = dto.getEntityName();
        final Integer taskInstanceId = dto.getTaskInstanceId();
        final LocalDate date = dto.getDate();
        if (columnDisplayName == null || taskInstanceId == null || date == null ||
                        entityName == null) {
            throw new IllegalArgumentException("Internal error - Column display name, task instance id, date and entityName cannot be null");
        }
    }
}
