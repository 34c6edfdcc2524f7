/*
 * Reads and writes per-country values of data columns, where each table row holds one country's
 * values for one date, through named SQL statements run on the client from the provider. Callers
 * name columns by display name, and the parameter builders resolve each one through the column
 * directory to a physical table and column name. They then add the country code, dates and values
 * to a parameter map. Reads return one DTO per non-null value, grouped by display name for
 * multi-column queries. Writes are single-value upserts, a column-wide replace for one date (null
 * the column, then upsert), and whole-row replace (delete, then insert), with the batch forms
 * wrapped in startBatch/executeBatch on the client.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataCountryColumnDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataCountryColumnDTO;
import com.teltavo.dataaccess.key.DataCountryColumnKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.Lists;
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

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * @see DataCountryColumnDAO
 */
public class DataCountryColumnDAOImpl extends AbstractDataColumnDAO implements DataCountryColumnDAO
{
    private static final Logger LOG = Logger.getLogger(DataCountryColumnDAOImpl.class);
    /**
     * Upper bound on the saveOrUpdate calls grouped into one executeBatch by saveOrUpdateBatch; it
     * does not affect saveOrReplaceMultipleColumnsBatch, which uses a single batch.
     */
    private static final int BATCH_SIZE_FOR_BATCH_UPDATES = 1000;

    /**
     * The base class receives these collaborators; this class uses the inherited clientProvider,
     * dataColumnDirDAO and columnInfoMap.
     */
    @Inject
    public DataCountryColumnDAOImpl(SqlMapClientProvider sqlMapClientProvider, DataColumnDirectoryDAO dataColumnDirDAO,
            DataTableDirectoryDAO dataTableDirDAO)
    {
        super(sqlMapClientProvider, dataColumnDirDAO, dataTableDirDAO);
    }

    @Override
    public DataCountryColumnDTO<?> findByKey(DataCountryColumnKey key) throws SQLException
    {
        // The key is turned into a value-less DTO, so the map carries a single date and a null
        // countryValue.
        Map<String, Object> params = buildParamsMap(key);
        return (DataCountryColumnDTO<?>) clientProvider.get().queryForObject("datacountrycolumn.findByKey", params);
    }

    @Override
    public List<DataCountryColumnDTO<?>> findColumnByKey(String columnDisplayName, String countryName, LocalDate startDate, LocalDate endDate) throws SQLException
    {
        Map<String, Object> params = buildParamsMap(columnDisplayName, countryName, startDate, endDate);
        // The mapped parameters hold only physical table and column names, so the display name the
        // caller used is copied onto each returned DTO.
        List<DataCountryColumnDTO<?>> dtos = queryForListIfTableExists("datacountrycolumn.findColumnByKey", params);

        for(DataCountryColumnDTO<?> dto : dtos)
        {
            dto.setColumnDisplayName(columnDisplayName);
        }

        return dtos;
    }

