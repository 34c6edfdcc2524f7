/*
 * Pairs a column display name with a date. toKey wraps that pair in a DataColumnOccurrenceKey,
 * passing the name first and the date second, with no null checks.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataColumnOccurrenceKey;

import org.joda.time.LocalDate;

public class DataColumnOccurrenceDTO extends BaseDTO
{
	private String columnDisplayName;
	private LocalDate date;

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName( String columnDisplayName ) {
		this.columnDisplayName = columnDisplayName;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate( LocalDate date ) {
		this.date = date;
	}

	public DataColumnOccurrenceKey toKey() {
		return new DataColumnOccurrenceKey( columnDisplayName, date );
	}

}
