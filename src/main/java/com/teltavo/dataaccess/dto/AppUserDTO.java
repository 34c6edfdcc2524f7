package com.teltavo.dataaccess.dto;

/**
 * An application user of the data layer, known by username.
 */
public class AppUserDTO extends BaseDTO {

	private Integer appUserId;
	private String username;

	public Integer getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(Integer appUserId) {
		this.appUserId = appUserId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
