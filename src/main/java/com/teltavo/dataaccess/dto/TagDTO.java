package com.teltavo.dataaccess.dto;

/**
 * A tag: name and description, with its database id.
 */
public class TagDTO extends BaseNameDescDTO {

	private Integer tagId;

	public Integer getTagId() {
		return tagId;
	}

	public void setTagId(Integer tagId) {
		this.tagId = tagId;
	}
}
