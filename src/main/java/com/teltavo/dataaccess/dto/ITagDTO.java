package com.teltavo.dataaccess.dto;

/**
 * Shared tag name and description accessors. DataColumnTagDTO implements this interface and builds
 * its key from the name, not the description.
 */
public interface ITagDTO {
	/**
	 * Returns the Tag Name for this DTO.
	 * 
	 * @return Tag Name for this DTO.
	 */
	public String getTagName();

	/**
	 * Sets the Tag Name for this DTO.
	 * 
	 * @param tagName
	 *            Tag Name for this DTO.
	 */
	public void setTagName(String tagName);

	/**
	 * Returns the Tag Description for this DTO.
	 * 
	 * @return Tag Description for this DTO.
	 */
	public String getTagDescription();

	/**
	 * Sets the Tag Description for this DTO.
	 * 
	 * @param tagDescription
	 *            Tag Description for this DTO.
	 */
	public void setTagDescription(String tagDescription);
}
