/*
 * Links one data column, by display name, to a tag that has a name and a description, and gives a
 * key made of the column and tag names.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataColumnTagKey;

/**
 * Unlike the other DTOs here it extends no base class and declares no serialVersionUID; it only
 * fulfils the ITagDTO accessors.
 */
public class DataColumnTagDTO implements ITagDTO {

	private String columnDisplayName;
	private String tagName;
	private String tagDescription;

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName(String columnDisplayName) {
		this.columnDisplayName = columnDisplayName;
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

	/**
	 * The description is left out, so tags whose column and name match give keys built from equal
	 * values.
	 */
	public DataColumnTagKey toKey() {
		return new DataColumnTagKey(columnDisplayName, tagName);
	}
}
