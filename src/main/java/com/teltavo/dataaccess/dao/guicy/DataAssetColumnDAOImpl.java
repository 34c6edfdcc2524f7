/*
 * Reads and writes per-asset, per-date values of directory-described columns by running named SQL
 * map statements through the client provider. Each operation first resolves a column display name
 * to its table, column name and optional currency column; whether a currency column exists decides
 * which statement variant runs. Single-column reads without a currency column map rows to a
 * without-currency DTO and convert them. The multi-column read collects values and currency ids
 * column by column, then resolves the ids to currencies in a second pass. Delete and clear
 * operations run update statements that null columns, and replace operations clear a column for a
 * date before sending batched updates.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dao.DataAssetColumnDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnWithoutCurrencyDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.MultipleColumnsToNullDTO;
import com.teltavo.dataaccess.key.DataAssetColumnKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * The Data Access Object for managing Data Asset Columns.
 */
public class DataAssetColumnDAOImpl extends AbstractDataColumnDAO implements DataAssetColumnDAO {

    private static final Logger LOG = Logger.getLogger(DataAssetColumnDAOImpl.class);

    /**
     * Key of the date entry in each row of the multi-column query; that entry is skipped as a
     * column, and it is matched exactly, whereas primarysymbol and assettype are matched ignoring
     * case.
     */
    private static final String DATE_FIELD = "date";

    private static final int MAX_SIZE_FOR_PRESUMABLY_SPARSE_DATASET = 1000;

    /**
     * Number of statements updateBatch counts before running a batch, and also the number of dtos
     * at which replaceBatchMultipleColumns stops clearing columns one at a time.
     */
    private static final int BATCH_SIZE_FOR_BATCH_UPDATES = 1000;

    /**
     * Used only by mergeCurrencyValues, to turn stored currency ids into ISO codes and
     * descriptions.
     */
    private final CurrencyDAO currencyDAO;

    /**
     * Constructor
     *
     * @param sqlMapClientProvider
     */
    @Inject
    public DataAssetColumnDAOImpl(final SqlMapClientProvider sqlMapClientProvider,
            final DataColumnDirectoryDAO dataColumnDirDAO, final DataTableDirectoryDAO dataTableDirDAO, final CurrencyDAO currencyDAO) {
        // The client provider and both directory DAOs go to the superclass, whose fields and
        // lookup helpers (column info, table names, caches) the methods below use.
        super(sqlMapClientProvider, dataColumnDirDAO, dataTableDirDAO);
        this.currencyDAO = currencyDAO;
    }

    /**
     * Reads one value for a column, asset and date. The params carry currencyColumnName only when
     * the column has a currency column, so a missing entry selects the plain statement, whose row
     * comes back as the without-currency DTO and is converted. On both paths the display name is
     * copied from the key onto the result. A null return means no row matched.
     */
    @Override
    public DataAssetColumnDTO<?> findByKey(final DataAssetColumnKey key) throws SQLException {
        LOG.debug("findByKey - " + key.getColumnDisplayName() + " " + key.getPrimarySymbol() + " " + key.getDate());

        DataAssetColumnDTO<?> result = null;
        final Map<String, Object> params = buildParamsMap(key);

        if (params.get("currencyColumnName") == null) {
            final DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency = (DataAssetColumnWithoutCurrencyDTO<?>)clientProvider.get()
                .queryForObject("dataassetcolumn.findByKey", params);

            if (resultWithoutCurrency != null) {
                result = resultWithoutCurrency.toDto();
                result.setColumnDisplayName(key.getColumnDisplayName());
            }

        } else {
            result = (DataAssetColumnDTO<?>)clientProvider.get().queryForObject("dataassetcolumn.findByKeyWithCurrency", params);

            if (result != null) {
                result.setColumnDisplayName(key.getColumnDisplayName());
            }
        }

        return result;
    }

    /**
     * Uses the same currency branching as findByKey, applied to every row of the column. With a
     * currency column, the list from the client replaces the empty list built above. Without one,
     * each converted DTO is appended to that list.
     */
    @Override
    public List<DataAssetColumnDTO<?>> findAll(final String columnDisplayName) throws SQLException {
        LOG.debug("findAll - " + columnDisplayName);
        List<DataAssetColumnDTO<?>> results = new ArrayList<DataAssetColumnDTO<?>>();
        final Map<String, Object> params = buildParamsMap(columnDisplayName);

        if (params.get("currencyColumnName") == null) {
            final List<DataAssetColumnWithoutCurrencyDTO<?>> resultsWithoutCurrency = clientProvider.get()
                .queryForList("dataassetcolumn.findAll", params);
            for (DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency : resultsWithoutCurrency) {
                DataAssetColumnDTO<?> dto = resultWithoutCurrency.toDto();
                dto.setColumnDisplayName(columnDisplayName);
                results.add(dto);
            }

        } else {
            results = clientProvider.get().queryForList("dataassetcolumn.findAllWithCurrency", params);
            for (DataAssetColumnDTO<?> dto : results) {
                dto.setColumnDisplayName(columnDisplayName);
            }
        }

        return results;
    }

