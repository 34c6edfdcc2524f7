package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * The generation (last update time) of a named object on a date.
 */
public class NamedAndDatedGenerationDTO extends NamedGenerationDTO {

	private static final long serialVersionUID = 1L;

	private LocalDate date;

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}
}
