/*
 * Reads and writes per-asset values of data columns, turning column display names into physical
 * table and column names through the column directory cache and running named MyBatis statements
 * through the shared SqlMapClient. Every single-column read builds its parameters with
 * buildParamsMap and then picks a statement by whether the column has a currency column; rows
 * without currency come back as DataAssetColumnWithoutCurrencyDTO and are converted with toDto.
 * Writes either check for the row and then insert or update, or run per-asset updates in client
 * batches. A replace first nulls the column for a whole date and then applies the updates. The
 * multi-column read by date collects currency ids in a side map while walking the rows, and
 * matches them to the value DTOs by position only after every row has been processed.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dao.DataAssetColumnDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnWithoutCurrencyDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.key.DataAssetColumnKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * MyBatis implementation of the DAO for accessing data asset column data.
 */
public class DataAssetColumnDAOImpl extends AbstractDataColumnDAO implements DataAssetColumnDAO {
  private static final Logger LOG = Logger.getLogger(DataAssetColumnDAOImpl.class);
  /**
   * Row-map key for the row's date, one of the non-value keys that createDataAssetColumns skips.
   * Unlike the symbol and asset-type keys, it is matched case-sensitively.
   */
  private static final String DATE_FIELD = "date";
  /**
   * Threshold checked after each statement in the batching updateBatch. The counter starts at 0
   * and is compared before it is incremented, so a full batch executes after its 1001st statement.
   */
  private static final int BATCH_SIZE_FOR_BATCH_UPDATES = 1000;
  /**
   * Used only by mergeCurrencyValues, to turn integer currency ids into an ISO code and a
   * description.
   */
  private final CurrencyDAO currencyDAO;

  /**
   * Guice supplies the collaborators. The client, the directory DAO and both caches are handed to
   * AbstractDataColumnDAO, whose fields and helpers (getColumn, getAllByTableDisplayName,
   * validateColumnExists) the methods below use.
   */
  @Inject
  public DataAssetColumnDAOImpl(SqlMapClient client, DataColumnDirectoryDAO dataColumnDirDAO,
      CurrencyDAO currencyDAO, IDataColumnDirectoryCache columnCache,
      IDataTableDirectoryCache tableCache) {
    super(client, dataColumnDirDAO, columnCache, tableCache);
    this.currencyDAO = currencyDAO;
  }

  /**
   * Resolves the key's display name to its directory entry and builds parameters from the key's
   * display name, symbol and date. It then runs the plain or currency variant of findByKey and
   * returns null when no row matches.
   */
  @Override
  public DataAssetColumnDTO<?> findById(DataAssetColumnKey key)
      throws SQLException {
    LOG.debug("findByKey - " + key.getColumnDisplayName() + " "
        + key.getPrimarySymbol() + " " + key.getDate());
    DataAssetColumnDTO<?> result = null;
    Map<String, DataColumnDirectoryDTO> columns = getAllColumns(key);
    Map<String, Object> params = buildParamsMap(key, columns);
    // buildParamsMap adds currencyColumnName only when the directory entry has one, so a missing
    // key means the column has no paired currency column.
    if (params.get("currencyColumnName") == null) {
      // The non-currency statement maps into the without-currency DTO, which must be converted
      // with toDto before it is returned.
      DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency =
          (DataAssetColumnWithoutCurrencyDTO<?>)client.queryForObject(
              "dataassetcolumn.findByKey", params);
      if (resultWithoutCurrency != null) {
        result = resultWithoutCurrency.toDto();
      }
    } else {
      result =
          (DataAssetColumnDTO<?>)client
              .queryForObject("dataassetcolumn.findByKeyWithCurrency", params);
    }
    // The display name from the key is stamped onto the result, so callers get back the name they
    // asked with rather than the physical column name.
    if (result != null) {
      result.setColumnDisplayName(key.getColumnDisplayName());
    }
    return result;
  }

  /**
   * Lists every row of one column. The parameters come from the display name alone, so
   * primarySymbol and date are present in the map but null. Each returned DTO is stamped with the
   * requested display name.
   */
  @Override
  public List<DataAssetColumnDTO<?>> findAll(String columnDisplayName)
      throws SQLException {
    LOG.debug("findAll - " + columnDisplayName);
    List<DataAssetColumnDTO<?>> results =
        new ArrayList<DataAssetColumnDTO<?>>();
    Map<String, DataColumnDirectoryDTO> columns =
        getAllColumns(columnDisplayName);
    Map<String, Object> params = buildParamsMap(columnDisplayName, columns);
    if (params.get("currencyColumnName") == null) {
      List<DataAssetColumnWithoutCurrencyDTO<?>> resultsWithoutCurrency =
          client.queryForList("dataassetcolumn.findAll", params);
      for (DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency : resultsWithoutCurrency) {
        DataAssetColumnDTO<?> dto = resultWithoutCurrency.toDto();
        dto.setColumnDisplayName(columnDisplayName);
        results.add(dto);
      }
      return results;
    }
    results =
        client.queryForList("dataassetcolumn.findAllWithCurrency", params);
    for (DataAssetColumnDTO<?> dto : results) {
      dto.setColumnDisplayName(columnDisplayName);
    }
    return results;
  }

