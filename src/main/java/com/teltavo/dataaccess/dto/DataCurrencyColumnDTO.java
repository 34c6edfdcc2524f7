/*
 * Holds one cell of a currency column: a column display name, an ISO code, a date and a value of
 * caller-chosen type T. Fields are filled through setters after the no-argument constructor, and
 * toKey builds a key from the three identifying fields only, leaving the value out.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataCurrencyColumnKey;

import org.joda.time.LocalDate;

/**
 * Represents the data contained inside a Currency column table. 
 * 
 */
public class DataCurrencyColumnDTO<T> extends BaseDTO {
	
	private String columnDisplayName;
	private String isoCode;
	private LocalDate date;
	private T currencyValue;
	
	/**
	 * Empty constructor
	 */
	public DataCurrencyColumnDTO() {
		
	}
	
	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName(String columnDisplayName) {
		this.columnDisplayName = columnDisplayName;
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
	
	public T getCurrencyValue() {
		return currencyValue;
	}
	
	/**
	 * Writes currencyValue; the setter is named setValue while the matching getter is
	 * getCurrencyValue.
	 */
	public void setValue(T value) {
		this.currencyValue = value;
	}

	/** Returns the key of the object */
	public DataCurrencyColumnKey toKey() {
		return new DataCurrencyColumnKey(columnDisplayName, isoCode, date);
	}
}
