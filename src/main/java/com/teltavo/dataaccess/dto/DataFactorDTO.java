/*
 * Describes one factor table entry by table display name, factor name and date, filled through
 * setters after the empty constructor. toKey hands these three fields to DataFactorKey in that
 * order, so every field declared here feeds the key.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataFactorKey;

import org.joda.time.LocalDate;

/**
 * Represents the data contained inside a Factor table. 
 * 
 */
public class DataFactorDTO extends BaseDTO {
	
	private String tableDisplayName;
	private String factorName;
	private LocalDate date;	
		
	/**
	 * Empty constructor
	 */
	public DataFactorDTO() {
		
	}
	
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

	/** Returns the key of the object */
	public DataFactorKey toKey() {
		return new DataFactorKey(tableDisplayName, factorName, date);
	}
}