  /**
   * Same flow as findAll, except that primarySymbol overwrites the null placed in the map by
   * buildParamsMap.
   */
  @Override
  public List<DataAssetColumnDTO<?>> findAllByPrimarySymbol(
      String columnDisplayName, String primarySymbol) throws SQLException {
    LOG.debug("findAllByPrimarySymbol - " + columnDisplayName + " "
        + primarySymbol);
    List<DataAssetColumnDTO<?>> results =
        new ArrayList<DataAssetColumnDTO<?>>();
    Map<String, DataColumnDirectoryDTO> columns =
        getAllColumns(columnDisplayName);
    Map<String, Object> params = buildParamsMap(columnDisplayName, columns);
    params.put("primarySymbol", primarySymbol);
    if (params.get("currencyColumnName") == null) {
      List<DataAssetColumnWithoutCurrencyDTO<?>> resultsWithoutCurrency =
          client.queryForList("dataassetcolumn.findAllByPrimarySymbol", params);
      for (DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency : resultsWithoutCurrency) {
        DataAssetColumnDTO<?> dto = resultWithoutCurrency.toDto();
        dto.setColumnDisplayName(columnDisplayName);
        results.add(dto);
      }
      return results;
    }
    results =
        client.queryForList("dataassetcolumn.findAllByPrimarySymbolWithCurrency", params);
    for (DataAssetColumnDTO<?> dto : results) {
      dto.setColumnDisplayName(columnDisplayName);
    }
    return results;
  }

  /**
   * Passing the same date as both bounds sends non-currency columns down the single-date statement
   * in findAllByDateRange.
   */
  @Override
  public List<DataAssetColumnDTO<?>> findAllByDate(String columnDisplayName,
      LocalDate date) throws SQLException {
    return findAllByDateRange(columnDisplayName, date, date);
  }

  /**
   * For non-currency columns, equal start and end dates use the single-date statement; any other
   * pair, including two nulls, uses the range statement. Currency columns always use the range
   * statement with currency.
   */
  @Override
  public List<DataAssetColumnDTO<?>> findAllByDateRange(
      String columnDisplayName, LocalDate startDate, LocalDate endDate)
      throws SQLException {
    LOG.debug("findAllByDate - column-" + columnDisplayName + " startDate-"
        + startDate + " endDate-" + endDate);
    List<DataAssetColumnDTO<?>> results =
        new ArrayList<DataAssetColumnDTO<?>>();
    Map<String, DataColumnDirectoryDTO> columns =
        getAllColumns(columnDisplayName);
    Map<String, Object> params = buildParamsMap(columnDisplayName, columns);
    params.put("startDate", startDate);
    params.put("endDate", endDate);
    if (params.get("currencyColumnName") == null) {

      // The null check means two null bounds are not treated as one date; they fall through to the
      // range query with both bounds null.
      if ((startDate != null) && startDate.equals(endDate)) {
        findForOneDateWithoutCurrency(columnDisplayName, startDate, params,
            results);
      } else {
        findAllDatesWithoutCurrency(columnDisplayName, params, results);
      }

    } else {
      results = findAllDatesWithCurrency(columnDisplayName, params);
    }
    return results;
  }

  /**
   * Looks up the directory entry straight from the directory DAO rather than the cache, and
   * returns null instead of an empty list when the attribute name is unknown. A single statement
   * serves both cases, with currencyColumnName added only when present. Unlike the other finders,
   * results are not stamped with a display name.
   */
  @Override
  public List<DataAssetColumnDTO<?>> findTimeSeriesByAttributeNameAndAssetSymbol(
      String attributeName, String symbol, LocalDate startDate,
      LocalDate endDate) throws SQLException {
    Preconditions.checkNotNull(attributeName,
        "Attribute name cannot be null.");
    Preconditions.checkNotNull(symbol, "Asset symbol cannot be null.");

    DataColumnDirectoryDTO column =
        dataColumnDirDAO.findByColumnDisplayName(attributeName);
    if (column == null) {
      return null;
    }
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("columnName", column.getColumnName());
    params.put("primarySymbol", symbol);
    params.put("dataTableName", column.getDataTableName());
    if (column.getCurrencyColumnName() != null) {
      params.put("currencyColumnName", column.getCurrencyColumnName());
    }
    params.put("startDate", startDate);
    params.put("endDate", endDate);

    return client.queryForList(
        "dataassetcolumn.findAllByAttributeNameAndAssetSymbol", params);

  }

  /**
   * Resolves the display name through the inherited getColumn and delegates, so an unknown name
   * reaches the overload below as a null entry.
   */
  @Override
  public List<AssetDTO> findAssetsInColumnByDateRange(
      String columnDisplayName, LocalDate startDate, LocalDate endDate)
      throws SQLException {
    DataColumnDirectoryDTO dto = getColumn(columnDisplayName);
    return findAssetsInColumnByDateRange(dto, startDate, endDate);
  }

  /**
   * A null directory entry yields an empty mutable list without touching the database. The
   * statement gets the physical table and column names under tableName and columnName, plus the
   * two bounds as given.
   */
  @Override
  public List<AssetDTO> findAssetsInColumnByDateRange(DataColumnDirectoryDTO dto,
      LocalDate startDate, LocalDate endDate)
      throws SQLException {
    if (dto == null) {
      return Lists.newArrayList();
    }
    LOG.debug("findAllByDate - column-" + dto.getColumnDisplayName()
        + " startDate-" + startDate + " endDate-" + endDate);
    Map<String, Object> params = Maps.newHashMap();
    params.put("tableName", dto.getDataTableName());
    params.put("columnName", dto.getColumnName());
    params.put("startDate", startDate);
    params.put("endDate", endDate);

    return client.queryForList(
        "dataassetcolumn.findAssetsInColumnByDateRange", params);
  }

