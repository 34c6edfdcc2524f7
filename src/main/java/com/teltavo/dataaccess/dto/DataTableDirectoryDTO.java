/*
 * Carries one directory record for a data table: its id and names, how many columns it currently
 * has, and the name, description, column limit and index suffix of its table type. It has only the
 * implicit constructor and plain getters and setters, so every field starts null until set.
 */
package com.teltavo.dataaccess.dto;

/**
 * Represents a Data Table Directory
 * 
 */
public class DataTableDirectoryDTO extends BaseDTO {
	
	private Integer dataTableId;
	private String tableName;
	private String tableDisplayName;
	/**
	 * Stored as given; nothing here checks it against dataTableTypeMaxNumberOfColumns, so any
	 * comparison between the two is left to callers.
	 */
	private Integer currentNumberOfColumns;
	private String dataTableTypeName;
	private String dataTableTypeDescription;
	private Integer dataTableTypeMaxNumberOfColumns;
	/**
	 * Held as a plain string and returned unchanged; this class never combines it with tableName.
	 */
	private String dataTableIndexesSuffix;
	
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

	public void setDataTableTypeMaxNumberOfColumns(Integer dataTableTypeMaxNumberOfColumns) {
		this.dataTableTypeMaxNumberOfColumns = dataTableTypeMaxNumberOfColumns;
	}

	public String getDataTableIndexesSuffix() {
		return dataTableIndexesSuffix;
	}

	public void setDataTableIndexesSuffix(String dataTableIndexesSuffix) {
		this.dataTableIndexesSuffix = dataTableIndexesSuffix;
	}
	
}
