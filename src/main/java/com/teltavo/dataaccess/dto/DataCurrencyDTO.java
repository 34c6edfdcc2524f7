/*
 * Describes one currency table entry by table display name, ISO code and date, all set through
 * setters after the empty constructor. toKey passes those three fields, in that order, to
 * DataCurrencyKey, so a key reflects the fields' values at the moment it is called.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataCurrencyKey;

import org.joda.time.LocalDate;

/**
 * Represents the data contained inside a Currency table. 
 * 
 */
public class DataCurrencyDTO extends BaseDTO {
	
	private String tableDisplayName;
	private String isoCode;
	private LocalDate date;
		
	/**
	 * Empty constructor
	 */
	public DataCurrencyDTO() {
		
	}
	
	public String getTableDisplayName() {
		return tableDisplayName;
	}

	public void setTableDisplayName(String tableDisplayName) {
		this.tableDisplayName = tableDisplayName;
	}

	public String getIsoCode() {
		return isoCode;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	/** Returns the key of the object */ 
	public DataCurrencyKey toKey() {
		return new DataCurrencyKey(tableDisplayName, isoCode, date);
	}
}