  /**
   * Replaces the caller's list with the client's result list and stamps each entry with the
   * display name.
   */
  private List<DataAssetColumnDTO<?>> findAllDatesWithCurrency(
      String columnDisplayName, Map<String, Object> params) throws SQLException {
    List<DataAssetColumnDTO<?>> results;
    results =
        client.queryForList(
            "dataassetcolumn.findAllByDateRangeWithCurrency", params);
    for (DataAssetColumnDTO<?> dto : results) {
      dto.setColumnDisplayName(columnDisplayName);
    }
    return results;
  }

  /**
   * Appends into the caller-supplied list instead of returning one, so findAllByDateRange can pass
   * its empty results list straight through.
   */
  private void findAllDatesWithoutCurrency(String columnDisplayName,
      Map<String, Object> params, List<DataAssetColumnDTO<?>> results)
      throws SQLException {
    List<DataAssetColumnWithoutCurrencyDTO<?>> resultsWithoutCurrency =
        client.queryForList("dataassetcolumn.findAllByDateRange", params);
    for (DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency : resultsWithoutCurrency) {
      DataAssetColumnDTO<?> dto = resultWithoutCurrency.toDto();
      dto.setColumnDisplayName(columnDisplayName);
      results.add(dto);
    }
  }

  /**
   * Each converted DTO gets the requested date set explicitly, so the date on every result comes
   * from the argument and not from the row.
   */
  private void findForOneDateWithoutCurrency(String columnDisplayName,
      LocalDate dateOnly, Map<String, Object> params,
      List<DataAssetColumnDTO<?>> results) throws SQLException {
    List<DataAssetColumnWithoutCurrencyDTO<?>> resultsWithoutCurrency =
        client
            .queryForList("dataassetcolumn.findAllByDate", params);
    for (DataAssetColumnWithoutCurrencyDTO<?> resultWithoutCurrency : resultsWithoutCurrency) {
      DataAssetColumnDTO<?> dto = resultWithoutCurrency.toDto();
      dto.setDate(dateOnly);
      dto.setColumnDisplayName(columnDisplayName);
      results.add(dto);
    }
  }

  @Override
  public Map<String, List<DataAssetColumnDTO<?>>> findAllMultipleColumnsByDate(
      String tableDisplayName, List<String> columnDisplayNameFilter,
      LocalDate date) throws SQLException {
    LOG.debug("findAllMultipleColumnsByDate - tableDisplayName:"
        + tableDisplayName + " date:" + date);
    Preconditions.checkNotNull(date,
        "Error, date is a required parameter for findAllMultipleColumnsByDate");
    // This is the map we will return based on the multiple column name
    // filter
    Map<String, List<DataAssetColumnDTO<?>>> resultMap =
        new HashMap<String, List<DataAssetColumnDTO<?>>>();
    // This will include currency column values we find for the primary
    // symbol for which we can potentially match with a corresponding value
    // column.  Once we have processed all columns for a row, and all rows,
    // we can then use this map to associate the currency needed with the
    // value columns that appeared earlier - see the mergeCurrencyValues()
    // method.
    Map<String, List<Integer>> currencyValuesMap =
        new HashMap<String, List<Integer>>();
    // Keyed by physical column name, because the row maps returned below use column names as keys.
    Map<String, DataColumnDirectoryDTO> columnsByColumnName =
        getColumnsByColumnName(tableDisplayName, columnDisplayNameFilter);

    // get all asset data for the selected columns, for the date of interest
    String tableName = this.tableCache.getTableName(tableDisplayName);
    // Capacity 3 matches the three parameters put next.
    Map<String, Object> params = new HashMap<String, Object>(3);
    params.put("tableName", tableName);
    params.put("date", date);
    // Only the physical names of the selected columns are passed, so each row map holds those
    // columns plus the identifying keys that createDataAssetColumns skips.
    params.put("columnNameList",
        Lists.newArrayList(columnsByColumnName.keySet()));

    // the query returns each row in the table as a Map
    List<Map<String, Object>> rowsMap =
        client.queryForList(
            "dataassetcolumn.findAllAssetDataMultipleColumnsByDate", params);
    LOG.debug("rowsMap size = " + rowsMap.size());

    // now process each row (asset) one at a time
    for (Map<String, Object> rowMap : rowsMap) {
      LOG.debug("new row - row map size = " + rowMap.size());
      // get the primary symbol for the row
      String primarySymbol = (String)rowMap.get("primarysymbol");
      LOG.debug("primarySymbol for row = " + primarySymbol);
      String assetType = (String)rowMap.get("assettype");
      LOG.debug("assetType for row = " + assetType);
      // now process each column of the row
      createDataAssetColumns(date, resultMap, currencyValuesMap, rowMap,
          primarySymbol, assetType, columnsByColumnName);
    }

    // The merge must follow the row loop, because the per-column currency lists are complete only
    // after every row has been read.
    mergeCurrencyValues(resultMap, currencyValuesMap);

    return resultMap;
  }

  /**
   * Re-keys the display-name map by physical column name. If two display names share a column
   * name, the later one in iteration order wins.
   */
  private Map<String, DataColumnDirectoryDTO> getColumnsByColumnName(
      String tableDisplayName, List<String> columnDisplayNameFilter)
      throws SQLException {
    Map<String, DataColumnDirectoryDTO> columns =
        getColumns(tableDisplayName, columnDisplayNameFilter);
    Map<String, DataColumnDirectoryDTO> columnsByColumnName =
        Maps.newHashMap();
    for (DataColumnDirectoryDTO column : columns.values()) {
      columnsByColumnName.put(column.getColumnName(), column);
    }
    return columnsByColumnName;
  }

