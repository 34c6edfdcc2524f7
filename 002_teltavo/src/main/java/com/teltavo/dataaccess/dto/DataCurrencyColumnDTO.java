/*
 * Carries one value of type T for a currency code, a column and a date, and turns those three
 * fields into a DataCurrencyColumnKey.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataCurrencyColumnKey;

import org.joda.time.LocalDate;

public class DataCurrencyColumnDTO<T> extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String columnDisplayName;
	private String isoCode;
	private LocalDate date;
	private T currencyValue;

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
	 * Writes currencyValue, which is read back through getCurrencyValue.
	 */
	public void setValue(T value) {
		this.currencyValue = value;
	}

	/**
	 * The key takes the column name, then the ISO code, then the date, and it leaves out the
	 * value.
	 */
	public DataCurrencyColumnKey toKey() {
		return new DataCurrencyColumnKey(columnDisplayName, isoCode, date);
	}
}
