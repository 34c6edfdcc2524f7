/*
 * Caches column directory entries by column display name in the generational base cache, so an
 * entry is reread once the DAO reports a new generation for that name. Single lookups use a loader
 * that signals absence with ObjectNotFoundException, which the base turns into null. Bulk lookups
 * fetch generations for all names first, then load only the misses in one DAO call. Returned maps
 * compare keys case insensitively.
 */
package com.teltavo.dataaccess.cache;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.inject.Inject;

public class DataColumnDirectoryCache extends BaseGenerationalCache<DataColumnDirectoryDTO> implements IDataColumnDirectoryCache
{
	/** The DAO. */
	private final DataColumnDirectoryDAO dao;

	/**
	 * Constructor.
	 * 
	 * @param dao
	 *            a DataColumnDirectoryDAO
	 * @param eventBus
	 *            an EventBus on which to listen for events to clear the cache
	 */
	@Inject
	public DataColumnDirectoryCache(DataColumnDirectoryDAO dao, EventBus eventBus)
	{
		// The same DAO is both the generation source and the loader; the cache name lets a
		// matching ClearCacheEvent empty it.
		super(dao, "dataColumnDirectoryCache", eventBus);
		this.dao = dao;
	}

	/**
	 * @see com.teltavo.dataaccess.cache.IDataColumnDirectoryCache#getColumn(java.lang.String)
	 */
	@Override
	public DataColumnDirectoryDTO getColumn(final String columnDisplayName) throws SQLException
	{
		Callable<DataColumnDirectoryDTO> c = new Callable<DataColumnDirectoryDTO>()
		{
			@Override
			public DataColumnDirectoryDTO call() throws Exception
			{
				DataColumnDirectoryDTO column = dao.findByColumnDisplayName(columnDisplayName);

				if (column == null)
				{
					// Guava caches cannot hold null, so absence is thrown instead; the base get
					// turns it into null, and nothing is cached for the name.
					throw new ObjectNotFoundException();
				}

				return column;
			}
		};

		return get(columnDisplayName, c);
	}

	/**
	 * @see com.teltavo.dataaccess.cache.IDataColumnDirectoryCache#getColumns(java.util.Collection)
	 */
	@Override
	public Map<String, DataColumnDirectoryDTO> getColumns(final Collection<String> columnDisplayNames)
			throws SQLException
	{
		// An empty input returns at once and skips the generation query.
		if (columnDisplayNames.isEmpty())
		{
			return new TreeMap<String, DataColumnDirectoryDTO>(String.CASE_INSENSITIVE_ORDER);
		}

		// We get generations, then just retrieve them all at once.
		// Values will only be missing if they don't actually exist.
		Map<String, IGeneration> generations = dao.findGenerations(columnDisplayNames);

		// Only names missing from the cache at their current generation reach retrieve.
		return get(generations, new RetrieveManyClosure<DataColumnDirectoryDTO>()
		{
			@Override
			public Map<String, DataColumnDirectoryDTO> retrieve(Set<String> keys) throws SQLException
			{
				List<DataColumnDirectoryDTO> all = dao.findAllByColumnDisplayNameList(Lists.newArrayList(keys));

				// The case-insensitive key lets the base find a row under the requested key, e.g.
				// "Price" matches a stored "PRICE".
				Map<String, DataColumnDirectoryDTO> columns = new TreeMap<String, DataColumnDirectoryDTO>(
						String.CASE_INSENSITIVE_ORDER);

				for (DataColumnDirectoryDTO column : all)
				{
					// Names that differ only in case collapse to the last one listed.
					columns.put(column.getColumnDisplayName(), column);
				}

				return columns;
			}
		});
	}
}
