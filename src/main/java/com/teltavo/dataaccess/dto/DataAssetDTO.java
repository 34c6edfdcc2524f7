/*
 * Identifies one asset entry by table display name, primary symbol and date, and toKey packs those
 * three values into a DataAssetKey.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataAssetKey;

import org.joda.time.LocalDate;

public class DataAssetDTO extends BaseDTO
{
	private String tableDisplayName;
	private String primarySymbol;
	private LocalDate date;

	public String getTableDisplayName() {
		return tableDisplayName;
	}

	public void setTableDisplayName( String tableDisplayName ) {
		this.tableDisplayName = tableDisplayName;
	}

	public String getPrimarySymbol() {
		return primarySymbol;
	}

	public void setPrimarySymbol( String primarySymbol ) {
		this.primarySymbol = primarySymbol;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate( LocalDate date ) {
		this.date = date;
	}

	/**
	 * Passes the table name, then the symbol, then the date, which must match the order of
	 * DataAssetKey's constructor. Null fields are passed through.
	 */
	public DataAssetKey toKey() {
		return new DataAssetKey( tableDisplayName, primarySymbol, date );
	}

}