  /**
   * A non-empty filter is resolved through the cache by display names alone and ignores
   * tableDisplayName; a null or empty filter selects every column of the table.
   */
  private Map<String, DataColumnDirectoryDTO> getColumns(
      String tableDisplayName, List<String> columnDisplayNameFilter)
      throws SQLException {
    Map<String, DataColumnDirectoryDTO> columns;
    if (!CollectionUtils.isEmpty(columnDisplayNameFilter)) {
      columns = this.columnCache.getColumns(columnDisplayNameFilter);
    } else { 
      columns = getAllByTableDisplayName(tableDisplayName);
    }
    return columns;
  }

  /**
   * Turns one row map into value DTOs and currency-id entries. Apart from the skipped identifying
   * keys, every key must resolve to a directory entry, either directly or after stripping the
   * currency suffix, because the entry is dereferenced below without a check.
   */
  private void createDataAssetColumns(LocalDate date, Map<String, List<DataAssetColumnDTO<?>>> resultMap,
      Map<String, List<Integer>> currencyValuesMap, Map<String, Object> rowMap, String primarySymbol,
      String assetType, Map<String, DataColumnDirectoryDTO> columnsByColumnName) throws SQLException {
    for (Map.Entry<String, Object> rowItem : rowMap.entrySet()) {
      String columnName = rowItem.getKey();
      Object value = rowItem.getValue();

      // skip any of the non-asset data columns returned
      if (("asset_id".equals(columnName)) || (columnName.equals(DATE_FIELD))
          || ("primarysymbol".equalsIgnoreCase(columnName))
          || "assettype".equalsIgnoreCase(columnName)){
        continue;
      }

      LOG.debug("   rowItem columnName - " + columnName);
      LOG.debug("   rowItem value - " + value);

      // get the corresponding dataColumnDir info for the attribute
      DataColumnDirectoryDTO dataColumnInfo = columnsByColumnName.get(columnName);
      boolean isCurrencyColumn = false;

      // A name missing from the map may be the paired currency column. For example, a key ending
      // in "_crnc" has those 5 characters removed and is looked up again under the remaining name.
      if (dataColumnInfo == null) {
        // could not find the column info for a NON currency column name.
        // check if this column ends with _crnc (indicating a currency
        // code column), and if so, remove this and
        // use the resultant name to lookup column data.
        if (columnName.endsWith("_crnc")) {
          isCurrencyColumn = true;
          columnName = columnName.substring(0, columnName.length() - 5);
        }

        dataColumnInfo = columnsByColumnName.get(columnName);
      }

      // Currency columns add nothing in this pass; their ids are read through rowMap.get when the
      // matching value column is processed, whatever the map's iteration order.
      if (!isCurrencyColumn) {
        getDataAssetColumnSetValues(date, resultMap, primarySymbol, assetType, value, dataColumnInfo);
        // store list of values for the currency column so can match it with
        // asset values later, one entry per non-null asset value; a null
        // currency is left out of the row map, so it is read from here
        if (value != null && dataColumnInfo.getCurrencyColumnName() != null) {
          addValuesToCurrencyList(currencyValuesMap, rowMap.get(dataColumnInfo.getCurrencyColumnName()), dataColumnInfo);
        }
      }
    }
  }

  /**
   * Keys the currency list by display name, the same key resultMap uses, so mergeCurrencyValues
   * can find the list for each column. A non-Integer value here throws ClassCastException.
   */
  private void addValuesToCurrencyList(Map<String, List<Integer>> currencyValuesMap, Object value,
      DataColumnDirectoryDTO dataColumnInfo) {
    List<Integer> currencyList;
    currencyList = currencyValuesMap.get(dataColumnInfo.getColumnDisplayName());
    // The list is created even when the id is null, so the entry exists for every currency column
    // returned with a non-null asset value.
    if (currencyList == null) {
      currencyList = new ArrayList<Integer>();
      currencyValuesMap.put(dataColumnInfo.getColumnDisplayName(), currencyList);
    }
    // The currency column holds integer ids that are later resolved through CurrencyDAO. Null
    // ids are kept so the positional pairing in mergeCurrencyValues stays aligned.
    currencyList.add((Integer)value);
  }

  /**
   * Every value column seen in a row gets a list in resultMap, so a column whose values are all
   * null still appears as a key with an empty list. A DTO is added only for a non-null value,
   * matching the currency-list rule in createDataAssetColumns.
   */
  private void getDataAssetColumnSetValues(LocalDate date, Map<String, List<DataAssetColumnDTO<?>>> resultMap,
      String primarySymbol, String assetType, Object value, DataColumnDirectoryDTO dataColumnInfo) throws SQLException {
    List<DataAssetColumnDTO<?>> dataAssetColumnList;
    // get the list of DataAssetColumnDTO objects for the current
    // column
    // so that we can append any new items to it
    dataAssetColumnList = resultMap.get(dataColumnInfo.getColumnDisplayName());
    if (dataAssetColumnList == null) {
      dataAssetColumnList = new ArrayList<DataAssetColumnDTO<?>>();
      resultMap.put(dataColumnInfo.getColumnDisplayName(), dataAssetColumnList);
    }

    if (value != null) {
      dataAssetColumnList.add(createDataAssetColumnDTO(dataColumnInfo, date, primarySymbol,
          assetType, value));
    }
  }