    /**
     * Works like findAll, narrowed by a primarySymbol entry that is added after the column params
     * are built.
     */
    @Override
    public List<DataAssetColumnDTO<?>> findAllByPrimarySymbol(final String columnDisplayName, final String primarySymbol)
        throws SQLException {
        LOG.debug("findAllByPrimarySymbol - " + columnDisplayName + " " + primarySymbol);
        List<DataAssetColumnDTO<?>> results = new ArrayList<DataAssetColumnDTO<?>>();
        final Map<String, Object> params = buildParamsMap(columnDisplayName);
        params.put("primarySymbol", primarySymbol);

        if (params.get("currencyColumnName") == null) {
            final List<DataAssetColumnWithoutCurrencyDTO<?>> resultsWithoutCurrency = clientProvider.get()
                .queryForList("dataassetcolumn.findAllByPrimarySymbol", params);
            for (DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency : resultsWithoutCurrency) {
                DataAssetColumnDTO<?> dto = resultWithoutCurrency.toDto();
                dto.setColumnDisplayName(columnDisplayName);
                results.add(dto);
            }

        } else {
            results = clientProvider.get().queryForList("dataassetcolumn.findAllByPrimarySymbolWithCurrency", params);
            for (DataAssetColumnDTO<?> dto : results) {
                dto.setColumnDisplayName(columnDisplayName);
            }
        }

        return results;
    }

    /**
     * Treats a single day as a range whose start and end are equal. Without a currency column,
     * findAllByDateRange sends that case to the one-date query.
     */
    @Override
    public List<DataAssetColumnDTO<?>> findAllByDate(final String columnDisplayName, final LocalDate date) throws SQLException {
        return findAllByDateRange(columnDisplayName, date, date);
    }

    /**
     * Chooses among three queries. With a currency column, the currency-aware range query runs
     * whatever the dates are. Without one, equal non-null dates use the one-date query, and
     * everything else, including a null start, uses the range query. For example, start D and end
     * D goes to findAllByDate, while start D and end D+1 goes to findAllByDateRange.
     */
    @Override
    public List<DataAssetColumnDTO<?>> findAllByDateRange(final String columnDisplayName, final LocalDate startDate,
        final LocalDate endDate) throws SQLException {
        LOG.debug("findAllByDate - column-" + columnDisplayName + " startDate-" + startDate + " endDate-" + endDate);
        List<DataAssetColumnDTO<?>> results = new ArrayList<DataAssetColumnDTO<?>>();
        final Map<String, Object> params = buildParamsMap(columnDisplayName);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        if (params.get("currencyColumnName") == null) {
            // Checking for null first keeps a missing start date out of the equals call, so a null
            // start always falls through to the range query.
            if ((startDate != null) && startDate.equals(endDate)) {
                findForOneDateWithoutCurrency(columnDisplayName, startDate, params, results);

            } else {
                findAllDatesWithoutCurrency(columnDisplayName, params, results);
            }

        } else {
            results = findAllDatesWithCurrency(columnDisplayName, params);
        }

        return results;
    }

    /**
     * Returns the assets that hold the column within the date range. The params are built here
     * straight from the column info, so no currency column name is passed and only one query runs.
     */
    @Override
    public List<AssetDTO> findAssetsInColumnByDateRange(final String columnDisplayName, final LocalDate startDate,
        final LocalDate endDate) throws SQLException {
        LOG.debug("findAllByDate - column-" + columnDisplayName + " startDate-" + startDate + " endDate-" + endDate);

        Map<String, Object> params = Maps.newHashMap();
        DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(columnDisplayName);
        params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
        params.put("columnName", columnInfoDTO.getColumnName());
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        return clientProvider.get().queryForList("dataassetcolumn.findAssetsInColumnByDateRange", params);
    }

    /**
     * Runs the currency-aware range query. The returned list is the client's own, with the
     * requested display name set on each entry.
     */
    private List<DataAssetColumnDTO<?>> findAllDatesWithCurrency(final String columnDisplayName, final Map<String, Object> params)
        throws SQLException {
        List<DataAssetColumnDTO<?>> results;
        results = clientProvider.get().queryForList("dataassetcolumn.findAllByDateRangeWithCurrency", params);
        for (DataAssetColumnDTO<?> dto : results) {
            dto.setColumnDisplayName(columnDisplayName);
        }

        return results;
    }

