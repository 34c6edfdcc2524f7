/*
 * Serves table directory lookups straight from the DAO, with no caching, so each call costs a
 * query.
 */
package com.teltavo.dataaccess.cache;

import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;

import java.sql.SQLException;

import javax.inject.Inject;

public class DisabledDataTableDirectoryCache implements IDataTableDirectoryCache
{
	private final DataTableDirectoryDAO dao;

	@Inject
	public DisabledDataTableDirectoryCache(DataTableDirectoryDAO dao)
	{
		this.dao = dao;
	}

	/**
	 * @see com.teltavo.dataaccess.cache.IDataTableDirectoryCache#getTableName(java.lang.String)
	 */
	@Override
	public String getTableName(String dataTableDisplayName) throws SQLException
	{
		// Asks the DAO for the name alone rather than loading the full DTO.
		return dao.findTableNameByTableDisplayName(dataTableDisplayName);
	}

	/**
	 * @see com.teltavo.dataaccess.cache.IDataTableDirectoryCache#getTable(java.lang.String)
	 */
	@Override
	public DataTableDirectoryDTO getTable(String dataTableDisplayName) throws SQLException
	{
		return dao.findByTableDisplayName(dataTableDisplayName);
	}
}
