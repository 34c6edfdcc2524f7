/*
 * Serves column directory lookups with no caching: every call goes straight to the DAO and
 * reflects the database at that moment.
 */
package com.teltavo.dataaccess.cache;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DisabledDataColumnDirectoryCache implements IDataColumnDirectoryCache
{
	private final DataColumnDirectoryDAO dao;

	@Inject
	public DisabledDataColumnDirectoryCache(DataColumnDirectoryDAO dao)
	{
		this.dao = dao;
	}

	/**
	 * @see com.teltavo.dataaccess.cache.IDataColumnDirectoryCache#getColumn(java.lang.String)
	 */
	@Override
	public DataColumnDirectoryDTO getColumn(String columnDisplayName) throws SQLException
	{
		return dao.findByColumnDisplayName(columnDisplayName);
	}

	/**
	 * @see com.teltavo.dataaccess.cache.IDataColumnDirectoryCache#getColumns(java.util.Collection)
	 */
	@Override
	public Map<String, DataColumnDirectoryDTO> getColumns(Collection<String> columnDisplayNames) throws SQLException
	{
		// Unlike the caching version this is a plain HashMap, so lookups must match the letter
		// case the DAO returns.
		Map<String, DataColumnDirectoryDTO> retVal = Maps.newHashMap();
		// There is no empty-input shortcut; an empty collection is passed on to the DAO.
		List<DataColumnDirectoryDTO> columns = dao.findAllByColumnDisplayNameList(Lists.newArrayList(columnDisplayNames));
		for (DataColumnDirectoryDTO column : columns)
		{
			retVal.put(column.getColumnDisplayName(), column);
		}
		return retVal;
	}
}
