/*
 * Reads and writes factor values stored as columns of physical tables, where callers name a column
 * by its display name and each value belongs to a factor name and a date. Each operation turns the
 * display name into a physical table and column through directory lookups, builds a parameter map
 * and runs a datafactorcolumn statement through the client provider. Finders label each returned
 * dto with the requested display name. Writes come in three shapes: a single save-or-update, a
 * one-row multi-column insert or clear-and-rewrite, and a column-wide replace for one date that
 * nulls the column before writing values in counted batches.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataFactorColumnDAO;
import com.teltavo.dataaccess.dao.DataFactorDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.key.DataFactorColumnKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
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

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Refer {@link DataFactorColumnDAO}
 */
public class DataFactorColumnDAOImpl extends AbstractDataColumnDAO implements DataFactorColumnDAO {

  private static final Logger LOG = Logger.getLogger(DataFactorColumnDAOImpl.class);

  /**
   * Batch counter value at which a running batch is executed during batch updates.
   */
  private static final int BATCH_SIZE_FOR_BATCH_UPDATES = 1000;

  /**
   * The members clientProvider, dataTableDirDAO, getColumnInfo and getTableName used below are not
   * declared in this class and come from the superclass that receives these collaborators.
   */
  @Inject
  public DataFactorColumnDAOImpl(SqlMapClientProvider sqlMapClientProvider, DataFactorDAO dataFactorDAO,
                                 DataColumnDirectoryDAO dataColumnDirDAO, DataTableDirectoryDAO dataTableDirDAO) {
    super(sqlMapClientProvider, dataColumnDirDAO, dataTableDirDAO);
  }

