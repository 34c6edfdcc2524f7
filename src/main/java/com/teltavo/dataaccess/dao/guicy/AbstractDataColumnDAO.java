package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.utils.CacheMap;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base for DAOs that resolve column and table display names to physical names. Each instance
 * caches the successful lookups it makes.
 */
public abstract class AbstractDataColumnDAO extends BaseDAO {
	
	/**
	 * Negative value, so it cannot be mistaken for a real row count.
	 */
	protected static final int ALL_ROWS = -1;
	private static final Logger LOG = Logger.getLogger(AbstractDataColumnDAO.class);
	
	protected final DataColumnDirectoryDAO dataColumnDirDAO;
	protected final DataTableDirectoryDAO dataTableDirDAO;
	
	// Cache known column information for future requests
	protected final Map<String, DataColumnDirectoryDTO> columnInfoMap;
    protected final Map<String, String> columnDisplayNameMap;
    
    // Cache known table name information for future requests
    protected final Map<String, String> tableNameMap;
    
    // Directory caches of the DAOs built with a SqlMapClient; null in those built with a provider
    protected IDataColumnDirectoryCache columnCache;

    protected IDataTableDirectoryCache tableCache;
    
    public AbstractDataColumnDAO(SqlMapClientProvider clientProvider, DataColumnDirectoryDAO dataColumnDirDAO, DataTableDirectoryDAO dataTableDirDAO) {
    	super(clientProvider);
    	
    	// All three caches are built with 1000 as the argument. Only found entries are ever put,
    	// so a name that misses is queried again on every call.
    	this.columnInfoMap = new CacheMap<String, DataColumnDirectoryDTO>(1000);
    	this.dataColumnDirDAO = dataColumnDirDAO;
    	this.columnDisplayNameMap = new CacheMap<String,String>(1000);
		this.tableNameMap = new CacheMap<String, String>(1000); 
		this.dataTableDirDAO = dataTableDirDAO;
    }

    /**
     * For DAOs that resolve columns and tables through the directory caches; the name maps above
     * stay unused and there is no table directory DAO.
     */
    public AbstractDataColumnDAO(SqlMapClient client, DataColumnDirectoryDAO dataColumnDirDAO,
        IDataColumnDirectoryCache columnCache, IDataTableDirectoryCache tableCache) {
    	super(client);
    	this.columnInfoMap = new CacheMap<String, DataColumnDirectoryDTO>(1000);
    	this.dataColumnDirDAO = dataColumnDirDAO;
    	this.columnDisplayNameMap = new CacheMap<String,String>(1000);
		this.tableNameMap = new CacheMap<String, String>(1000);
		this.dataTableDirDAO = null;
		this.columnCache = columnCache;
		this.tableCache = tableCache;
    }

	protected DataColumnDirectoryDTO getColumn(String columnDisplayName) throws SQLException {

		// An unknown display name raises IllegalArgumentException, so callers never receive null from
		// this method.
		DataColumnDirectoryDTO column = columnCache.getColumn(columnDisplayName);
		validateColumnExists(columnDisplayName, column);
		return column;
	}

	protected List<DataColumnDirectoryDTO> filterColumnsByTable(List<String> columnDisplayNameFilter,
			String tableDisplayName) throws SQLException {

		// A null filter means every column of the table, read from the directory DAO rather than the
		// cache.
		if (columnDisplayNameFilter == null) {
			return dataColumnDirDAO.findAllByTableName(tableDisplayName);
		} else {
			Map<String, DataColumnDirectoryDTO> columns = columnCache.getColumns(columnDisplayNameFilter);
			List<DataColumnDirectoryDTO> filteredColumns = Lists.newArrayList();

			for (String columnDisplayName : columns.keySet()) {
				DataColumnDirectoryDTO column = columns.get(columnDisplayName);

				// Names the cache does not know come back null and are dropped, as are columns of other
				// tables. No exception is raised.
				if (column != null && column.getDataTableDisplayName().equals(tableDisplayName)) {
					filteredColumns.add(column);
				}
			}

			return filteredColumns;
		}
	}

