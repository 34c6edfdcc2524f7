/*
 * Lookup contract for column directory entries by display name, met by a generational cache and a
 * pass-through version.
 */
package com.teltavo.dataaccess.cache;

import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

public interface IDataColumnDirectoryCache
{
	DataColumnDirectoryDTO getColumn(String columnDisplayName) throws SQLException;

	Map<String, DataColumnDirectoryDTO> getColumns(Collection<String> columnDisplayNames) throws SQLException;
}
