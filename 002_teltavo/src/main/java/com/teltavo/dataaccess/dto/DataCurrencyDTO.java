/*
 * Names a table, a currency code and a date, with no value field, and builds a DataCurrencyKey
 * from all three.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataCurrencyKey;

import org.joda.time.LocalDate;

public class DataCurrencyDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String tableDisplayName;
	private String isoCode;
	private LocalDate date;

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

	/**
	 * The argument order is table name, ISO code, date, which matches the field order.
	 */
	public DataCurrencyKey toKey() {
		return new DataCurrencyKey(tableDisplayName, isoCode, date);
	}
}
