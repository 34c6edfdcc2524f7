/*
 * Caches table directory entries by table display name in a generational cache capped at 100
 * entries, rereading an entry once the DAO reports a new generation for that name. getTableName
 * reuses getTable and returns only the table name.
 */
package com.teltavo.dataaccess.cache;

import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.google.common.eventbus.EventBus;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import javax.inject.Inject;

public class DataTableDirectoryCache extends BaseGenerationalCache<DataTableDirectoryDTO> implements
		IDataTableDirectoryCache
{
	private static final int CACHE_SIZE = 100;

	private final DataTableDirectoryDAO dao;

	/**
	 * Constructor.
	 * 
	 * @param dao
	 *            a TableDirectoryDAO
	 * @param eventBus
	 *            an EventBus on which to listen for events to clear the cache
	 */
	@Inject
	public DataTableDirectoryCache(DataTableDirectoryDAO dao, EventBus eventBus)
	{
		// The cache name lets a ClearCacheEvent naming "dataTableDirectoryCache" empty this cache.
		super(dao, CACHE_SIZE, "dataTableDirectoryCache", eventBus);
		this.dao = dao;
	}

	/**
	 * @see com.teltavo.dataaccess.cache.IDataTableDirectoryCache#getTableName(java.lang.String)
	 */
	@Override
	public String getTableName(String dataTableDisplayName) throws SQLException
	{
		DataTableDirectoryDTO table = getTable(dataTableDisplayName);
		// A missing table gives null here, because the base get turns the loader's
		// ObjectNotFoundException into null.
		return table == null ? null : table.getTableName();
	}

	/**
	 * @see com.teltavo.dataaccess.cache.IDataTableDirectoryCache#getTable(java.lang.String)
	 */
	@Override
	public DataTableDirectoryDTO getTable(final String dataTableDisplayName) throws SQLException
	{
		Callable<DataTableDirectoryDTO> c = new Callable<DataTableDirectoryDTO>()
		{
			@Override
			public DataTableDirectoryDTO call() throws Exception
			{
				DataTableDirectoryDTO column = dao.findByTableDisplayName(dataTableDisplayName);

				if (column == null)
				{
					// Absence is thrown because the cache cannot store null, so nothing is cached
					// for a missing name.
					throw new ObjectNotFoundException();
				}

				return column;
			}
		};

		return get(dataTableDisplayName, c);
	}
}