    /**
     * Appends the converted rows to the caller's list instead of returning a new one, so
     * findAllByDateRange's result list is filled in place.
     */
    private void findAllDatesWithoutCurrency(final String columnDisplayName, final Map<String, Object> params,
        final List<DataAssetColumnDTO<?>> results) throws SQLException {
        final List<DataAssetColumnWithoutCurrencyDTO<?>> resultsWithoutCurrency = clientProvider.get()
            .queryForList("dataassetcolumn.findAllByDateRange", params);
        for (DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency : resultsWithoutCurrency) {
            DataAssetColumnDTO<?> dto = resultWithoutCurrency.toDto();
            dto.setColumnDisplayName(columnDisplayName);
            results.add(dto);
        }
    }

    /**
     * Each DTO's date is set from the argument dateOnly rather than from the row, so every entry
     * carries the requested day.
     */
    private void findForOneDateWithoutCurrency(final String columnDisplayName, final LocalDate dateOnly,
        final Map<String, Object> params, final List<DataAssetColumnDTO<?>> results) throws SQLException {
        final List<DataAssetColumnWithoutCurrencyDTO<?>> resultsWithoutCurrency = clientProvider.get()
            .queryForList("dataassetcolumn.findAllByDate", params);
        for (DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency : resultsWithoutCurrency) {
            DataAssetColumnDTO<?> dto = resultWithoutCurrency.toDto();
            dto.setDate(dateOnly);
            dto.setColumnDisplayName(columnDisplayName);
            results.add(dto);
        }
    }

    /**
     * Reads every asset's values for several columns of one table on one date and groups them by
     * column display name. Each row is a map from column name to value. createDataAssetColumns
     * turns each value into a DTO and records the matching currency id, and mergeCurrencyValues
     * then attaches currencies. A null or empty filter leaves columnNameList null in the params.
     */
    @Override
    public Map<String, List<DataAssetColumnDTO<?>>> findAllMultipleColumnsByDate(final String tableDisplayName,
        final List<String> columnDisplayNameFilter, final LocalDate date) throws SQLException {
        LOG.debug("findAllMultipleColumnsByDate - tableDisplayName:" + tableDisplayName + " date:" + date);

        // A null date throws before any lookup or query runs.
        if (date == null) {
            throw new IllegalArgumentException("Error, date is a required parameter for findAllMultipleColumnsByDate");
        }

        Map<String, List<DataAssetColumnDTO<?>>> resultMap = new HashMap<String, List<DataAssetColumnDTO<?>>>();

        // First build up a map-list of ALL currency data for EACH currency column that
        // should be associated with each attribute constructed.
        Map<String, List<Integer>> currencyValuesMap = new HashMap<String, List<Integer>>();
        // Extract the column names from the column display names
        List<String> columnNames = null;
        if ((columnDisplayNameFilter != null) && !(columnDisplayNameFilter.isEmpty())) {
            columnNames = getColumnNames(columnDisplayNameFilter);
        }

        // Setup Parameters, populate params in prep for query
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("tableName", getTableName(tableDisplayName));
        params.put("date", date);
        params.put("columnNameList", columnNames);

        @SuppressWarnings("unchecked")
        final List<Map<String, Object>> rowsMap = clientProvider.get().queryForList(
            "dataassetcolumn.findAllAssetDataMultipleColumnsByDate", params);

        LOG.debug("rowsMap size = " + rowsMap.size());
        // The primary symbol and asset type are read under lower-case keys and applied to every
        // DTO built from this row.
        for (Map<String, Object> rowMap : rowsMap) {

            LOG.debug("new row - row map size = " + rowMap.size());
            String primarySymbol = (String)rowMap.get("primarysymbol");
            LOG.debug("primarySymbol for row = " + primarySymbol);
            String assetType = (String)rowMap.get("assettype");
            LOG.debug("assetType for row = " + assetType);
            createDataAssetColumns(date, resultMap, currencyValuesMap, rowMap, primarySymbol, assetType);
        }

        // This runs only after all rows are processed, so each column's DTO list and currency-id
        // list are complete and in row order when they are paired.
        mergeCurrencyValues(resultMap, currencyValuesMap);

        return resultMap;
    }

