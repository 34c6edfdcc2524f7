/*
 * Lookup contract for table directory entries by display name, served cached or straight from the
 * DAO.
 */
package com.teltavo.dataaccess.cache;

import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;

import java.sql.SQLException;

public interface IDataTableDirectoryCache
{
	String getTableName(String dataTableDisplayName) throws SQLException;

	DataTableDirectoryDTO getTable(String dataTableDisplayName) throws SQLException;
}
