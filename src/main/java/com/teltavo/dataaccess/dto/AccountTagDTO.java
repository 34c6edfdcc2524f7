package com.teltavo.dataaccess.dto;

/**
 * A tag on an account: account name with the tag name and description.
 */
public class AccountTagDTO extends BaseDTO {

	private String accountName;
	private String tagName;
	private String tagDescription;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagDescription() {
		return tagDescription;
	}

	public void setTagDescription(String tagDescription) {
		this.tagDescription = tagDescription;
	}
}
