/*
 * Holds one value of a factor column, identified by factor name, column display name and date,
 * with the value kept as a nullable Double. toKey builds its key from the identifying fields but
 * not from val.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataFactorColumnKey;

import org.joda.time.LocalDate;

/**
 * Represents the data contained inside a Factor column table. 
 * 
 */
public class DataFactorColumnDTO extends BaseDTO {
	
	private String factorName;
	private String factorColumnDisplayName;
	private LocalDate date;	
	private Double val;
		
	/**
	 * Empty constructor
	 */
	public DataFactorColumnDTO() {
		
	}
	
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

	/** Returns the key of the object */
	public DataFactorColumnKey toKey() {
		// The column display name goes first and the factor name second, unlike the field order,
		// so the key constructor receives them in this order.
		return new DataFactorColumnKey(factorColumnDisplayName, factorName, date);
	}
}