  /**
   * The annotation asks for the RETRY action on a unique exception. The existence check and the
   * insert are two separate statements, so a row can appear between them.
   */
  @Save(onUniqueException = Save.Action.RETRY)
  @Override
  public DataAssetColumnDTO<?> saveOrUpdate(DataAssetColumnDTO<?> dto)
      throws SQLException {
    LOG.debug("saveOrUpdate");
    // Parameters are built before findById. For a DTO carrying an attribute list, buildParamsMap
    // rewrites the list entries in place from display names to physical column names.
    Map<String, DataColumnDirectoryDTO> columns = getAllColumns(dto);
    Map<String, Object> params = buildParamsMap(dto, columns);
    // Insert or update is chosen by whether the row exists. The currency variant is chosen by
    // whether this DTO carries a currency value, not by whether the column has a currency column.
    if (findById(dto.toKey()) == null) {
      if (dto.getCurrencyValue() == null) {
        LOG.debug("currency value NOT present and record does not exist - save without currency");
        client.insert("dataassetcolumn.save", params);
      } else {
        LOG.debug("currency value present and record does not exist - save with currency");
        client.insert("dataassetcolumn.saveWithCurrency", params);
      }
    } else {
      if (dto.getCurrencyValue() == null) {
        LOG.debug("currency value NOT present and record does exist - update without currency");
        client.update("dataassetcolumn.update", params);
      } else {
        LOG.debug("currency value present and record does exist - update with currency");
        client.update("dataassetcolumn.updateWithCurrency", params);
      }
    }
    return dto;
  }

  private <T> Map<String, DataColumnDirectoryDTO> getAllColumns(DataAssetColumnKey key) throws SQLException {
    return getAllColumns(key.getColumnDisplayName());
  }

  /**
   * Wraps the single name in a set so the cache's bulk lookup can be used. The resulting map is
   * keyed by display name, which getColumn(String, Map) relies on.
   */
  private <T> Map<String, DataColumnDirectoryDTO> getAllColumns(String columnDisplayName) throws SQLException {
    Set<String> columnDisplayNames = Sets.newHashSet(columnDisplayName);
    Map<String, DataColumnDirectoryDTO> columns = this.columnCache.getColumns(columnDisplayNames);
    return columns;
  }

  /**
   * Wraps one DTO in a list so single saves and batches share the display-name collection below.
   */
  private <T> Map<String, DataColumnDirectoryDTO> getAllColumns(DataAssetColumnDTO<T> dto)
      throws SQLException {
    List<DataAssetColumnDTO<T>> dtos = Lists.newArrayList();
    dtos.add(dto);
    return getAllColumns(dtos);
  }

  private <T> Map<String, DataColumnDirectoryDTO> getAllColumns(
      Collection<DataAssetColumnDTO<T>> dtos) throws SQLException {
    Set<String> columnDisplayNames = getAllColumnDisplayNames(dtos);
    return this.columnCache.getColumns(columnDisplayNames);
  }

  /**
   * A DTO's own display name takes priority. Only when it is null are the attribute-list names
   * used, and a DTO with neither adds nothing here; buildParamsMap later rejects it with
   * IllegalArgumentException.
   */
  private <T> Set<String> getAllColumnDisplayNames(Collection<DataAssetColumnDTO<T>> dtos) {
    Set<String> columnDisplayNames = Sets.newHashSet();
    for (DataAssetColumnDTO<T> dto : dtos) {
      if (dto.getColumnDisplayName() != null) {
        columnDisplayNames.add(dto.getColumnDisplayName());
      } else {
        if (dto.getAttributeList() != null) {
          List<ColumnDisplayNameValuePairDTO> attributeList = dto.getAttributeList();
          for (ColumnDisplayNameValuePairDTO attribute : attributeList) {
            columnDisplayNames.add(attribute.getColumnDisplayName());
          }
        }
      }
    }
    return columnDisplayNames;
  }

  /**
   * Resolves the columns for the whole list in one cache call, then reuses that map for every DTO
   * in the batch.
   */
  @Override
  public <T> void updateBatch(List<DataAssetColumnDTO<T>> dtos)
      throws SQLException {
    Map<String, DataColumnDirectoryDTO> columns = getAllColumns(dtos);
    updateBatch(dtos, columns);
  }

  /**
   * Opens a client batch lazily on the first statement after each execution, so an empty list
   * starts no batch. A list of exactly 1001 DTOs is flushed inside the loop and skips the trailing
   * execute.
   */
  private <T> void updateBatch(List<DataAssetColumnDTO<T>> dtos,
      Map<String, DataColumnDirectoryDTO> columns) throws SQLException {
    int batchCount = 0;
    for (DataAssetColumnDTO<T> dto : dtos) {
      if (batchCount == 0) {
        LOG.debug("Starting a batch");
        client.startBatch();
      }

      // Built for every DTO, including those taking the null branch. This is also where a DTO with
      // neither a display name nor an attribute list throws.
      Map<String, Object> params = buildParamsMap(dto, columns);

      // A DTO with no value and no attribute list means "clear this asset's value". For example, a
      // null entry in the values array of the array-based updateBatch arrives here and nulls that
      // asset's column, and its currency column when the column has one.
      if ((dto.getValue() == null) && (dto.getAttributeList() == null)) {
        DataAssetColumnKey key =
            new DataAssetColumnKey(dto.getColumnDisplayName(),
                dto.getPrimarySymbol(), dto.getDate());
        Map<String, Object> deleteParams = buildParamsMap(key, columns);
        updateColumnToNullForOneAsset(key.getColumnDisplayName(), deleteParams);
      } else {
        // Three update variants: no currency value and includesCurrency false uses the plain
        // update; includesCurrency true uses updateWithCurrencyNEW; otherwise a currency value is
        // present with the flag false and updateWithCurrency is used.
        if ((dto.getCurrencyValue() == null) && !dto.getIncludesCurrency()) {

          client.update("dataassetcolumn.update", params);

        }

        else {
          if (dto.getIncludesCurrency()) {
            client.update("dataassetcolumn.updateWithCurrencyNEW", params);

          }

          else {
            client.update("dataassetcolumn.updateWithCurrency", params);
          }

        }
      }

      if (batchCount == BATCH_SIZE_FOR_BATCH_UPDATES) {
        LOG.debug("Executing a batch");
        int numRows = client.executeBatch();
        batchCount = 0;
        LOG.debug("Finished Executing a batch, " + numRows + " rows updated.");
      } else {
        batchCount++;
      }
    }
    // Flushes the final partial batch; its row count is not logged.
    if (batchCount>0) {
      LOG.debug("Executing a batch");
      client.executeBatch();
    }
    LOG.debug("end updateBatch()");
  }

