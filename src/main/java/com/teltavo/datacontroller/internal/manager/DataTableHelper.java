/*
 * Builds table display names for one table type and optional suffix and decides whether a new
 * table is needed, by asking the DataTableDirectoryManager passed to each call for the current
 * index and column counts. Instances come only from create, which chooses the suffix from the
 * table type. Names are the type's required prefix, then the suffix and an underscore when a
 * suffix is set, then the index.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;

final class DataTableHelper {
	private final DataTableType tableType;
	private final String suffix;
	
	private DataTableHelper(DataTableType tableType, String suffix) {
		this.tableType = tableType;
		this.suffix = suffix;
	}
	
	public boolean needToCreateNewTable(DataTableDirectoryManager dataTableDirectoryManager) throws SQLException {
		String tableDisplayName = getTableDisplayName(dataTableDirectoryManager);
		if( tableDisplayName == null ) {
			return true;
		} 
		else {
			int columns = dataTableDirectoryManager.getCurrentNumberOfColumns(tableType, suffix);
			int maxColumns = dataTableDirectoryManager.getMaxNumberOfColumns(tableType);
			// A full table counts as needing a replacement, so with 50 columns and a maximum of 50
			// this returns true.
			return columns >= maxColumns;
		}
	}

	public String getTableDisplayName(DataTableDirectoryManager dataTableDirectoryManager) throws SQLException {
		Integer index = dataTableDirectoryManager.getActualTableIndex(tableType, suffix);
		return index == null ? null : getTableNameForIndex(index);
	}
	
	public String getNewTableDisplayName(DataTableDirectoryManager dataTableDirectoryManager) throws SQLException {
		Integer index = dataTableDirectoryManager.getActualTableIndex(tableType, suffix);
		// With no table yet, numbering starts at 1; a current index of 3 yields 4.
		index = index == null ? 1 : ++index;
		return getTableNameForIndex(index);
	}

	private String getTableNameForIndex(int index) {
		String tableDisplayName = this.tableType.getTableNameRequiredPrefix();
		if (suffix != null)	{
			// With suffix "s" and index 2 the name ends in "s_2".
			tableDisplayName += suffix+'_';	
		}
		tableDisplayName += index;
		return tableDisplayName;
	}
	
	/**
	 * Create a helper for the given table type; USER_ASSET tables use the username as suffix,
	 * MODEL_ASSET and MODEL_FACTOR are not supported
	 * @param attributeName
	 * @param username
	 * @param tableType
	 * @return the helper for the table type
	 */
	public static DataTableHelper create(String attributeName, String username, DataTableType tableType) throws SQLException {
		if( DataTableType.USER_ASSET.equals( tableType ) ) {
			return new DataTableHelper(tableType, username);
		}
		else if( DataTableType.MODEL_ASSET.equals( tableType ) ) {
			throw new UnsupportedOperationException("FAIL");
		}
		else if( DataTableType.MODEL_FACTOR.equals( tableType ) ) {
			throw new UnsupportedOperationException("FAIL");
		}
		// Any other type builds names with no suffix.
		return new DataTableHelper(tableType, null);
	}

	public String getSuffix() {
		return suffix;
	}
}
