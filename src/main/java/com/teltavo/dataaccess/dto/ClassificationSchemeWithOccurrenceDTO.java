package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * A classification scheme together with the date of one of its occurrences.
 */
public class ClassificationSchemeWithOccurrenceDTO extends ClassificationSchemeDTO {

	private LocalDate date;

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}
}
