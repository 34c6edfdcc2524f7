/*
 * Describes one data table: its id, its names, its type, its column counts and an index suffix.
 * Through IEntityGenerationalDTO it also records who last changed it and gives a String cache key.
 * That key is the display name, so the display name, not the id, is what identifies the entry
 * wherever these objects are cached.
 */
package com.teltavo.dataaccess.dto;

/**
 * Table Directory.
 * 
 * <p>
 * Class representing a Data Table's information.
 * </p>
 */
public class DataTableDirectoryDTO extends BaseDTO implements
		IEntityGenerationalDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * The Primary Key (Data Table Id).
	 */
	private Integer dataTableId;

	/**
	 * Table Name.
	 */
	private String tableName;

	/**
	 * Table Display Name.
	 */
	private String tableDisplayName;

	/**
	 * Current Number Of Columns.
	 */
	private Integer currentNumberOfColumns;

	/**
	 * A Data Table Type.
	 */
	private String dataTableTypeName;

	/**
	 * A Data Table Type Description.
	 */
	private String dataTableTypeDescription;

	/**
	 * The most columns the table's type allows, kept next to currentNumberOfColumns so the two can
	 * be compared. It is boxed, so it may be null.
	 */
	private Integer dataTableTypeMaxNumberOfColumns;

	/**
	 * A suffix tied to the table's indexes, stored as given with no checks.
	 */
	private String dataTableIndexesSuffix;

	/**
	 * Stored under this name but exposed as getLastModifiedByUser and setLastModifiedByUser to
	 * meet the interface.
	 */
	private String lastModifiedByUsername;

	/* getters and setters */

	public Integer getDataTableId() {
		return dataTableId;
	}

	public void setDataTableId(Integer dataTableId) {
		this.dataTableId = dataTableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDataTableTypeName() {
		return dataTableTypeName;
	}

	public void setDataTableTypeName(String dataTableTypeName) {
		this.dataTableTypeName = dataTableTypeName;
	}

	public String getDataTableTypeDescription() {
		return dataTableTypeDescription;
	}

	public void setDataTableTypeDescription(String dataTableTypeDescription) {
		this.dataTableTypeDescription = dataTableTypeDescription;
	}

	public String getTableDisplayName() {
		return tableDisplayName;
	}

	public void setTableDisplayName(String tableDisplayName) {
		this.tableDisplayName = tableDisplayName;
	}

	public Integer getCurrentNumberOfColumns() {
		return currentNumberOfColumns;
	}

	public void setCurrentNumberOfColumns(Integer currentNumberOfColumns) {
		this.currentNumberOfColumns = currentNumberOfColumns;
	}

	public Integer getDataTableTypeMaxNumberOfColumns() {
		return dataTableTypeMaxNumberOfColumns;
	}

	public void setDataTableTypeMaxNumberOfColumns(
			Integer dataTableTypeMaxNumberOfColumns) {
		this.dataTableTypeMaxNumberOfColumns = dataTableTypeMaxNumberOfColumns;
	}

	public String getDataTableIndexesSuffix() {
		return dataTableIndexesSuffix;
	}

	public void setDataTableIndexesSuffix(String dataTableIndexesSuffix) {
		this.dataTableIndexesSuffix = dataTableIndexesSuffix;
	}

	/**
	 * The generic user type is bound to String by IEntityGenerationalDTO, so this returns the
	 * username string.
	 */
	@Override
	public String getLastModifiedByUser() {
		return lastModifiedByUsername;
	}

	@Override
	public void setLastModifiedByUser(String username) {
		lastModifiedByUsername = username;
	}

	/**
	 * Returns the display name, so it is null until setTableDisplayName is called. Two directories
	 * with the same display name share one cache key even if their ids differ.
	 */
	@Override
	public String getCacheKey() {
		return getTableDisplayName();
	}
}
