package com.teltavo.dataaccess.dto;

/**
 * A group of users, by name.
 */
public class GroupDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;

	private Integer groupId;

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}
}
