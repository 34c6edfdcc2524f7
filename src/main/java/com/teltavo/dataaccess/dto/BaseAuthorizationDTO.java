/*
 * Stores the three access fields required by IAuthorizedDTO as plain strings, beside the name and
 * description inherited from BaseNameDescDTO; HistoricalStressTestingEventDTO gets them by
 * extending it.
 */
package com.teltavo.dataaccess.dto;

/**
 * Base of the named DTOs that carry access details: owner, group and permission type, by name.
 */
public class BaseAuthorizationDTO extends BaseNameDescDTO implements IAuthorizedDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Owner, group and permission type are kept by name, not id, and the setters store values as
	 * given without any check.
	 */
	private String ownerUsername;
	private String groupName;
	private String permissionTypeName;

	@Override
	public String getOwnerUsername() {
		return ownerUsername;
	}

	@Override
	public void setOwnerUsername(String ownerUsername) {
		this.ownerUsername = ownerUsername;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	@Override
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public String getPermissionTypeName() {
		return permissionTypeName;
	}

	@Override
	public void setPermissionTypeName(String permissionTypeName) {
		this.permissionTypeName = permissionTypeName;
	}
}
