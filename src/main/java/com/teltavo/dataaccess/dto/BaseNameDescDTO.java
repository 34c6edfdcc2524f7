package com.teltavo.dataaccess.dto;

/**
 * Base of the DTOs whose rows carry a name and a description.
 */
public class BaseNameDescDTO extends BaseDTO {

	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
