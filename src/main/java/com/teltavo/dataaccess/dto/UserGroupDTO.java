/*
 * Pairs a user id with a group id, so one instance stands for one membership. Both are nullable
 * Integers with no check that they are set.
 */
package com.teltavo.dataaccess.dto;

/**
 * The membership of a user in a group.
 */
public class UserGroupDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private Integer userId;
	private Integer groupId;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}
}
