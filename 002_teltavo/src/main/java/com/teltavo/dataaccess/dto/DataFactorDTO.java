/*
 * Names a table, a factor and a date, with no value field, and builds a DataFactorKey from them in
 * that order.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataFactorKey;

import org.joda.time.LocalDate;

public class DataFactorDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String tableDisplayName;
	private String factorName;
	private LocalDate date;

	public String getTableDisplayName() {
		return tableDisplayName;
	}

	public void setTableDisplayName(String tableDisplayName) {
		this.tableDisplayName = tableDisplayName;
	}

	public String getFactorName() {
		return factorName;
	}

	public void setFactorName(String factorName) {
		this.factorName = factorName;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	/**
	 * All three fields go into the key, so each one should be set before this is called.
	 */
	public DataFactorKey toKey() {
		return new DataFactorKey(tableDisplayName, factorName, date);
	}
}
