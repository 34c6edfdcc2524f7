/*
 * Carries a column directory entry: ids and names for a data column and its table, the column's
 * description, unit type and encryption type, plus currency-aware and sparse flags.
 * setCurrencyAware derives the currency column name as the column name plus "_crnc". setColumnName
 * re-derives it while the flag is on, so the two setters can be called in either order. An
 * explicit setCurrencyColumnName overrides the derived name until the next call to either setter
 * re-derives it.
 */
package com.teltavo.dataaccess.dto;

/**
 * Information from the Column Directory about a data column and its table.
 * 
 */
public class DataColumnDirectoryDTO extends BaseDTO
{		
	private Integer dataColumnId;
	private Integer dataTableId;
	private String dataTableDisplayName;
	private String dataTableName;
	private String dataTableTypeName;
	private String columnName;
	private String columnDisplayName;
	private String columnDescription;
	/**
	 * Primitive flags start as false; sparse is also initialised to false explicitly.
	 */
	private boolean currencyAware;
	private String currencyColumnName;
	private String unitTypeName;
	private String encryptionTypeName;
	private boolean sparse = false;
	
	public String getColumnName() {
		return columnName;
	}

	/**
	 * The field must be assigned before the re-derivation below, because setCurrencyAware reads
	 * columnName.
	 */
	public void setColumnName( String columnName ) {
		this.columnName = columnName;

		// If current setting expects a currency column, then recalculate, with the new column name
		if( this.currencyAware )
			setCurrencyAware(true);
	}

	public Integer getDataColumnId() {
		return dataColumnId;
	}

	public void setDataColumnId( Integer dataColumnId ) {
		this.dataColumnId = dataColumnId;
	}

	public Integer getDataTableId() {
		return dataTableId;
	}

	public void setDataTableId( Integer dataTableId ) {
		this.dataTableId = dataTableId;
	}

	public String getDataTableDisplayName() {
		return dataTableDisplayName;
	}

	public void setDataTableDisplayName( String dataTableDisplayName ) {
		this.dataTableDisplayName = dataTableDisplayName;
	}

	public String getDataTableName() {
		return dataTableName;
	}

	public void setDataTableName( String dataTableName ) {
		this.dataTableName = dataTableName;
	}

	public String getDataTableTypeName() {
		return dataTableTypeName;
	}

	public void setDataTableTypeName( String dataTableTypeName ) {
		this.dataTableTypeName = dataTableTypeName;
	}

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName( String columnDisplayName ) {
		this.columnDisplayName = columnDisplayName;
	}

	public String getColumnDescription() {
		return columnDescription;
	}

	public void setColumnDescription( String columnDescription ) {
		this.columnDescription = columnDescription;
	}
	
	public boolean isCurrencyAware() {
		return currencyAware;
	}
	
	/**
	 * Automatically calculates the currency column name when the currencyAware flag is set
	 */
	public void setCurrencyAware( boolean currencyAware ) {
		// Only true writes a name; turning the flag off leaves any earlier currency column name in
		// place. For example, columnName "price" gives "price_crnc". If columnName is still null,
		// string concatenation gives "null_crnc" until setColumnName re-derives it.
		if( currencyAware )
			this.currencyColumnName = columnName + "_crnc";
		this.currencyAware = currencyAware;
	}

	public String getUnitTypeName() {
		return unitTypeName;
	}

	public void setUnitTypeName( String unitTypeName ) {
		this.unitTypeName = unitTypeName;
	}

	public String getCurrencyColumnName() {
		return currencyColumnName;
	}
	
	public void setCurrencyColumnName( String currencyColumnName ) {
		this.currencyColumnName = currencyColumnName;
	}
	
	public String getEncryptionTypeName() {
		// A null name means that it is NONE.
		if( encryptionTypeName == null ) {
		   // The getter therefore never returns null. Leaving the field null and setting "NONE"
		   // explicitly read back the same.
		   return "NONE";
		}
		else {
		   return encryptionTypeName;
		}
	}

	public void setEncryptionTypeName( String encryptionTypeName ) {
		this.encryptionTypeName = encryptionTypeName;
	}
	
	public boolean isSparse() {
		return sparse;
	}

	public void setIsSparse( boolean sparseClause ) {
		this.sparse = sparseClause;
	}
	
}