  /**
   * Builds one DTO per symbol from the parallel arrays, with no currency, and batch-updates them.
   */
  @Override
  public <T> void updateBatch(String columnDisplayName, LocalDate date,
      String[] primarySymbols, T[] values) throws SQLException {
    updateBatchInternal(columnDisplayName, date, primarySymbols, values, null);
  }

  /**
   * Same as above, but pairs each symbol with a currency value by index.
   */
  @Override
  public <T> void updateBatch(String columnDisplayName, LocalDate date,
      String[] primarySymbols, T[] values, String[] currencyValues)
      throws SQLException {
    updateBatchInternal(columnDisplayName, date, primarySymbols, values,
        currencyValues);
  }

  /**
   * The key has a null symbol, so the parameters target the whole column for the given date. Any
   * IllegalArgumentException from the checks is thrown before a statement runs, so rejected input
   * leaves data unchanged.
   */
  @Override
  public <T> void replaceBatch(String columnDisplayName, LocalDate date,
      List<DataAssetColumnDTO<T>> dtos) throws SQLException {
    DataAssetColumnKey key = new DataAssetColumnKey(columnDisplayName, null, date);
    Map<String, DataColumnDirectoryDTO> columns = getAllColumns(columnDisplayName);
    Map<String, Object> params = buildParamsMap(key, columns);
    // The column is nulled for the whole date only after the inputs pass the checks below. The
    // checks compare the inputs with each other only, not with the columnDisplayName and date
    // arguments.
    Set<String> columnDisplayNames = new HashSet<String>();
    if (!dtos.isEmpty()) {
      // verify:
      // 1. inputs (if any) all refer to the same attribute column name
      // 2. inputs (if any) all refer to the same date
      Set<LocalDate> dates = new HashSet<LocalDate>();
      for (DataAssetColumnDTO<?> d : dtos) {
        columnDisplayNames.add(d.getColumnDisplayName());
        dates.add(d.getDate());
      }
      // A set of size one also covers the case where every DTO has a null display name or a null
      // date, so such input passes.
      if (columnDisplayNames.size() > 1) {
        throw new IllegalArgumentException(
            "Error, replaceBatch requires that all input use the same column name.");
      }
      if (dates.size() > 1) {
        throw new IllegalArgumentException(
            "Error, replaceBatch requires that all input use the same date.");
      }
      // The column map resolved for the argument name is reused by updateBatch; DTOs naming
      // another column fall back to getColumn through getColumn(String, Map).
      updateColumnToNullForDate(columnDisplayName, params);
      updateBatch(dtos, columns);
    } else {
      updateColumnToNullForDate(columnDisplayName, params);
    }
  }

  @Override
  public <T> void replaceBatch(String columnDisplayName, LocalDate date,
      String[] primarySymbols, T[] values) throws SQLException {
    replaceBatchInternal(columnDisplayName, date, primarySymbols, values, null);
  }

  @Override
  public <T> void replaceBatch(String columnDisplayName, LocalDate date,
      String[] primarySymbols, T[] values, String[] currencyValues)
      throws SQLException {
    replaceBatchInternal(columnDisplayName, date, primarySymbols, values,
        currencyValues);
  }

  /**
   * An empty list skips the checks and only nulls the column for the date.
   */
  @Override
  public void clearForDate(String columnDisplayName, LocalDate date)
      throws SQLException {
    replaceBatch(columnDisplayName, date, Collections.<DataAssetColumnDTO<Object>>emptyList());
  }

  /**
   * Does not remove a row. It sets the column, and its currency column when present, to null for
   * one asset and date, and returns the update count from the client.
   */
  @Override
  public int delete(DataAssetColumnKey key) throws SQLException {
    Map<String, DataColumnDirectoryDTO> columns = getAllColumns(key);
    Map<String, Object> params = buildParamsMap(key, columns);
    return updateColumnToNullForOneAsset(key.getColumnDisplayName(), params);
  }

  /**
   * The statement is chosen from the directory entry via the inherited getColumn, so a
   * currency-paired column also has its currency cleared for the date.
   */
  private int updateColumnToNullForDate(String columnDisplayName,
      Map<String, Object> params) throws SQLException {
    DataColumnDirectoryDTO columnInfoDTO = getColumn(columnDisplayName);
    if (columnInfoDTO.getCurrencyColumnName() != null) {
      return client.update(
          "dataassetcolumn.updateWithCurrencyToNullForDate", params);
    } else {
      return client.update("dataassetcolumn.updateToNullForDate", params);
    }
  }

