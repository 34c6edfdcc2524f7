package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.AbstractBaseTaskInstanceResultDTO;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Base class for DAOs which save to task instance result tables.
 * @param <T> The child class of {@link AbstractBaseTaskInstanceResultDTO}.
 */
public abstract class AbstractTaskInstanceResultDataColumnDAO<T extends AbstractBaseTaskInstanceResultDTO<?>>
                                                              extends AbstractDataColumnDAO {

  // number of statements per batch chunk
  private static final int BATCH_CHUNK_SIZE = 1000;

    protected AbstractTaskInstanceResultDataColumnDAO(SqlMapClient client, DataColumnDirectoryDAO dataColumnDirDAO,
      IDataColumnDirectoryCache colDirCache, IDataTableDirectoryCache tableCache) {
    super(client, dataColumnDirDAO, colDirCache, tableCache);
  }

  /**
   * Validate that DTO fields are not null other than columnDisplayName
   * @param dto The DTO to validate.
   */
  protected abstract void validateDTOValuesNotNull(T dto);

  /**
   * Build List of {@link ColumnDisplayNameValuePairDTO} objects from the value fields contained in the {@link AbstractBaseTaskInstanceResultDTO}
   * @param dtoPairs The DTOs paired with their column directory entries.
   * @return The column display name and value pairs.
   * @throws SQLException If a SQL exception occurs.
   */
  protected abstract List<ColumnDisplayNameValuePairDTO> buildColumnNameAndValuePairList(List<Pair<T,DataColumnDirectoryDTO>> dtoPairs) throws SQLException;

  /**
   * Inserts the given column values into the table of the given column directory entry.
   * @param dto The first DTO of the table group.
   * @param dataColumnDirDTO The column directory entry of that DTO.
   * @param columnDisplayNameValuePairs The column values to insert.
   * @throws SQLException If a SQL exception occurs.
   */
  protected abstract void doInsert(T dto, DataColumnDirectoryDTO dataColumnDirDTO,
      List<ColumnDisplayNameValuePairDTO> columnDisplayNameValuePairs) throws SQLException;

  /**
   * Batch inserts collections of columns passed in.  This is implemented
   * using the JDBC batch strategy.
   *
   * @param listCollection A collection of columns where each element in the list
   *          corresponds to one table in the database.
   * @throws SQLException If there are any errors with the data store during insertion, a SQLException will be thrown.
   */
  protected void insertMultipleColumnsInBatchTemplate(Collection<List<T>> listCollection) throws SQLException {
    // Every list is validated before any insert, so a null value fails the whole call before
    // anything is written. Display names from all lists are gathered so the cache is queried once.
    Set<String> columnDisplayNames = Sets.newHashSet();

    for (List<T> dtoList : listCollection) {
      validateDTOs(dtoList);
      columnDisplayNames.addAll(getColumnDisplayNamesFromDTOs(dtoList));
    }

    // fetch all data column directory DTOs for column display names.
    Map<String, DataColumnDirectoryDTO> dataColumnDirMap = columnCache.getColumns(columnDisplayNames);

    // Build a SQL Batch Strategy which is tied to the client, and use this.
    SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, client, this.getClass().getName());
    for (List<T> dtoList : listCollection) {

      ListMultimap<String, Pair<T, DataColumnDirectoryDTO>> multimapGroupedByTableName =
          buildMultimapGroupedByTableDisplayName(dtoList, dataColumnDirMap);
      // Each inner list is framed by beforeSave and afterSave, with one afterAll after the loop to
      // flush the rest. The batcher was built with BATCH_CHUNK_SIZE of 1000 statements per chunk.
      // An exception in between leaves afterAll uncalled.
      batcher.beforeSave();
      insertMultipleColumnsGroupedByTableName(multimapGroupedByTableName);
      batcher.afterSave();
    }
    // Flush the sql as needed if we have any remaining.
    batcher.afterAll();

  }

  protected void insertMultipleColumnsTemplate(List<T> dtos) throws SQLException {

    // No batcher is used here, so each table's insert goes straight to the client.
    validateDTOs(dtos);
    ListMultimap<String, Pair<T, DataColumnDirectoryDTO>> columnsPerTable = groupColumnsPerTableDisplayName(dtos);
    insertMultipleColumnsGroupedByTableName(columnsPerTable);
  }

  private Set<String> getColumnDisplayNamesFromDTOs(List<T> dtos) {
    Set<String> columnDisplayNames = Sets.newHashSet();

    for (T dto : dtos) {
      columnDisplayNames.add(dto.getDataColumnDisplayName());
    }
    return columnDisplayNames;
  }

  private void validateDTOs(List<T> dtos) {
    for (T taskInstanceResultEntityDataColumnDTO : dtos) {
      validateDTOValuesNotNull(taskInstanceResultEntityDataColumnDTO);
    }
  }

  private ListMultimap<String, Pair<T, DataColumnDirectoryDTO>> groupColumnsPerTableDisplayName(List<T> dtos)
      throws SQLException {

    Set<String> columnDisplayNames = getColumnDisplayNamesFromDTOs(dtos);
    // fetch all data column directory DTOs for column display names.
    Map<String, DataColumnDirectoryDTO> dataColumnDirMap = columnCache.getColumns(columnDisplayNames);

    return buildMultimapGroupedByTableDisplayName(dtos, dataColumnDirMap);
  }

  /**
   * @param dtos The list of TaskInstanceResultEntities
   * @param dataColumnDirMap The map of all relevant dataColumnDirectoryDTOs for this save request.
   * @return a Multimap organized by table name.
   */
  private ListMultimap<String, Pair<T, DataColumnDirectoryDTO>> buildMultimapGroupedByTableDisplayName(List<T> dtos,
      Map<String, DataColumnDirectoryDTO> dataColumnDirMap) {
    ArrayListMultimap<String, Pair<T, DataColumnDirectoryDTO>> multimap = ArrayListMultimap.create();

    for (T dto : dtos) {
      // A missing directory entry throws IllegalArgumentException. In the batch template, lists
      // before this one have already been inserted by then.
      DataColumnDirectoryDTO dataColDirDTO = dataColumnDirMap.get(dto.getDataColumnDisplayName());
      validateColumnExists(dto.getDataColumnDisplayName(), dataColDirDTO);
      // Despite the method name, grouping is by the physical table name. ArrayListMultimap keeps
      // input order within each table, so the first DTO given for a table is first in its list.
      multimap.put(dataColDirDTO.getDataTableName(), Pair.of(dto, dataColDirDTO));
    }
    return multimap;
  }

  private void insertMultipleColumnsGroupedByTableName(
      ListMultimap<String, Pair<T, DataColumnDirectoryDTO>> multimapGroupedByTableName) throws SQLException {

    // insert one table's worth of data
    for (String tableName : multimapGroupedByTableName.keySet()) {
      // One doInsert per table, holding all columns of that table.
      insertMultipleColumnsSingleTable(multimapGroupedByTableName.get(tableName));
    }
  }

  /**
   * Insert N columns into a single table.
   * @param dtoPairs The DTOs of one table paired with their column directory entries.
   * @throws SQLException If a SQL exception occurs.
   */
  @Save(onUniqueException = Save.Action.RETRY)
  private void insertMultipleColumnsSingleTable(List<Pair<T, DataColumnDirectoryDTO>> dtoPairs)
      throws SQLException {

    // If no value pairs are built, nothing is inserted for this table. Only the first pair's DTO
    // and directory entry go to doInsert; every other pair contributes only through its value
    // pair.
    List<ColumnDisplayNameValuePairDTO> columnDisplayNameValuePairs = buildColumnNameAndValuePairList(dtoPairs);

    if (!columnDisplayNameValuePairs.isEmpty()) {
      final Pair<T, DataColumnDirectoryDTO> firstPair = dtoPairs.get(0);
      T dto = firstPair.getKey();
      DataColumnDirectoryDTO dcdDTO = firstPair.getRight();

      doInsert(dto, dcdDTO, columnDisplayNameValuePairs);
    }
  }

  private Map<String, Object> copyParams(String tableDisplayName, Integer fromTaskInstanceId, LocalDate startDate,
      LocalDate endDate, Integer toTaskInstanceId) throws SQLException {

    // Sized for the six entries put below.
    Map<String, Object> params = new HashMap<>(6);

    // May be null when the cache cannot resolve the display name. queryForListIfTableExists treats
    // a null "tableName" as a missing table.
    params.put("tableName", tableCache.getTableName(tableDisplayName));
    params.put("fromId", fromTaskInstanceId);
    params.put("toId", toTaskInstanceId);
    params.put("startDate", startDate);
    params.put("endDate", endDate);

    // Table name RESULT gives "#RESULT_temp". A null table name gives "#null_temp", because
    // StringBuilder appends null as the text "null".
    params.put("tempTable", new StringBuilder("#").append(params.get("tableName")).append("_temp").toString());

    return params;
  }

  protected Map<String, Object> addCopyColumns(Map<String, Object> params, String tableDisplayName)
      throws SQLException {

    // A null filter selects every column of the table from the directory DAO. Physical column
    // names, not display names, go into the list.
    List<DataColumnDirectoryDTO> columns = filterColumnsByTable(null, tableDisplayName);
    List<String> columnNames = Lists.newArrayList();

    for (DataColumnDirectoryDTO column : columns) {
      columnNames.add(column.getColumnName());
    }

    params.put("columnNameList", columnNames);
    return params;
  }

  protected abstract int copyInsert(Map<String, Object> params) throws SQLException;

  /**
   * Copies the rows of a table from one task instance to another for a date range.
   * @param tableDisplayName The display name of the table to copy.
   * @param fromTaskInstanceId The source task instance.
   * @param startDate The first date of the range.
   * @param endDate The last date of the range.
   * @param toTaskInstanceId The target task instance.
   * @return The result of the copy insert.
   * @throws SQLException If a SQL exception occurs.
   */
  protected int copy(String tableDisplayName, Integer fromTaskInstanceId, LocalDate startDate, LocalDate endDate,
      Integer toTaskInstanceId) throws SQLException {

    // The table and id parameters must be in place before the column list is added, and both
    // before copyInsert runs.
    Map<String, Object> params = copyParams(tableDisplayName, fromTaskInstanceId, startDate, endDate, toTaskInstanceId);
    params = addCopyColumns(params, tableDisplayName);

    return copyInsert(params);
  }
}