  /** {@inheritDoc} */
  @Override
  public DataFactorColumnDTO findByKey(DataFactorColumnKey key) throws SQLException {
    LOG.debug("findByKey - " + key.getFactorColumnDisplayName() + " " + key.getFactorName() + " " + key.getDate());

    // The key's display name is resolved to a physical table and column; factor name and date come
    // straight from the key.
    Map<String, Object> params = buildParamsMap(key);

    DataFactorColumnDTO result = (DataFactorColumnDTO) clientProvider.get().queryForObject("datafactorcolumn.findByKey", params);
    // The display name is copied from the key onto the found row because
    // saveOrReplaceMultipleColumns passes this result to getTableName, which resolves the table
    // through that display name.
    if (result != null) {
      result.setFactorColumnDisplayName(key.getFactorColumnDisplayName());
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public List<DataFactorColumnDTO> findAll(String factorColumnDisplayName) throws SQLException {
    LOG.debug("findAll - " + factorColumnDisplayName);

    // Only the display name is supplied to the helper, so the map's useful entries are the
    // resolved table and column.
    Map<String, Object> params = buildParamsMap(factorColumnDisplayName);

    List<DataFactorColumnDTO> results = clientProvider.get().queryForList("datafactorcolumn.findAll", params);
    // Each returned row is labelled with the requested display name, as the other finders also do.
    for (DataFactorColumnDTO dto : results) {
      dto.setFactorColumnDisplayName(factorColumnDisplayName);
    }
    return results;
  }

  /** {@inheritDoc} */
  @Override
  public List<DataFactorColumnDTO> findAllByFactorName(String factorColumnDisplayName, String factorName) throws SQLException {
    LOG.debug("findAllByFactorName - " + factorColumnDisplayName + " " + factorName);

    Map<String, Object> params = buildParamsMap(factorColumnDisplayName);
    // Overwrites the factorName entry that the helper took from its bare dto.
    params.put("factorName", factorName);

    List<DataFactorColumnDTO> results = clientProvider.get().queryForList("datafactorcolumn.findAllByFactorName", params);
    for (DataFactorColumnDTO dto : results) {
      dto.setFactorColumnDisplayName(factorColumnDisplayName);
    }
    return results;
  }

  /** {@inheritDoc} */
  @Override
  public List<DataFactorColumnDTO> findAllByDate(String factorColumnDisplayName, LocalDate date) throws SQLException {
    // Passes the single date as both the start and the end bound of the range query.
    return findAllByDateRange(factorColumnDisplayName, date, date);
  }

  /** {@inheritDoc} */
  @Override
  public List<DataFactorColumnDTO> findAllByDateRange(String factorColumnDisplayName, LocalDate startDate, LocalDate endDate) throws SQLException {
    LOG.debug("findAllByDate - factorColumn-" + factorColumnDisplayName + " startDate-" + startDate + " endDate-" + endDate);

    Map<String, Object> params = buildParamsMap(factorColumnDisplayName);
    params.put("startDate", startDate);
    params.put("endDate", endDate);

    List<DataFactorColumnDTO> results = clientProvider.get().queryForList("datafactorcolumn.findAllByDateRange", params);
    for (DataFactorColumnDTO dto : results) {
      dto.setFactorColumnDisplayName(factorColumnDisplayName);
    }
    return results;
  }

  @Override
  public List<DataFactorColumnDTO> findFactorVariancesByDateRange(String factorName, LocalDate startDate, LocalDate endDate) throws SQLException {
    LOG.debug(String.format("findOneByDateRange - factorColumn-%s startDate-%s endDate-%s", factorName, startDate, endDate));

    // factorName is used as the column display name here, so it must resolve through the column
    // directory; it is also sent as the factorName filter, and results are labelled with it as
    // their display name.
    Map<String, Object> params = buildParamsMap(factorName);
    params.put("startDate", startDate);
    params.put("endDate", endDate);
    params.put("factorName", factorName);

    List<DataFactorColumnDTO> results = clientProvider.get().queryForList("datafactorcolumn.findOneByDateRange", params);
    for (DataFactorColumnDTO dto : results) {
      dto.setFactorColumnDisplayName(factorName);
    }
    return results;
  }

  @Override
  public Map<String, List<DataFactorColumnDTO>> findAllMultipleColumnsByDate(String tableName,
                                                                             List<String> columnNameFilter,
                                                                             LocalDate date) throws SQLException {
    throw new UnsupportedOperationException("Error, not yet implemented");
  }

  /** {@inheritDoc} */
  @Override
  public void saveOrUpdate(DataFactorColumnDTO dto) throws SQLException {
    LOG.debug("saveOrUpdate");
    // construct parameter map for SQL
    Map<String, Object> params = buildParamsMap(dto);

    // The lookup decides between insert and update, and both statements get the same map built
    // above; if the lookup throws, nothing is written.
    if (findByKey(dto.toKey()) == null) {
      // dto not found by key, insert it
      clientProvider.get().insert("datafactorcolumn.save", params);
    } else {
      // found the dto by key, update it
      clientProvider.get().update("datafactorcolumn.update", params);
    }
  }

  @Override
  public void saveOrReplaceMultipleColumnsBatch(Collection<List<DataFactorColumnDTO>> dtos) throws SQLException {
    LOG.debug("saveMultipleColumnsCollection");
    LOG.debug("Starting a batch");
    // One batch wraps the whole collection, while the per-list work below still runs lookups and,
    // through updateBatch, its own startBatch and executeBatch calls on the same client.
    clientProvider.get().startBatch();

    for (List<DataFactorColumnDTO> dtoList : dtos) {
      saveOrReplaceMultipleColumnsDifferentTables(dtoList);
    }
    LOG.debug("Executing a batch");
    clientProvider.get().executeBatch();
    LOG.debug("Finished Executing a batch");

  }

  /**
   * Groups the given columns by their table and saves or replaces each group separately.
   */
  private void saveOrReplaceMultipleColumnsDifferentTables(List<DataFactorColumnDTO> dto) throws SQLException {
    // A list may mix tables, so it is split per table and each group is written as one row;
    // buildParamsMap(List) rejects a group whose factor name or date differ.
    ListMultimap<String, DataFactorColumnDTO> columnsPerTable = groupByTableName(dto);
    for (String tableName : columnsPerTable.keySet()) {
      List<DataFactorColumnDTO> columns = columnsPerTable.get(tableName);
      saveOrReplaceMultipleColumns(columns);
    }
  }

  private ListMultimap<String, DataFactorColumnDTO> groupByTableName(List<DataFactorColumnDTO> dto) throws SQLException {
    // ArrayListMultimap keeps duplicates and the input order of the columns within each table.
    ListMultimap<String, DataFactorColumnDTO> columnsPerTable = ArrayListMultimap.create();
    for (DataFactorColumnDTO column : dto) {
      String tableName = getTableName(column);
      columnsPerTable.put(tableName, column);
    }
    return columnsPerTable;
  }

  /**
   * Resolves the physical table name holding the column of the given dto.
   */
  private String getTableName(DataFactorColumnDTO column) throws SQLException {
    // Two lookups per call: the column directory gives the table display name, which is then
    // resolved to the physical table name.
    DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(column.getFactorColumnDisplayName());
    return getTableName(columnInfoDTO.getDataTableDisplayName());
  }

  @Override
  public void saveOrReplaceMultipleColumns(List<DataFactorColumnDTO> dtos) throws SQLException {
    LOG.debug("saveMultipleColumns");
    // An empty list writes nothing and skips the existence lookup.
    if (dtos.isEmpty()) {
      return;
    }

    // check if dto exists
    DataFactorColumnDTO dto = findByKey(dtos.iterator().next().toKey());
    // Only the first dto's key is checked; the list is treated as one row, which
    // buildParamsMap(List) enforces by rejecting mixed table, factor name or date.
    if (dto == null) {
      // does not exist, insert all
      Map<String, Object> params = buildParamsMap(dtos);
      // A missing row is inserted with all given columns in a single save statement.
      clientProvider.get().insert("datafactorcolumn.save", params);
    } else {
      // updating one table and one date. We need to get the table, factor name, and date to null all columns
      String tableName = getTableName(dto);
      // Table, factor name and date come from the found row, which carries the first dto's display
      // name set by findByKey.
      String factorName = dto.getFactorName();
      LocalDate date = dto.getDate();
      // set all factor columns of the row to null
      Map<String, Object> updateParams = new HashMap<>();
      updateParams.put("tableName", tableName);
      updateParams.put("factorName", factorName);
      updateParams.put("date", date);
      List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();
      // Every factor column of the table, not just the given ones, is set to null, so columns
      // absent from dtos stay null. Example: a table with columns A, B and C and dtos for A and B
      // leaves C null after the rewrite.
      List<String> columnNames = clientProvider.get().queryForList("datafactorcolumn.findAllFactorColumns", tableName);
      for (String columnName : columnNames) {
        columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(columnName, null));
      }
      updateParams.put("columnNameValuePairList", columnNameValuePairList);
      clientProvider.get().update("datafactorcolumn.updateToNull", updateParams);
      // now reinsert
      updateBatch(dtos);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void updateBatch(List<DataFactorColumnDTO> dtos) throws SQLException {
    // batchCount counts updates queued in the open batch; a new batch is started whenever it is 0.
    int batchCount = 0;
    for (DataFactorColumnDTO dto : dtos) {
      if (batchCount == 0) {
        LOG.debug("Starting a batch");
        clientProvider.get().startBatch();
      }

      Map<String, Object> params = buildParamsMap(dto);

      // do update
      clientProvider.get().update("datafactorcolumn.update", params);

      // The check runs before the increment, so the first batch executes after 1001 updates:
      // counts 0 to 1000 each queue one update, and the update seen at count 1000 triggers
      // execution and the reset to 0.
      if (batchCount == BATCH_SIZE_FOR_BATCH_UPDATES) {
        LOG.debug("Executing a batch");
        clientProvider.get().executeBatch();
        batchCount = 0;
        LOG.debug("Finished Executing a batch");
      } else {
        batchCount++;
      }
    }
    // check whether anything is still left in the batch
    if (batchCount > 0) {
      // Reached only when the last batch was not executed inside the loop; an empty list never
      // starts a batch, so nothing is executed.
      LOG.debug("Executing batch");
      clientProvider.get().executeBatch();
    }
    LOG.debug("end updateBatch()");
  }

  @Override
  public void updateBatch(String factorColumnDisplayName, LocalDate date, String[] factorNames, double[] values) throws SQLException {
    // populateDTOList throws IllegalArgumentException before any database call if the arrays
    // differ in length.
    List<DataFactorColumnDTO> dtos = populateDTOList(factorColumnDisplayName, date, factorNames, values);
    updateBatch(dtos);
  }

  @Override
  public void replaceBatch(String factorColumnDisplayName, LocalDate date, List<DataFactorColumnDTO> dtos) throws SQLException {
    // set the column to null for the given date
    DataFactorColumnKey key = new DataFactorColumnKey(factorColumnDisplayName, null, date);
    // The key has no factor name, so this map carries the table, the column and the date with a
    // null factorName.
    Map<String, Object> params = buildParamsMap(key);
    if (dtos.isEmpty()) {
      // An empty list only clears the column for the date; clearForDate relies on this path.
      clientProvider.get().update("datafactorcolumn.updateToNullForDate", params);
    } else {
      // the column and date should be identical for each dto.
      Set<String> columnNames = new HashSet<>();
      Set<LocalDate> dates = new HashSet<>();
      // The sets collect distinct names and dates; more than one of either fails the call before
      // anything is written.
      for (DataFactorColumnDTO d : dtos) {
        columnNames.add(d.getFactorColumnDisplayName());
        dates.add(d.getDate());
      }
      // This check runs before the null-out is issued. Agreement with the factorColumnDisplayName
      // argument is not checked.
      if (columnNames.size() > 1) {
        throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same column name.");
      } else if (dates.size() > 1) {
        throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same date.");
      }

      clientProvider.get().update("datafactorcolumn.updateToNullForDate", params);
      // Values are written with the update statement, not save, after the clear.
      updateBatch(dtos);
    }
  }

  @Override
  public void replaceBatch(String factorColumnDisplayName, LocalDate date, String[] factorNames, double[] values) throws SQLException {
    List<DataFactorColumnDTO> dtos = populateDTOList(factorColumnDisplayName, date, factorNames, values);
    replaceBatch(factorColumnDisplayName, date, dtos);
  }

  @Override
  public void clearForDate(String columnName, LocalDate date) throws SQLException {
    // Passes an empty list so that replaceBatch takes its clear-only path.
    replaceBatch(columnName, date, Collections.<DataFactorColumnDTO> emptyList());
  }

  @Override
  public int delete(DataFactorColumnKey key) throws SQLException {

    Map<String, Object> params = buildParamsMap(key);

    // Sets the value to null through updateToNull rather than removing a row; the returned int is
    // the client's update count.
    return clientProvider.get().update("datafactorcolumn.updateToNull", params);
  }

  /**
   * Builds the SQL parameters for a single factor column value.
   */
  private Map<String, Object> buildParamsMap(DataFactorColumnDTO dto) throws SQLException {
    // The column's directory entry supplies both its table display name and the physical column
    // name for the map.
    DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getFactorColumnDisplayName());

    Map<String, Object> params = new HashMap<>();
    // Looks up the physical table through the table directory DAO directly, where the list version
    // uses getTableName.
    String tableName = dataTableDirDAO.findTableNameByTableDisplayName(columnInfoDTO.getDataTableDisplayName());
    params.put("tableName", tableName);
    params.put("factorColumnName", columnInfoDTO.getColumnName());
    params.put("factorName", dto.getFactorName());
    params.put("date", dto.getDate());
    params.put("val", dto.getVal());

    return params;
  }

  /**
   * Builds the SQL parameters for several columns of one row; all dtos must share table, factor name and date.
   */
  private Map<String, Object> buildParamsMap(List<DataFactorColumnDTO> dtos) throws SQLException {
    Map<String, Object> params = new HashMap<>();
    String prevTableName = null;
    String prevFactorName = null;
    LocalDate prevDate = null;
    List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();

    // i counts processed dtos so that the first one only seeds the prev values and each later one
    // must match them; an empty list leaves the three entries null and the pair list empty.
    int i = 0;
    for (DataFactorColumnDTO dto : dtos) {
      DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(dto.getFactorColumnDisplayName());
      String tableName = getTableName(columnInfoDTO.getDataTableDisplayName());
      String factorName = dto.getFactorName();
      LocalDate date = dto.getDate();
      if (i > 0) {
        // check
        if (!prevTableName.equals(tableName) || !prevFactorName.equals(factorName) || !prevDate.equals(date)) {
          // internal error
          throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, factorName and date");
        }
      }
      prevTableName = tableName;
      prevFactorName = factorName;
      prevDate = date;
      // Pairs keep input order and hold physical column names, not display names.
      columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(columnInfoDTO.getColumnName(), dto.getVal()));
      i++;
    }
    params.put("tableName", prevTableName);
    params.put("factorName", prevFactorName);
    params.put("date", prevDate);
    params.put("columnNameValuePairList", columnNameValuePairList);
    return params;
  }

  private Map<String, Object> buildParamsMap(String columnDisplayName) throws SQLException {
    DataFactorColumnDTO dto = new DataFactorColumnDTO();
    dto.setFactorColumnDisplayName(columnDisplayName);
    return buildParamsMap(dto);
  }

  /**
   * Copies all three key parts onto a throwaway dto so the single-dto builder resolves them; the
   * val entry is whatever that fresh dto holds.
   */
  private Map<String, Object> buildParamsMap(DataFactorColumnKey key) throws SQLException {
    DataFactorColumnDTO dto = new DataFactorColumnDTO();
    dto.setFactorColumnDisplayName(key.getFactorColumnDisplayName());
    dto.setDate(key.getDate());
    dto.setFactorName(key.getFactorName());
    return buildParamsMap(dto);
  }

  private List<DataFactorColumnDTO> populateDTOList(String factorColumnDisplayName, LocalDate date, String[] factorNames, double[] values) {
    // Example: names {F1, F2} and values {0.5, 1.5} give two dtos, F1=0.5 and F2=1.5, on the same
    // column and date.
    if (factorNames.length != values.length) {
      throw new IllegalArgumentException("Error, factorNames and values arrays must have equal length.");
    }

    List<DataFactorColumnDTO> dtos = new ArrayList<>(factorNames.length);
    DataFactorColumnDTO dto = null;
    for (int i = 0; i < factorNames.length; i++) {
      dto = new DataFactorColumnDTO();
      dto.setFactorColumnDisplayName(factorColumnDisplayName);
      dto.setDate(date);
      dto.setFactorName(factorNames[i]);
      dto.setVal(values[i]);
      dtos.add(dto);
    }

    return dtos;
  }

  @Override
  public void saveOrReplaceColumnBatch(String columnDisplayName, LocalDate date, List<DataFactorColumnDTO> dtos) throws SQLException {
    // Just like replaceBatch, but each dto is saved or updated

    // set the column to null for the given date
    DataFactorColumnKey key = new DataFactorColumnKey(columnDisplayName, null, date);
    Map<String, Object> params = buildParamsMap(key);
    // now insert the rest
    if (dtos.isEmpty()) {
      // An empty list only clears the column for the date, as in replaceBatch.
      updateColumnToNullForDate(params);
    } else {
      // the column and date should be identical for each dto.
      Set<String> columnDisplayNames = new HashSet<>();
      Set<LocalDate> dates = new HashSet<>();
      for (DataFactorColumnDTO d : dtos) {
        columnDisplayNames.add(d.getFactorColumnDisplayName());
        dates.add(d.getDate());
      }
      // This runs before the null-out, and the message names replaceBatch.
      if (columnDisplayNames.size() > 1) {
        throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same column name.");
      } else if (dates.size() > 1) {
        throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same date.");
      }

      updateColumnToNullForDate(params);
      // Unlike replaceBatch, each dto goes through saveOrUpdate, so a missing row is inserted
      // instead of updated.
      saveOrUpdateBatch(dtos);
    }
  }

  private int updateColumnToNullForDate(Map<String, Object> params) throws SQLException {
    // Both callers ignore the returned count.
    return clientProvider.get().update("datafactorcolumn.updateToNullForDate", params);
  }

  /**
   * Uses the same counting as updateBatch, so the first batch executes after 1001 dtos; each
   * saveOrUpdate also runs a findByKey query while the batch is open.
   */
  private <T> void saveOrUpdateBatch(List<DataFactorColumnDTO> dtos) throws SQLException {
    int batchCount = 0;
    for (DataFactorColumnDTO dto : dtos) {
      if (batchCount == 0) {
        LOG.debug("Starting batch");
        clientProvider.get().startBatch();
      }

      // do save or update
      saveOrUpdate(dto);

      if (batchCount == BATCH_SIZE_FOR_BATCH_UPDATES) {
        LOG.debug("Executing batch");
        // Only full batches log their executed row count; the tail execution below does not.
        int numRows = clientProvider.get().executeBatch();
        batchCount = 0;
        LOG.debug("Finished batch, " + numRows + " rows updated.");
      } else {
        batchCount++;
      }
    }
    // check whether anything is still left in the batch
    if (batchCount > 0) {
      LOG.debug("Executing batch ...");
      clientProvider.get().executeBatch();
    }
    LOG.debug("end updateBatch()");

  }
}
