/*
 * Provides shared lookups for DAOs that work with columns listed in a column directory.
 * Single-column lookups go through the column cache and fail with IllegalArgumentException when
 * the display name is unknown. Whole-table lookups go to the column directory DAO instead. Results
 * can be narrowed to one table or re-keyed by display name or by physical column name.
 * queryForListIfTableExists returns an empty list instead of running a query whose tableName
 * parameter resolved to null.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractDataColumnDAO extends BaseDAO {

  protected static final int ALL_ROWS = -1;

  private final static Logger LOG = Logger.getLogger(AbstractDataColumnDAO.class);

  protected final DataColumnDirectoryDAO dataColumnDirDAO;

  protected IDataColumnDirectoryCache columnCache;

  protected IDataTableDirectoryCache tableCache;

  public AbstractDataColumnDAO(SqlMapClient client, DataColumnDirectoryDAO dataColumnDirDAO,
      IDataColumnDirectoryCache columnCache, IDataTableDirectoryCache tableCache) {
    super(client);
    this.dataColumnDirDAO = dataColumnDirDAO;
    this.columnCache = columnCache;
    this.tableCache = tableCache;
  }

  /**
   * Cache lookup followed by the existence check, so callers get either a directory entry or an
   * exception, never null.
   */
  protected DataColumnDirectoryDTO getColumn(String columnDisplayName) throws SQLException {

    DataColumnDirectoryDTO column = columnCache.getColumn(columnDisplayName);
    validateColumnExists(columnDisplayName, column);
    return column;
  }

  protected <T> List<T> queryForListIfTableExists(String queryToRun, Map<String, Object> params) throws SQLException {
    List<T> rowsMap;

    // Only a tableName key that is present but mapped to null skips the query. A missing key runs
    // the query unchanged, so callers that don't pass tableName are not affected.
    if (params.containsKey("tableName")) {

      String tableName = (String) params.get("tableName");
      if (tableName != null) {
        rowsMap = client.queryForList(queryToRun, params);
      } else {
        LOG.debug(new StringBuilder("Query ").append(queryToRun)
            .append(" looking for data from a table that does not exist...returning an empty data set.").toString());
        rowsMap = Lists.newArrayList();
      }
    } else {
      rowsMap = client.queryForList(queryToRun, params);
    }

    return rowsMap;
  }

  protected List<DataColumnDirectoryDTO> filterColumnsByTable(List<String> columnDisplayNameFilter,
      String tableDisplayName) throws SQLException {

    // A null filter means every column of the table, read from the DAO rather than the cache. An
    // empty filter is not null, so it goes to the cache path and yields an empty list.
    if (columnDisplayNameFilter == null) {
      return dataColumnDirDAO.findAllByTableDisplayName(tableDisplayName);
    } else {
      Map<String, DataColumnDirectoryDTO> columns = columnCache.getColumns(columnDisplayNameFilter);
      List<DataColumnDirectoryDTO> filteredColumns = Lists.newArrayList();

      for (String columnDisplayName : columns.keySet()) {
        DataColumnDirectoryDTO column = columns.get(columnDisplayName);

        // Names the cache could not resolve come back as null and are dropped, as are columns that
        // belong to other tables.
        if (column != null && column.getDataTableDisplayName().equals(tableDisplayName)) {
          filteredColumns.add(column);
        }
      }

      return filteredColumns;
    }
  }

  protected Map<String, DataColumnDirectoryDTO> getAllByTableDisplayName(String tableDisplayName)
      throws SQLException {

    List<DataColumnDirectoryDTO> all = dataColumnDirDAO.findAllByTableDisplayName(tableDisplayName);
    Map<String, DataColumnDirectoryDTO> columns = Maps.newHashMap();

    for (DataColumnDirectoryDTO column : all) {
      // If two entries share a display name, the later one in the DAO's list replaces the earlier.
      columns.put(column.getColumnDisplayName(), column);
    }

    return columns;
  }

  protected Map<String, DataColumnDirectoryDTO> getColumnsByColumnsName(List<DataColumnDirectoryDTO> columns) {

    Map<String, DataColumnDirectoryDTO> columnsByColumnName = Maps.newHashMap();

    for (DataColumnDirectoryDTO column : columns) {
      // Keyed by the physical column name, not the display name, for matching against database
      // result columns.
      columnsByColumnName.put(column.getColumnName(), column);
    }

    return columnsByColumnName;
  }

  protected void validateColumnExists(String name, DataColumnDirectoryDTO column) {
    if (column == null) {
      throw new IllegalArgumentException(
          new StringBuilder("Error specified column is not in column directory - ").append(name).toString());
    }
  }
}