    @Override
    public List<DataCountryColumnDTO<?>> findAllByDateRange(String columnDisplayName, LocalDate startDate, LocalDate endDate) throws SQLException
    {
        LOG.debug("findAllByDateDate - column-" + columnDisplayName + " startDate-" + startDate + " endDate-" + endDate);
        // Built from a DTO with only the display name set, so the country, date and countryValue
        // entries are null and all countries in the range are requested.
        Map<String, Object> params = buildParamsMap(columnDisplayName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return clientProvider.get().queryForList("datacountrycolumn.findAllByDateRange", params);
    }

    @Override
    public Map<String, List<DataCountryColumnDTO<?>>> findMultipleColumnsByKey(String tableDisplayName, List<String> columnDisplayNameFilter, String countryName,
            LocalDate startDate, LocalDate endDate) throws SQLException
    {
        // Null when the filter is null or empty, which the statement treats as a request for all
        // columns of the table.
        List<String> columnNames = getColumnNamesFromColumnDisplayNames(columnDisplayNameFilter);

        Map<String, Object> params = new HashMap<>(2);
        params.put("tableName", getTableName(tableDisplayName));
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("columnNameList", columnNames);
        params.put("isoCountryCode2", countryName);

        // The rows come back as maps keyed by column name, and internalProcessRow regroups them
        // per column.
        List<Map<String, Object>> rowsMap = queryForListIfTableExists("datacountrycolumn.findMultipleColumnsByKey", params);
        LOG.debug("rowsMap size = " + rowsMap.size());

        return internalProcessRow(rowsMap);
    }

    private Map<String, List<DataCountryColumnDTO<?>>> internalProcessRow(List<Map<String, Object>> rowsMap) throws SQLException
    {
        // Groups row values by column display name. Example: rows {dt=d1, isocountrycode2=FR,
        // colA=5, colB=null} and {dt=d2, isocountrycode2=FR, colA=7, colB=null} give colA's
        // display name → two DTOs (d1, d2) and colB's display name → an empty list.
        Map<String, List<DataCountryColumnDTO<?>>> resultMap = new HashMap<>();

        for(Map<String, Object> rowMap : rowsMap)
        {
            LOG.debug("new row - row map size = " + rowMap.size());
            // The getters use the lowercase keys exactly, while the skip test below ignores case.
            String rowCountryId = (String) rowMap.get("isocountrycode2");
            LOG.debug("Country id for row = " + rowCountryId);

            // The cast requires the driver to return the dt column as java.sql.Date.
            LocalDate rowDate = LocalDate.fromDateFields((Date) rowMap.get("dt"));
            LOG.debug("date for row = " + rowDate);

            for(Map.Entry<String, Object> rowItem : rowMap.entrySet())
            {
                String columnName = rowItem.getKey();
                Object value = rowItem.getValue();

                // Key and date columns are skipped; every other entry is treated as a data column
                // of the table.
                if(!"dt".equalsIgnoreCase(columnName) && !"isocountrycode2".equalsIgnoreCase(columnName) && !"country_id".equalsIgnoreCase(columnName))
                {
                    LOG.debug("   rowItem columnName - " + columnName);
                    LOG.debug("   rowItem value - " + value);
                    // Column directory entries are cached in the inherited columnInfoMap by
                    // physical name, so each name hits dataColumnDirDAO once and later rows reuse
                    // the entry.
                    DataColumnDirectoryDTO dataColumnInfo = columnInfoMap.get(columnName);
                    if(dataColumnInfo == null)
                    {
                        dataColumnInfo = dataColumnDirDAO.findByColumnName(columnName);
                        columnInfoMap.put(columnName, dataColumnInfo);
                    }
                    // The list is created even when the value is null, so a column that is null in
                    // every row still appears in the result with an empty list.
                    List<DataCountryColumnDTO<?>> dataColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
                    if(dataColumnList == null)
                    {
                        dataColumnList = new ArrayList<>();
                        resultMap.put(dataColumnInfo.getColumnDisplayName(), dataColumnList);
                    }

                    if(value != null)
                    {
                        dataColumnList.add(createDataCountryColumnDTO(dataColumnInfo, rowDate, rowCountryId, value));
                    }
                }

            }
        }

        return resultMap;
    }

    private List<String> getColumnNamesFromColumnDisplayNames(List<String> columnDisplayNameFilter) throws SQLException
    {

        // column names are needed instead of the logical display names. And their names are needed in the order of the filter list.
        // So, this list cannot be a set
        List<String> columnNames = null;

        // No filter means that all columns are requested and the SQL will handle it. So only need to convert the input if there is an input!
        if(columnDisplayNameFilter != null && !columnDisplayNameFilter.isEmpty())
        {
            columnNames = getColumnNames(columnDisplayNameFilter);
        }
        // Order follows the filter list because the statement selects columns in that order.
        return columnNames;
    }

    /**
     * Save or update a DataCountry column value or throw an {@link SQLException}.
     * This will do a select by date for the single DataCountry column, country name and date range.
     * If a value is found, it will update it, otherwise it will save a new one.
     * 
     * @see com.teltavo.dataaccess.dao.DataCountryColumnDAO#saveOrUpdate(com.teltavo.dataaccess.dto.DataCountryColumnDTO)
     */
    @Override
    public <T> void saveOrUpdate(DataCountryColumnDTO<T> dto) throws SQLException
    {
        LOG.debug("saveOrUpdate");
        Map<String, Object> params = buildParamsMap(dto);

        // Existence is checked with a range whose start and end are both the DTO's date, so only
        // that one day matches.
        if(findColumnByKey(dto.getColumnDisplayName(), dto.getIsoCountryCode2(), dto.getDate(), dto.getDate()).isEmpty())
        {
            LOG.debug("record does not exist - save");
            clientProvider.get().insert("datacountrycolumn.save", params);
        }
        else
        {
            LOG.debug("record does exist - update");
            clientProvider.get().insert("datacountrycolumn.update", params);
        }
    }

    /**
     * @see com.teltavo.dataaccess.dao.DataCountryColumnDAO#saveOrReplaceColumnBatch(java.lang.String, org.joda.time.LocalDate, java.util.List)
     */
    @Override
    public <T> void saveOrReplaceColumnBatch(String columnDisplayName, LocalDate date, List<DataCountryColumnDTO<T>> dtos) throws SQLException
    {
        //let's set all unspecified rows' corresponding column's value to null
        DataCountryColumnKey key = new DataCountryColumnKey(null, date, columnDisplayName);

        // The key has only a column name and a date, so the map has a null country.
        Map<String, Object> params = buildParamsMap(key);
        
        // The column is nulled for every country on the date, since the key has no country, and
        // this runs after the checks below, so a rejected list leaves the existing data untouched.

        if(!dtos.isEmpty())
        {
            // Only the DTOs are compared with one another; the nulling step uses the
            // columnDisplayName and date arguments.
            Set<String> columnDisplayNames = new HashSet<>();
            Set<LocalDate> dates = new HashSet<>();
            for(DataCountryColumnDTO<?> d : dtos)
            {
                columnDisplayNames.add(d.getColumnDisplayName());
                dates.add(d.getDate());
            }

            if(columnDisplayNames.size() > 1)
            {
                throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same column name.");
            }
            if(dates.size() > 1)
            {
                throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same date.");
            }

        }

        // Runs even for an empty list, so an empty call just clears the column for that date.
        updateColumnToNullForDate(params);

        if(!dtos.isEmpty())
        {
            // Every DTO then gets a value through saveOrUpdate, which updates the rows just nulled
            // and inserts rows for countries that had none.
            saveOrUpdateBatch(dtos);
        }
  
    }

    /**
     * Saves or updates each dto, grouping the statements into batches that are executed
     * once a batch holds {@link #BATCH_SIZE_FOR_BATCH_UPDATES} statements and once more at the end.
     * @param dtos
     * @throws SQLException
     */
    private <T> void saveOrUpdateBatch(List<DataCountryColumnDTO<T>> dtos) throws SQLException
    {

        // Counts statements in the open batch; zero means no batch is open, so the next DTO starts
        // one.
        int batchCount = 0;
        for(DataCountryColumnDTO<T> dto : dtos)
        {
            if(batchCount == 0)
            {
                LOG.debug("Starting a batch");
                clientProvider.get().startBatch();
            }
            saveOrUpdate(dto);
            // The counter is checked before it is incremented, so each batch holds up to 1000
            // saveOrUpdate calls (counts 0 through 999) before it is executed. For 2500 dtos that
            // means batches of 1000, 1000 and 500, the last one run after the loop.
            if(batchCount == BATCH_SIZE_FOR_BATCH_UPDATES - 1)
            {
                LOG.debug("Executing a batch");
                int numRows = clientProvider.get().executeBatch();
                batchCount = 0;
                LOG.debug("Finished Executing a batch, " + numRows + " rows updated.");
            }
            else
            {
                batchCount++;
            }
        }
        // Runs the remainder; for exactly 1000 DTOs the loop already executed the batch and reset
        // the count to zero, so nothing runs here. An empty list never starts a batch.
        if(batchCount > 0)
        {
            LOG.debug("Executing a batch");
            clientProvider.get().executeBatch();
        }
        LOG.debug("end updateBatch()");

    }
    
  
    /**
     * The update count is returned but the caller ignores it.
     */
    private int updateColumnToNullForDate(Map<String, Object> params) throws SQLException
    {
        return clientProvider.get().update("datacountrycolumn.updateToNullForDate", params);
    }

    /**
     * @see com.teltavo.dataaccess.dao.DataCountryColumnDAO#saveOrReplaceMultipleColumnsBatch(java.util.Collection)
     */
    @Override
    public <T> void saveOrReplaceMultipleColumnsBatch(Collection<List<DataCountryColumnDTO<T>>> dtos) throws SQLException
    {
        LOG.debug("saveOrReplaceMultipleColumnsCollection");
        LOG.debug("Starting a batch");

        // One batch wraps every list, so each list's delete and insert are queued in order and
        // sent in one executeBatch; an empty collection still starts and executes an empty batch.
        clientProvider.get().startBatch();

        for(List<DataCountryColumnDTO<T>> dtoList : dtos)
        {
            saveOrReplaceMultipleColumns(dtoList);
        }

        LOG.debug("Executing a batch");
        clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");

    }

    /**
     * @see com.teltavo.dataaccess.dao.DataCountryColumnDAO#saveOrReplaceMultipleColumns(java.util.List)
     */
    @Override
    public <T> void saveOrReplaceMultipleColumns(List<DataCountryColumnDTO<T>> dtos) throws SQLException
    {
        LOG.debug("saveOrReplaceMultipleColumns");
        // An empty list makes no changes.
        if(dtos.isEmpty())
        {
            return;
        }

        // Built before the delete, so a list that mixes tables, countries or dates throws
        // IllegalArgumentException and nothing is deleted.
        Map<String, Object> params = buildParamsMap(dtos);

        DataCountryColumnDTO<?> dto = dtos.get(0);
        // The first DTO stands for the list because buildParamsMap has checked that all DTOs share
        // table, country and date; the delete covers that single date for that country in that
        // table.
        delete(getTableDisplayName(dto), dto.getIsoCountryCode2(), dto.getDate(), dto.getDate());

        // Inserts one row holding all listed column values from columnNameValuePairList.
        clientProvider.get().insert("datacountrycolumn.save", params);
    }

    /**
     * @see com.teltavo.dataaccess.dao.DataCountryColumnDAO#delete(java.lang.String, java.lang.String, org.joda.time.LocalDate, org.joda.time.LocalDate)
     */
    @Override
    public int delete(String tableDisplayName, String countryName, LocalDate startDate, LocalDate endDate) throws SQLException
    {
        Map<String, Object> params = new HashMap<>(3);
        // Table names come from the display name via the inherited lookup; the range is inclusive
        // or exclusive as the statement defines.
        params.put("tableName", getTableName(tableDisplayName));
        params.put("isoCountryCode2", countryName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return clientProvider.get().delete("datacountrycolumn.delete", params);
    }

    /**
     * @see com.teltavo.dataaccess.dao.DataCountryColumnDAO#deleteByKey(com.teltavo.dataaccess.key.DataCountryColumnKey)
     */
    @Override
    public int deleteByKey(DataCountryColumnKey key) throws SQLException
    {
        // Parameters come from the single-DTO builder, so they carry tableName, columnName,
        // isoCountryCode2 and one date, but no startDate or endDate.
        Map<String, Object> params = buildParamsMap(key);
        return clientProvider.get().delete("datacountrycolumn.delete", params);
    }

    private String getTableDisplayName(DataCountryColumnDTO<?> dto) throws SQLException
    {
        // The directory entry for the column also names the table it belongs to.
        DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getColumnDisplayName());
        return columnInfoDTO.getDataTableDisplayName();
    }

    private Map<String, Object> buildParamsMap(DataCountryColumnKey key) throws SQLException
    {
        // The DTO has no value, so the map gets a null countryValue.
        DataCountryColumnDTO<Object> dto = new DataCountryColumnDTO<>();
        dto.setColumnDisplayName(key.getColumnDisplayName());
        dto.setDate(key.getDate());
        dto.setIsoCountryCode2(key.getIsoCountryCode2());

        return buildParamsMap(dto);
    }

    /**
     * Merges several DTOs of one table row into one parameter map for the multi-column insert.
     * Example: colA and colB of table T for FR on d1 give tableName T, isoCountryCode2 FR, date d1
     * and pairs [(colA,…),(colB,…)]. An empty list gives null entries and an empty pair list.
     */
    private <T> Map<String, Object> buildParamsMap(List<DataCountryColumnDTO<T>> dtos) throws SQLException
    {
        Map<String, Object> params = new HashMap<>();

        String prevTableName = null;
        String prevCountryName = null;
        LocalDate prevDate = null;
        List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();

        int i = 0;
        for(DataCountryColumnDTO<T> dto : dtos)
        {
            String columnDisplayName = dto.getColumnDisplayName();
            String countryName = dto.getIsoCountryCode2();
            LocalDate date = dto.getDate();

            // Checked before any lookup, so a null field fails here rather than in the column
            // directory or the comparisons below.
            if(columnDisplayName == null || countryName == null || date == null)
            {
                throw new IllegalArgumentException("Internal error - Column display name, country id and date cannot be null");
            }

            DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(columnDisplayName);
            String tableName = getTableName(columnInfoDTO.getDataTableDisplayName());

            // Each DTO is compared with the one before it, and since every step must match, all
            // DTOs end up equal to the first in table, country and date.
            if(i > 0)
            {
                //Not checking column name because it may be different and that is okay within the same table name within same country for same date
                if(!prevTableName.equals(tableName) || !prevCountryName.equals(countryName) || !prevDate.equals(date))
                {
                    throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, countryId and date");
                }
            }

            prevTableName = tableName;
            prevCountryName = countryName;
            prevDate = date;

            // The pair receives the physical column name from the directory entry, not the display
            // name; the order follows the input list.
            columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(columnInfoDTO.getColumnName(), dto.getCountryValue()));

            i++;
        }

        // Values of the last DTO, which the check above has made equal to those of every other
        // DTO.
        params.put("tableName", prevTableName);
        params.put("isoCountryCode2", prevCountryName);
        params.put("date", prevDate);
        params.put("columnNameValuePairList", columnNameValuePairList);

        return params;
    }

