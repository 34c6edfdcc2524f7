/*
 * Holds one Double for a factor, a factor column and a date, and turns the factor column, factor
 * name and date into a DataFactorColumnKey.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataFactorColumnKey;

import org.joda.time.LocalDate;

public class DataFactorColumnDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String factorName;
	private String factorColumnDisplayName;
	private LocalDate date;
	/**
	 * A boxed Double, so an unset value reads back as null rather than zero.
	 */
	private Double val;

	public String getFactorColumnDisplayName() {
		return factorColumnDisplayName;
	}

	public void setFactorColumnDisplayName(String factorColumnDisplayName) {
		this.factorColumnDisplayName = factorColumnDisplayName;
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

	public Double getVal() {
		return val;
	}

	public void setVal(Double value) {
		this.val = value;
	}

	/**
	 * Column name comes before factor name here, the reverse of the field order, and val is not
	 * part of the key.
	 */
	public DataFactorColumnKey toKey() {
		return new DataFactorColumnKey(factorColumnDisplayName, factorName,
				date);
	}
}