	protected Map<String, DataColumnDirectoryDTO> getColumnsByColumnsName(List<DataColumnDirectoryDTO> columns) {

		Map<String, DataColumnDirectoryDTO> columnsByColumnName = Maps.newHashMap();

		for (DataColumnDirectoryDTO column : columns) {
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
    
	
	/**
	 * Looks up the specified proprietary column name, returning a cached value if available, 
	 * or hitting the db otherwise. If the requested column is not in the column directory,
	 * an IllegalArgumentException is thrown.
	 * 
	 * @param columnDisplayName the proprietary column name to find
	 * @return non-null reference to the column named columnDisplayName
	 */
	protected DataColumnDirectoryDTO getColumnInfo(String columnDisplayName) throws SQLException {
		DataColumnDirectoryDTO columnInfoDTO = null;
		
		// Snag the column info from the cache if we can
		if (columnInfoMap.containsKey(columnDisplayName)) {
			columnInfoDTO = columnInfoMap.get(columnDisplayName);
		} 
		// Query the db only for column info we don't have already
		else {

			columnInfoDTO = dataColumnDirDAO.findByColumnDisplayName(columnDisplayName);
			
			// If we can't find the column in the directory, error out. This spec column just can't be resolved
			if (columnInfoDTO == null) {
				// An unknown name throws instead of returning null, so this method never returns
				// null. filterColumnNamesByTable catches this exception to skip such names.
				throw new IllegalArgumentException("Error specified column is not in column directory - " + columnDisplayName);
			} 
		
			// Queried successfully, save it for later
			columnInfoMap.put(columnDisplayName, columnInfoDTO);
		} 
		
		return columnInfoDTO;
	}
	
	
	/**
	 * Returns the physical table name for a display name, or null when the directory has no entry
	 * for it.
	 */
	protected String getTableName(String dataTableDisplayName) throws SQLException {
		String tableName = null;
		
		// If we already know the physical table name, then reuse it
		if (tableNameMap.containsKey(dataTableDisplayName)) {
			tableName = tableNameMap.get(dataTableDisplayName);
		// Query the db only for info we don't have already
		} else {

			tableName = dataTableDirDAO.findTableNameByTableDisplayName(dataTableDisplayName);
			
			// A missing table is not cached, so a table created later is found on the next call.
			if (tableName != null) {
				tableNameMap.put(dataTableDisplayName, tableName);
			} else {
				LOG.debug("getTableName() called for displayTableName " + dataTableDisplayName + ", but that table has not been created in the db.");
			}
		}
	
		return tableName;
	}
	
	
	/**
	 * Runs the query queryToRun with the given parameters. If the caller has put a
	 * tableName into the param map and that tableName is null, then it is assumed that
	 * that particular data table does not exist, and therefore no data can be found for
	 * that query. In that case an empty list is returned without hitting the db.
	 * 
	 * @param queryToRun the (presumably) dynamic SqlMap query to run. 
	 * @param params the parameters of the query
	 * @return the rows found, or an empty list if the table does not exist
	 * @throws SQLException 
	 */
	protected List queryForListIfTableExists(String queryToRun, Map<String,Object> params) throws SQLException {
		List rowsMap;
		
		// If the query has a tableName parameter (which is dynamically inserted into the db query
		// before it is dispatched) check the value. If it is null, then that means that particular
		// data table has not yet been created, and therefore the query should not be dispatched.
		if (params.containsKey("tableName")) {
			// Only a tableName key that is present with a null value skips the query. When the key
			// is absent, the query always runs.
			String tableName = (String)params.get("tableName");
			
			if (tableName != null) {
				rowsMap = clientProvider.get().queryForList(queryToRun, params);
			} else {
				LOG.debug("Query " + queryToRun + " looking for data from a table that does not exist...returning an empty data set.");
				// An empty list rather than null, so callers can iterate the result without
				// checking.
				rowsMap = Lists.newArrayList();
			}
		} else {
			rowsMap = clientProvider.get().queryForList(queryToRun, params);
		}
		
		return rowsMap;
	}
	

	/**
	 * Resolves all display names in one query. These results are not cached, unlike getColumnInfo.
	 */
	protected List<String> getColumnNames(List<String> columnDisplayNames) throws SQLException {
		Map<String,List<String>> params = new HashMap<String, List<String>>(1);
		
		params.put("columnDisplayNameList", columnDisplayNames);

    	List<String> physicalColumnNames = clientProvider.get().queryForList("datacolumndirectory.getColumnNames", params);
    	
		return physicalColumnNames;
	}

	/**
	 * Iterates over the columnDisplayNameFilter and skips all columns
	 * which are not in the tableDisplayName. Returns the physical column names
	 * of the columns which belong to tableDisplayName.
	 * @throws SQLException 
	 */
	protected List<String> filterColumnNamesByTable(List<String> columnDisplayNameFilter, String tableDisplayName) throws SQLException {
		List<String> columnDisplayNames;
		
		// A null filter is passed through as null. An empty filter yields an empty list, so the
		// two cases stay distinct for callers.
		if (columnDisplayNameFilter == null) {
			columnDisplayNames = null;
		} else {
			columnDisplayNames = Lists.newArrayList();
		
			DataColumnDirectoryDTO column;
			for (String columnDisplayName : columnDisplayNameFilter) {
				try {
					column = getColumnInfo(columnDisplayName);
				} catch (IllegalArgumentException ex) {
					// Couldn't find the one column in dir
					continue;
				}

				// Collects physical column names, even though the list variable is named for
				// display names.
				if (column.getDataTableDisplayName().equals(tableDisplayName)) {
					columnDisplayNames.add(column.getColumnName());
				}
			}
		}
		
		return columnDisplayNames;
	}
	
	public void removeElementFromCacheInfo(String element){
		Preconditions.checkNotNull(element,"Element could not be null");
		// Clears only the column cache. The display-name and table-name caches keep their entries.
		// A null key is rejected before anything is removed.
		columnInfoMap.remove(element);
	}

}