    /**
     * Only the display name is set, so the single-DTO builder puts null country, date and value
     * into the map.
     */
    private Map<String, Object> buildParamsMap(String columnDisplayName) throws SQLException
    {
        DataCountryColumnDTO<Object> dto = new DataCountryColumnDTO<>();
        dto.setColumnDisplayName(columnDisplayName);

        return buildParamsMap(dto);
    }

    /**
     * Range form used by read queries; it resolves table and column like the single-DTO builder
     * but adds startDate and endDate instead of a single date and value.
     */
    private Map<String, Object> buildParamsMap(String columnDisplayName, String countryName, LocalDate startDate, LocalDate endDate) throws SQLException
    {
        Map<String, Object> params = new HashMap<>();

        DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(columnDisplayName);
        params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
        params.put("columnName", columnInfoDTO.getColumnName());
        params.put("isoCountryCode2", countryName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return params;
    }

    /**
     * Single-value form: resolves the display name to physical table and column names and adds the
     * country, the one date and the value under countryValue.
     */
    private Map<String, Object> buildParamsMap(DataCountryColumnDTO<?> dto) throws SQLException
    {
        Map<String, Object> params = new HashMap<>();

        DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getColumnDisplayName());
        params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
        params.put("columnName", columnInfoDTO.getColumnName());
        params.put("isoCountryCode2", dto.getIsoCountryCode2());
        params.put("date", dto.getDate());
        params.put("countryValue", dto.getCountryValue());

        return params;
    }

    /**
     * Builds a result DTO for one non-null cell of a multi-column row, naming it by the
     * directory's display name rather than the physical column name.
     */
    private <T> DataCountryColumnDTO<?> createDataCountryColumnDTO(DataColumnDirectoryDTO dataColumnInfo, LocalDate date, String countryName, T value)
    {
        DataCountryColumnDTO<T> dto = new DataCountryColumnDTO<>();
        dto.setColumnDisplayName(dataColumnInfo.getColumnDisplayName());
        dto.setIsoCountryCode2(countryName);
        dto.setDate(date);
        dto.setValue(value);

        return dto;
    }
}
