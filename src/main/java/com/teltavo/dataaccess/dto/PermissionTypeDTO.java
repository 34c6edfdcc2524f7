/*
 * Adds only a numeric id, named id rather than permissionTypeId, to the inherited name and
 * description.
 */
package com.teltavo.dataaccess.dto;

/**
 * A permission type, by name.
 */
public class PermissionTypeDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;

	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