  /**
   * Same choice as above, but limited to one asset by the primarySymbol and date in params.
   */
  private int updateColumnToNullForOneAsset(String columnDisplayName,
      Map<String, Object> params) throws SQLException {
    DataColumnDirectoryDTO columnInfoDTO = getColumn(columnDisplayName);
    if (columnInfoDTO.getCurrencyColumnName() != null) {
      return client.update(
          "dataassetcolumn.updateWithCurrencyToNull", params);
    } else {
      return client.update("dataassetcolumn.updateToNull", params);
    }
  }

  /**
   * The display name wins. If it is absent, the first attribute-list entry decides the table and
   * column, and the whole list is renamed in place to physical column names before being passed as
   * attributeList. It throws IllegalArgumentException for an empty list or when both are missing.
   */
  private Map<String, Object> buildParamsMap(DataAssetColumnDTO<?> dto,
      Map<String, DataColumnDirectoryDTO> columns) throws SQLException {
    Map<String, Object> params = new HashMap<String, Object>();
    DataColumnDirectoryDTO columnInfoDTO = null;
    if (dto.getColumnDisplayName() != null) {
      columnInfoDTO = getColumn(dto.getColumnDisplayName(), columns);
    } else if (dto.getAttributeList() != null) {
      List<ColumnDisplayNameValuePairDTO> attributeList = dto.getAttributeList();
      if (attributeList.isEmpty()) {
        throw new IllegalArgumentException(
            "DTO attributeList present but empty, invalid, cannot process");
      }
      ColumnDisplayNameValuePairDTO attrib = attributeList.get(0);
      columnInfoDTO = getColumn(attrib.getColumnDisplayName(), columns);
      replaceColumnDisplayNameWithColumnNameForAttributeList(dto.getAttributeList(), columns);
      params.put("attributeList", dto.getAttributeList());
    } else {
      throw new IllegalArgumentException(
          "DTO does not have columnDisplayName OR attributeList, invalid, cannot process");
    }
    // These five keys are always present, even with null values. currencyColumnName and
    // currencyValue are added only when non-null, and the finders test for their absence.
    params.put("tableName", columnInfoDTO.getDataTableName());
    params.put("columnName", columnInfoDTO.getColumnName());
    params.put("primarySymbol", dto.getPrimarySymbol());
    params.put("date" , dto.getDate());
    params.put("assetValue" , dto.getValue());
    if (columnInfoDTO.getCurrencyColumnName() != null) {
      params.put("currencyColumnName",
          columnInfoDTO.getCurrencyColumnName());
    }
    if (dto.getCurrencyValue() != null) {
      params.put("currencyValue", dto.getCurrencyValue());
    }
    return params;
  }

  /**
   * Uses the preloaded map first and falls back to the inherited per-name lookup for names it
   * lacks.
   */
  private DataColumnDirectoryDTO getColumn(String columnDisplayName,
      Map<String, DataColumnDirectoryDTO> columns) throws SQLException {
    DataColumnDirectoryDTO columnInfoDTO = columns.get(columnDisplayName);
    if (columnInfoDTO == null) {
      columnInfoDTO = getColumn(columnDisplayName);
    }
    return columnInfoDTO;
  }

  /**
   * Wraps the name in an empty DTO so lookups share the DTO builder. Symbol, date and value
   * therefore enter the map as null.
   */
  private Map<String, Object> buildParamsMap(String columnDisplayName,
      Map<String, DataColumnDirectoryDTO> columns) throws SQLException {
    DataAssetColumnDTO<Object> dto = new DataAssetColumnDTO<Object>();
    dto.setColumnDisplayName(columnDisplayName);
    return buildParamsMap(dto, columns);
  }

  /**
   * Copies the key's three parts into a DTO; a null symbol, as in replaceBatch, makes the
   * parameters cover the whole date.
   */
  private Map<String, Object> buildParamsMap(DataAssetColumnKey key,
      Map<String, DataColumnDirectoryDTO> columns) throws SQLException {
    DataAssetColumnDTO<Object> dto = new DataAssetColumnDTO<Object>();
    dto.setColumnDisplayName(key.getColumnDisplayName());
    dto.setDate(key.getDate());
    dto.setPrimarySymbol(key.getPrimarySymbol());
    return buildParamsMap(dto, columns);
  }

  /**
   * Mutates the caller's list. Running it twice on the same list would look up physical names as
   * display names, so each DTO's list is built into parameters once per call path. Each name is
   * checked with validateColumnExists before its column name is read.
   */
  private void replaceColumnDisplayNameWithColumnNameForAttributeList(
      List<ColumnDisplayNameValuePairDTO> dtos,
      Map<String, DataColumnDirectoryDTO> columns)
      throws SQLException {
    Set<String> columnDisplayNames = Sets.newHashSet();
    for (ColumnDisplayNameValuePairDTO dto : dtos) {
      columnDisplayNames.add(dto.getColumnDisplayName());
    }

    Map<String, DataColumnDirectoryDTO> columnNames = getColumns(columnDisplayNames, columns);
    for (ColumnDisplayNameValuePairDTO dto : dtos) {
      DataColumnDirectoryDTO column = columnNames.get(dto.getColumnDisplayName());
      validateColumnExists(dto.getColumnDisplayName(), column);
      dto.setColumnDisplayName(column.getColumnName());
    }
  }