    /**
     * Walks one row's entries, skipping the four identity keys, and resolves each column name to
     * its directory entry. The inherited columnInfoMap is tried first, and on a miss the directory
     * DAO is queried by column name. A name ending in _crnc marks a currency column: it produces
     * no DTO, because currency ids are read from the row through the value column's
     * currencyColumnName instead.
     */
    private void createDataAssetColumns(final LocalDate date, final Map<String, List<DataAssetColumnDTO<?>>> resultMap,
        final Map<String, List<Integer>> currencyValuesMap, final Map<String, Object> rowMap, final String primarySymbol,
        final String assetType) throws SQLException {

        for (Map.Entry<String, Object> rowItem : rowMap.entrySet()) {

            String columnName = rowItem.getKey();
            Object value = rowItem.getValue();

            if (!"asset_id".equals(columnName) && !columnName.equals(DATE_FIELD)
                && !columnName.equalsIgnoreCase("primarysymbol") && !columnName.equalsIgnoreCase("assettype")) {

                LOG.debug("   rowItem columnName - " + columnName);
                LOG.debug("   rowItem value - " + value);
                DataColumnDirectoryDTO dataColumnInfo = columnInfoMap.get(columnName);

                boolean isCurrencyColumn = false;

                // A currency column is recognised only on a cache miss. Its stripped name is what
                // gets cached, so the _crnc key misses again on every row. For example, price_crnc
                // loses five characters, becomes price, is looked up by that name and is cached
                // under price.
                if (dataColumnInfo == null) {

                    if (columnName.endsWith("_crnc")) {
                        isCurrencyColumn = true;
                        columnName = columnName.substring(0, columnName.length() - 5);
                    }

                    dataColumnInfo = dataColumnDirDAO.findByColumnName(columnName);
                    columnInfoMap.put(columnName, dataColumnInfo);
                }

                // A DTO is added only for a non-null value, and a currency id is recorded under
                // that same non-null test, which keeps the two per-column lists in step.
                if (!isCurrencyColumn) {
                    getDataAssetColumnSetValues(date, resultMap, primarySymbol, assetType, value, dataColumnInfo);
                    // A null currency is left out of the row map, so it is taken from the value's side.
                    if ((value != null) && (dataColumnInfo.getCurrencyColumnName() != null)) {
                        addValuesToCurrencyList(currencyValuesMap, rowMap.get(dataColumnInfo.getCurrencyColumnName()), dataColumnInfo);
                    }
                }
            }
        }
    }

    /**
     * Appends one currency id to the list kept under the column's display name, creating the list
     * on first use. The row value is cast to Integer, so a currency column returned with another
     * numeric type would throw ClassCastException here.
     */
    private void addValuesToCurrencyList(final Map<String, List<Integer>> currencyValuesMap, final Object value,
        final DataColumnDirectoryDTO dataColumnInfo) {
        List<Integer> currencyList;
        currencyList = currencyValuesMap.get(dataColumnInfo.getColumnDisplayName());

        if (currencyList == null) {
            currencyList = new ArrayList<Integer>();
            currencyValuesMap.put(dataColumnInfo.getColumnDisplayName(), currencyList);
        }

        // A null currency is added as a placeholder, so positions keep matching the non-null
        // values. mergeCurrencyValues sets no currency for it.
        currencyList.add((Integer)value);
    }

    /**
     * Creates the column's entry in the result map even when the value is null, so every value
     * column seen in the rows appears as a key, possibly with an empty list. Only non-null values
     * become DTOs.
     */
    private void getDataAssetColumnSetValues(final LocalDate date, final Map<String, List<DataAssetColumnDTO<?>>> resultMap,
        final String primarySymbol, final String assetType, final Object value, final DataColumnDirectoryDTO dataColumnInfo)
        throws SQLException {
        List<DataAssetColumnDTO<?>> dataAssetColumnList;
        dataAssetColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());

        if (dataAssetColumnList == null) {
            dataAssetColumnList = new ArrayList<DataAssetColumnDTO<?>>();
            resultMap.put(dataColumnInfo.getColumnDisplayName(), dataAssetColumnList);
        }

