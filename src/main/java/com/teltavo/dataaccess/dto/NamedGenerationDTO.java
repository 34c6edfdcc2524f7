/*
 * Carries one name with its last-update Timestamp; NamedAndDatedGenerationDTO extends it with a
 * LocalDate.
 */
package com.teltavo.dataaccess.dto;

import java.sql.Timestamp;

/**
 * The generation (last update time) of a named object.
 */
public class NamedGenerationDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Timestamp keeps nanoseconds, so full database precision is held.
	 */
	private Timestamp lastUpdated;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Timestamp getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Timestamp lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
