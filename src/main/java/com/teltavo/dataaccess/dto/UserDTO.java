/*
 * Holds a user's nullable Integer id and username, each stored and returned without any check.
 */
package com.teltavo.dataaccess.dto;

/**
 * A user, known by username.
 */
public class UserDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private Integer userId;
	private String username;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