        if (value != null) {
            dataAssetColumnList.add(createDataAssetColumnDTO(dataColumnInfo, date, primarySymbol, assetType, value));
        }
    }

    /**
     * Chooses between insert and update by first reading the row through findByKey, which builds
     * its own params from the DTO's key. Within each case, the with-currency statement runs only
     * when the DTO carries a currency value. The params for the write are built before the
     * existence check.
     */
    @Override
    public <T> void saveOrUpdate(final DataAssetColumnDTO<T> dto) throws SQLException {
        LOG.debug("saveOrUpdate");
        final Map<String, Object> params = buildParamsMap(dto);

        if (findByKey(dto.toKey()) == null) {
            if (dto.getCurrencyValue() == null) {
                LOG.debug("currency value NOT present and record does not exist - save without currency");
                clientProvider.get().insert("dataassetcolumn.save", params);

            } else {
                LOG.debug("currency value present and record does not exist - save with currency");
                clientProvider.get().insert("dataassetcolumn.saveWithCurrency", params);
            }

        } else {
            if (dto.getCurrencyValue() == null) {
                LOG.debug("currency value NOT present and record does exist - update without currency");
                clientProvider.get().update("dataassetcolumn.update", params);

            } else {
                LOG.debug("currency value present and record does exist - update with currency");
                clientProvider.get().update("dataassetcolumn.updateWithCurrency", params);
            }
        }
    }

    /**
     * Sends one update per DTO inside batches that the client opens with startBatch and runs with
     * executeBatch. No currency value with includesCurrency false uses update. includesCurrency
     * true uses updateWithCurrencyNEW whatever the currency value is. A currency value with
     * includesCurrency false uses updateWithCurrency. An empty list starts no batch.
     */
    @Override
    public <T> void updateBatch(final List<DataAssetColumnDTO<T>> dtos) throws SQLException {
        int batchCount = 0;

        for (DataAssetColumnDTO<T> dto : dtos) {
            if (batchCount == 0) {
                LOG.debug("Starting a batch");
                clientProvider.get().startBatch();
            }

            final Map<String, Object> params = buildParamsMap(dto);

            if ((dto.getCurrencyValue() == null) && !dto.getIncludesCurrency()) {
                clientProvider.get().update("dataassetcolumn.update", params);

            } else if (dto.getIncludesCurrency()) {
                clientProvider.get().update("dataassetcolumn.updateWithCurrencyNEW", params);

            } else {
                clientProvider.get().update("dataassetcolumn.updateWithCurrency", params);
            }

            // The counter is compared before it is incremented, so a batch runs on the statement
            // that finds it already at 1000. Items 1 to 1001 form the first batch, and item 1002
            // sees a counter of 0 and opens the next one.
            if (batchCount == BATCH_SIZE_FOR_BATCH_UPDATES) {
                LOG.debug("Executing a batch");

                final int numRows = clientProvider.get().executeBatch();
                batchCount = 0;

                LOG.debug("Finished Executing a batch, " + numRows + " rows updated.");

            } else {
                batchCount++;
            }
        }

        // Runs the final partial batch. When the last item itself triggered an execute, the
        // counter is 0 and nothing more runs.
        if (batchCount > 0) {
            LOG.debug("Executing a batch");
            clientProvider.get().executeBatch();
        }

        LOG.debug("end updateBatch()");
    }

    /**
     * Passes null currencyValues, so none of the DTOs built from the arrays receives a currency
     * value.
     */
    @Override
    public <T> void updateBatch(final String columnDisplayName, final LocalDate date, final String[] primarySymbols, final T[] values)
        throws SQLException {
        updateBatchInternal(columnDisplayName, date, primarySymbols, values, null);
    }

    /**
     * The arrays are paired by index: symbol i gets value i and currency value i.
     */
    @Override
    public <T> void updateBatch(final String columnDisplayName, final LocalDate date, final String[] primarySymbols,
        final T[] values, final String[] currencyValues) throws SQLException {
        updateBatchInternal(columnDisplayName, date, primarySymbols, values, currencyValues);
    }

    /**
     * Replaces one column's values for a date. It first clears the column for that date, together
     * with its currency column when there is one, and then updates from the DTOs. The key has a
     * null primary symbol, so the params describe the whole date rather than one asset.
     */
    @Override
    public <T> void replaceBatch(final String columnDisplayName, final LocalDate date, final List<DataAssetColumnDTO<T>> dtos)
        throws SQLException {
        final DataAssetColumnKey key = new DataAssetColumnKey(columnDisplayName, null, date);
        final Map<String, Object> params = buildParamsMap(key);

        // An empty list only clears everything for that column and date (including the currency
        // column, if applicable). A non-empty list is checked before that clear.
        if (dtos.isEmpty()) {
            updateColumnToNullForDate(columnDisplayName, params);
        } else {
            // The DTOs are compared only with each other. The clear itself uses the
            // columnDisplayName and date arguments.
            final Set<String> columnDisplayNames = new HashSet<String>();
            final Set<LocalDate> dates = new HashSet<LocalDate>();

            for (DataAssetColumnDTO<?> d : dtos) {
                columnDisplayNames.add(d.getColumnDisplayName());
                dates.add(d.getDate());
            }

            if (columnDisplayNames.size() > 1) {
                throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same column name.");
            }

            if (dates.size() > 1) {
                throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same date.");
            }

            // Clearing before updating means any asset missing from dtos ends up null for the
            // date, because updateBatch touches only the listed assets.
            updateColumnToNullForDate(columnDisplayName, params);
            updateBatch(dtos);
        }
    }

    /**
     * Clears the given columns for the date and then updates them with the provided values. Fewer than 1000 dtos
     * clear each column on its own; otherwise all columns are cleared with a single statement per kind of column
     * (value columns, then currency columns).
     *
     * {@inheritDoc}
     */
    @Override
    public <T> void replaceBatchMultipleColumns(final List<String> columnDisplayNames, final LocalDate date,
        final List<DataAssetColumnDTO<T>> dtos) throws SQLException {
        // An empty list returns without clearing anything, unlike replaceBatch, where an empty
        // list clears the column.
        if (!dtos.isEmpty()) {
            final Set<LocalDate> dates = new HashSet<LocalDate>();

            for (DataAssetColumnDTO<T> d : dtos) {
                dates.add(d.getDate());
            }

            if (dates.size() > 1) {
                throw new IllegalArgumentException("Error, replaceBatchMultipleColumns requires that all input use the same date.");
            }

            // set everything to null for the given columns on the date, then update the ones for which we have values
            if (dtos.size() < BATCH_SIZE_FOR_BATCH_UPDATES) {
                for (String columnDisplayName : columnDisplayNames) {
                    final DataAssetColumnKey key = new DataAssetColumnKey(columnDisplayName, null, date);
                    final Map<String, Object> params = buildParamsMap(key);
                    updateColumnToNullForDate(columnDisplayName, params);
                }

            } else if (columnDisplayNames.size() == 1) {
                // Do it the simplest way if there is only one column
                String columnDisplayName = columnDisplayNames.iterator().next();
                final DataAssetColumnKey key = new DataAssetColumnKey(columnDisplayName, null, date);
                final Map<String, Object> params = buildParamsMap(key);
                updateColumnToNullForDate(columnDisplayName, params);

            } else {
                // Both bulk statements get the table name from the first display name only, with
                // every column listed under that one table.
                MultipleColumnsToNullDTO dto = new MultipleColumnsToNullDTO(date, columnDisplayNames);

                // clear the value columns
                Map<String, Object> params = buildParamsMap(dto, false);
                clientProvider.get().update("dataassetcolumn.updateToNullForDateMultipleColumns", params);

                // clear the currency columns where present (value columns otherwise)
                params = buildParamsMap(dto, true);
                // The second pass lists each currency column, or the value column itself when a
                // column has none, so those value columns are nulled twice.
                clientProvider.get().update("dataassetcolumn.updateToNullForDateMultipleColumns", params);
            }

            // Every clearing path ends here. Each DTO's params are built from its own column
            // display name, not from the columnDisplayNames argument.
            updateBatch(dtos);
        }
    }

    /**
     * Builds DTOs from parallel arrays and then calls the list form of replaceBatch, so
     * zero-length arrays give an empty list and only clear the column for the date.
     */
    @Override
    public <T> void replaceBatch(final String columnDisplayName, final LocalDate date, final String[] primarySymbols,
        final T[] values) throws SQLException {
        replaceBatchInternal(columnDisplayName, date, primarySymbols, values, null);
    }

    @Override
    public <T> void replaceBatch(final String columnDisplayName, final LocalDate date, final String[] primarySymbols,
        final T[] values, final String[] currencyValues) throws SQLException {
        replaceBatchInternal(columnDisplayName, date, primarySymbols, values, currencyValues);
    }

    /**
     * Passes an empty list, which reaches replaceBatch's clear-only branch.
     */
    @Override
    public void clearForDate(final String columnDisplayName, final LocalDate date) throws SQLException {
        replaceBatch(columnDisplayName, date, Collections.EMPTY_LIST);
    }

    /**
     * Nulls the column, and its currency column if it has one, for the key's asset and date, and
     * returns the client's update count rather than removing a row.
     */
    @Override
    public int delete(final DataAssetColumnKey key) throws SQLException {
        final Map<String, Object> params = buildParamsMap(key);
        return updateColumnToNullForOneAsset(key.getColumnDisplayName(), params);
    }

    /**
     * Picks the currency-aware statement whenever the column directory names a currency column,
     * and returns the number of rows the client reports.
     */
    private int updateColumnToNullForDate(final String columnDisplayName, final Map<String, Object> params) throws SQLException {
        final DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(columnDisplayName);
        int numRows = 0;

        if (columnInfoDTO.getCurrencyColumnName() != null) {
            numRows = clientProvider.get().update("dataassetcolumn.updateWithCurrencyToNullForDate", params);

        } else {
            numRows = clientProvider.get().update("dataassetcolumn.updateToNullForDate", params);
        }

        return numRows;
    }

    /**
     * Makes the same statement choice as updateColumnToNullForDate. Here the params carry the
     * key's primary symbol, which separates this single-asset clear from the per-date clear.
     */
    private int updateColumnToNullForOneAsset(final String columnDisplayName, final Map<String, Object> params) throws SQLException {
        final DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(columnDisplayName);
        int numRows = 0;

        if (columnInfoDTO.getCurrencyColumnName() != null) {
            numRows = clientProvider.get().update("dataassetcolumn.updateWithCurrencyToNull", params);

        } else {
            numRows = clientProvider.get().update("dataassetcolumn.updateToNull", params);
        }

        return numRows;
    }

    /**
     * Builds statement params from the DTO and the column directory. Table, column, symbol, date
     * and value are always set. currencyColumnName is added only when the column has one, and
     * callers test that entry to choose currency statements. currencyValue is added only when it
     * is set. Without a display name, the DTO must carry a non-empty attribute list, whose first
     * entry supplies the table and column.
     */
    private Map<String, Object> buildParamsMap(final DataAssetColumnDTO<?> dto) throws SQLException {
        final Map<String, Object> params = new HashMap<String, Object>();

        DataColumnDirectoryDTO columnInfoDTO = null;

        if (dto.getColumnDisplayName() != null) {
            columnInfoDTO = getColumnInfo(dto.getColumnDisplayName());

        } else {

            // This DTO is performing one single update across multiple columns - there should be an AttributeList populated
            if (dto.getAttributeList() == null) {
                throw new IllegalArgumentException(
                    "DTO does not have columnDisplayName OR attributeList, invalid, cannot process");
            }

            final List<ColumnDisplayNameValuePairDTO> attributeList = dto.getAttributeList();
            if (attributeList.isEmpty()) {
                throw new IllegalArgumentException("DTO attributeList present but empty, invalid, cannot process");
            }

            final ColumnDisplayNameValuePairDTO attrib = attributeList.get(0);
            columnInfoDTO = getColumnInfo(attrib.getColumnDisplayName());

            // The DTO's own attribute list is changed in place, and that same list object is
            // placed in the params.
            replaceColumnDisplayNameWithColumnNameForAttributeList(dto.getAttributeList());
            params.put("attributeList", dto.getAttributeList());
        }

        params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
        params.put("columnName", columnInfoDTO.getColumnName());
        params.put("primarySymbol", dto.getPrimarySymbol());
        params.put("date", dto.getDate());
        params.put("assetValue", dto.getValue());

        if (columnInfoDTO.getCurrencyColumnName() != null) {
            params.put("currencyColumnName", columnInfoDTO.getCurrencyColumnName());
        }

        if (dto.getCurrencyValue() != null) {
            params.put("currencyValue", dto.getCurrencyValue());
        }

        return params;
    }

    /**
     * Wraps the display name in a fresh DTO so the column lookup and currency detection are shared
     * with the DTO overload.
     */
    private Map<String, Object> buildParamsMap(final String columnDisplayName) throws SQLException {
        DataAssetColumnDTO<Object> dto = new DataAssetColumnDTO<Object>();
        dto.setColumnDisplayName(columnDisplayName);
        return buildParamsMap(dto);
    }

    /**
     * Copies the key's display name, date and primary symbol into a fresh DTO. A null symbol, as
     * replaceBatch passes, goes into the params as null.
     */
    private Map<String, Object> buildParamsMap(final DataAssetColumnKey key) throws SQLException {
        DataAssetColumnDTO<Object> dto = new DataAssetColumnDTO<Object>();
        dto.setColumnDisplayName(key.getColumnDisplayName());
        dto.setDate(key.getDate());
        dto.setPrimarySymbol(key.getPrimarySymbol());
        return buildParamsMap(dto);
    }

    /**
     * Collects one column name per display name, in order, choosing the currency column when
     * currencyColumn is true and one exists. The table name is resolved from the first display
     * name only. For example, columns A (currency A_c) and B (no currency) give [A, B] for false
     * and [A_c, B] for true.
     */
    private Map<String, Object> buildParamsMap(final MultipleColumnsToNullDTO dto, boolean currencyColumn) throws SQLException {
        final Map<String, Object> params = new HashMap<String, Object>();
        List<String> columnNames = new ArrayList<String>();

        for (String columnDisplayName : dto.getColumnDisplayNames()) {
            DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(columnDisplayName);

            if (params.get("tableName") == null) {
                params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
            }

            if (currencyColumn && columnInfoDTO.getCurrencyColumnName() != null) {
                columnNames.add(columnInfoDTO.getCurrencyColumnName());
            } else {
                columnNames.add(columnInfoDTO.getColumnName());
            }
        }

        params.put("columnNames", columnNames);
        params.put("date", dto.getDate());
        return params;
    }

    /**
     * Caches display-name-to-column-name pairs in the inherited columnDisplayNameMap and reaches
     * the directory only on a miss. A cached null counts as a miss.
     */
    private void replaceColumnDisplayNameWithColumnNameForAttributeList(final List<ColumnDisplayNameValuePairDTO> dtos)
        throws SQLException {
        for (ColumnDisplayNameValuePairDTO dto : dtos) {

            // use the cached column name, or load it into the map if it is not there yet
            if (columnDisplayNameMap.get(dto.getColumnDisplayName()) != null) {
                dto.setColumnDisplayName(columnDisplayNameMap.get(dto.getColumnDisplayName()));

            } else {
                final DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getColumnDisplayName());
                columnDisplayNameMap.put(dto.getColumnDisplayName(), columnInfoDTO.getColumnName());
                dto.setColumnDisplayName(columnInfoDTO.getColumnName());
            }
        }
    }

    /**
     * Shared by both array overloads of updateBatch; the length checks run while the DTOs are
     * built, before any statement is sent.
     */
    private <T> void updateBatchInternal(final String columnDisplayName, final LocalDate date, final String[] primarySymbols,
        final T[] values, final String[] currencyValues) throws SQLException {
        final List<DataAssetColumnDTO<T>> dtos = populateDTOListWithOptionalCurrencyValue(columnDisplayName, date,
            primarySymbols, values, currencyValues);

        updateBatch(dtos);
    }

    /**
     * Shared by both array overloads of replaceBatch; the DTO list it builds always uses the one
     * column and date given.
     */
    private <T> void replaceBatchInternal(final String columnDisplayName, final LocalDate date, final String[] primarySymbols,
        final T[] values, final String[] currencyValues) throws SQLException {
        final List<DataAssetColumnDTO<T>> dtos = populateDTOListWithOptionalCurrencyValue(columnDisplayName, date,
            primarySymbols, values, currencyValues);

        replaceBatch(columnDisplayName, date, dtos);
    }

    /**
     * Fails on a length mismatch before building anything. A null currencyValues array is allowed
     * and leaves every currency value unset. For example, three symbols, three values and two
     * currencies throw, while three symbols, three values and null currencies give three DTOs.
     */
    private <T> List<DataAssetColumnDTO<T>> populateDTOListWithOptionalCurrencyValue(final String columnDisplayName,
        final LocalDate date, final String[] primarySymbols, final T[] values, final String[] currencyValues) {
        if (primarySymbols.length != values.length) {
            throw new IllegalArgumentException("Error, primarySymbols and values arrays must have equal length.");
        }

        if ((currencyValues != null) && (primarySymbols.length != currencyValues.length)) {
            throw new IllegalArgumentException(
                "Error, primarySymbols and currencyValues arrays (if currency values present) must have equal length.");
        }

        final List<DataAssetColumnDTO<T>> dtos = new ArrayList<DataAssetColumnDTO<T>>(primarySymbols.length);
        DataAssetColumnDTO<T> dto = null;

        for (int i = 0; i < primarySymbols.length; ++i) {
            dto = new DataAssetColumnDTO<T>();
            dto.setColumnDisplayName(columnDisplayName);
            dto.setDate(date);
            dto.setPrimarySymbol(primarySymbols[i]);
            dto.setValue(values[i]);

            if (currencyValues != null) {
                dto.setCurrencyValue(currencyValues[i]);
            }

            dtos.add(dto);
        }

        return dtos;
    }

    /**
     * Merge a list of currency values for all currency columns into an existing list of previously created
     * DataAssetColumnDTO objects.
     *
     * @param columnDataMap - current list of DataAssetColumnDTO objects converted & grouped by name
     * @param currencyValuesMap - a list of values for each currency column involved
     * @throws SQLException indicates a data access exception
     */
    private void mergeCurrencyValues(final Map<String, List<DataAssetColumnDTO<?>>> columnDataMap,
        final Map<String, List<Integer>> currencyValuesMap) throws SQLException {
        // Currency ids are paired with values by position. Currency ids, null ones included, are
        // collected only for rows whose value is non-null, so the n-th non-null value of a column
        // takes the n-th currency id collected for it. The currency's ISO code becomes the DTO's
        // currency value.
        for (Map.Entry<String, List<DataAssetColumnDTO<?>>> entry : columnDataMap.entrySet()) {

            List<DataAssetColumnDTO<?>> dataAssetColumnDTOList = entry.getValue();
            if (!dataAssetColumnDTOList.isEmpty()) {
                int index = 0;

                for (DataAssetColumnDTO<?> dto : dataAssetColumnDTOList) {

                    // get the currency values for this attribute
                    List<Integer> currencyValues = currencyValuesMap.get(entry.getKey());

                    // A missing currency list, a list shorter than the DTO list, or a null id
                    // leaves the DTO without currency. A found id sets includesCurrency, which
                    // later routes the DTO to updateWithCurrencyNEW in updateBatch.
                    if ((currencyValues != null) && (index < currencyValues.size()) && (currencyValues.get(index) != null)) {
                        // look up the currency by its id and set it on the dto
                        CurrencyDTO curr = currencyDAO.findById(currencyValues.get(index));
                        dto.setIncludesCurrency(true);
                        dto.setCurrencyValue(curr.getIsoCode());
                        dto.setCurrencyDescription(curr.getDescription());
                    }

                    index++;
                }
            }
        }
    }

    /**
     * Sets the directory's display name rather than the raw column name, so results group and
     * report under the names callers use. The value keeps the Java type the row map returned.
     */
    private <T> DataAssetColumnDTO<?> createDataAssetColumnDTO(final DataColumnDirectoryDTO dataColumnInfo,
        final LocalDate date, final String primarySymbol, final String assetType, final T value) throws SQLException {
        DataAssetColumnDTO<T> dto = new DataAssetColumnDTO<T>();
        dto.setColumnDisplayName(dataColumnInfo.getColumnDisplayName());
        dto.setPrimarySymbol(primarySymbol);
        dto.setAssetType(assetType);
        dto.setDate(date);
        dto.setValue(value);

        return dto;
    }

}