  /**
   * Returns entries already in the preloaded map and fetches only the remaining names from the
   * cache, in one call.
   */
  private Map<String, DataColumnDirectoryDTO> getColumns(Set<String> columnDisplayNames,
      Map<String, DataColumnDirectoryDTO> columns) throws SQLException {
    Map<String, DataColumnDirectoryDTO> allColumns = Maps.newHashMap();
    Set<String> missingNames = Sets.newHashSet();
    for (String columnDisplayName : columnDisplayNames) {
      DataColumnDirectoryDTO column = columns.get(columnDisplayName);
      if (column != null) {
        allColumns.put(columnDisplayName, column);
      } else {
        missingNames.add(columnDisplayName);
      }
    }
    Map<String, DataColumnDirectoryDTO> missingColumns = this.columnCache.getColumns(missingNames);
    allColumns.putAll(missingColumns);
    return allColumns;
  }

  /**
   * Converts the parallel arrays into DTOs and then runs the list-based updateBatch, which
   * resolves columns itself.
   */
  private <T> void updateBatchInternal(String columnDisplayName, LocalDate date,
      String[] primarySymbols, T[] values, String[] currencyValues)
      throws SQLException {
    List<DataAssetColumnDTO<T>> dtos =
        populateDTOListWithOptionalCurrencyValue(columnDisplayName, date,
            primarySymbols, values, currencyValues);
    updateBatch(dtos);
  }

  /**
   * Converts the parallel arrays and hands them to the list-based replaceBatch, which nulls the
   * date before updating.
   */
  private <T> void replaceBatchInternal(String columnDisplayName,
      LocalDate date, String[] primarySymbols, T[] values,
      String[] currencyValues) throws SQLException {
    List<DataAssetColumnDTO<T>> dtos =
        populateDTOListWithOptionalCurrencyValue(columnDisplayName, date,
            primarySymbols, values, currencyValues);
    replaceBatch(columnDisplayName, date, dtos);
  }

  /**
   * Rejects mismatched lengths before building anything; for example, 3 symbols with 2 values
   * throws IllegalArgumentException. A null currency array is allowed and leaves every currency
   * value unset. All DTOs share the one display name and date.
   */
  private <T> List<DataAssetColumnDTO<T>> populateDTOListWithOptionalCurrencyValue(
      String columnDisplayName, LocalDate date, String[] primarySymbols,
      T[] values, String[] currencyValues) {
    if (primarySymbols.length != values.length) {
      throw new IllegalArgumentException(
          "Error, primarySymbols and values arrays must have equal length.");
    }
    if ((currencyValues != null)
        && (primarySymbols.length != currencyValues.length)) {
      throw new IllegalArgumentException(
          "Error, primarySymbols and currencyValues arrays (if currency values present) must have equal length.");
    }
    List<DataAssetColumnDTO<T>> dtos =
        new ArrayList<DataAssetColumnDTO<T>>(primarySymbols.length);
    DataAssetColumnDTO<T> dto = null;
    for (int i = 0; i < primarySymbols.length; i++) {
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
   * Pairing is by position: the nth value DTO of a column receives the nth currency id collected
   * under the same display name. The currency list holds one entry, possibly null, per non-null
   * value, so the two line up; a null id leaves its DTO untouched. Columns with no currency list,
   * or an empty one, are left untouched.
   */
  private void mergeCurrencyValues(Map<String, List<DataAssetColumnDTO<?>>> columnDataMap,
      Map<String, List<Integer>> currencyValuesMap) throws SQLException {
    for (Map.Entry<String, List<DataAssetColumnDTO<?>>> entry : columnDataMap.entrySet()) {
      int index = 0;
      List<DataAssetColumnDTO<?>> dataAssetColumnDTOList = entry.getValue();
      for (DataAssetColumnDTO<?> dto : dataAssetColumnDTOList) {
        // The list is looked up per DTO. Index counts every DTO in the column, matching one
        // currency entry per non-null value.
        List<Integer> currencyValues = currencyValuesMap.get(entry.getKey());
        if (currencyValues != null && !currencyValues.isEmpty() && currencyValues.get(index) != null) {
          // One CurrencyDAO lookup per non-null id, with no caching here, so repeated ids are
          // fetched again.
          CurrencyDTO curr = currencyDAO.findById(currencyValues.get(index));
          // Setting includesCurrency true means that if this DTO is passed back to updateBatch, it
          // takes the updateWithCurrencyNEW statement.
          dto.setIncludesCurrency(true);
          dto.setCurrencyValue(curr.getIsoCode());
          dto.setCurrencyDescription(curr.getDescription());
        }

        index++;
      }
    }
  }

  /**
   * The display name comes from the directory entry, so it matches the resultMap key. Currency
   * fields are left unset here and filled later by mergeCurrencyValues.
   */
  private <T> DataAssetColumnDTO<?> createDataAssetColumnDTO(
      DataColumnDirectoryDTO dataColumnInfo, LocalDate date, String primarySymbol,
      String assetType, T value) throws SQLException {
    DataAssetColumnDTO<T> dto = new DataAssetColumnDTO<T>();
    dto.setColumnDisplayName(dataColumnInfo.getColumnDisplayName());

    dto.setPrimarySymbol(primarySymbol);
    dto.setAssetType(assetType);
    dto.setDate(date);
    dto.setValue(value);

    return dto;
  }

  /**
   * The no-argument form always throws UnsupportedOperationException; callers must use
   * findAll(String).
   */
  @Override
  public List<DataAssetColumnDTO<?>> findAll() throws SQLException {
    throw new UnsupportedOperationException();
  }
}
