package com.teltavo.dataaccess.dto;

/**
 * A role of users, by name.
 */
public class RoleDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;

	private Integer roleId;

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}
}
