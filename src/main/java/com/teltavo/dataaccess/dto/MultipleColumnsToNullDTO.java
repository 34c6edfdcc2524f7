/*
 * Pairs one date with a list of column display names; both are set only through the two-argument
 * constructor, which keeps the caller's list reference rather than a copy.
 */
package com.teltavo.dataaccess.dto;

import java.util.List;

import org.joda.time.LocalDate;

public class MultipleColumnsToNullDTO {

	List<String> columnDisplayNames;
	LocalDate date;
	
	public MultipleColumnsToNullDTO() {
		
	}
	
	public MultipleColumnsToNullDTO(LocalDate date, List<String> columnDisplayNames) {
		this.date = date;
		this.columnDisplayNames = columnDisplayNames;
	}
	
	public List<String> getColumnDisplayNames() {
		return columnDisplayNames;
	}
	
	public LocalDate getDate() {
		return date;
	}
	
}
