/*
 * Holds one value of type T for a country, a column and a date, and builds a DataCountryColumnKey
 * from those three fields so the row can be looked up by them.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataCountryColumnKey;

import org.joda.time.LocalDate;

public class DataCountryColumnDTO<T> extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String isoCountryCode2;
	private String columnDisplayName;
	private LocalDate date;

	private T countryValue;

	public String getIsoCountryCode2() {
		return isoCountryCode2;
	}

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public LocalDate getDate() {
		return date;
	}

	public T getCountryValue() {
		return countryValue;
	}

	public void setIsoCountryCode2(String isoCountryCode2) {
		this.isoCountryCode2 = isoCountryCode2;
	}

	public void setColumnDisplayName(String columnDisplayName) {
		this.columnDisplayName = columnDisplayName;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	/**
	 * Writes countryValue, which is read back through getCountryValue.
	 */
	public void setValue(T value) {
		this.countryValue = value;
	}

	/**
	 * The key takes the country code, then the date, then the column name, and it leaves out the
	 * value.
	 */
	public DataCountryColumnKey toKey() {
		return new DataCountryColumnKey(getIsoCountryCode2(), getDate(),
				getColumnDisplayName());
	}
}
