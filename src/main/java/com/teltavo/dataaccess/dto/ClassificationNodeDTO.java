/*
 * Holds one node row, keyed by nodeId and tied to its occurrence by schemeId and date, with a code
 * beside the inherited name and description.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * One node of a classification scheme occurrence. isLeaf is "Y" or "N".
 */
public class ClassificationNodeDTO extends BaseNameDescDTO {

	private Integer nodeId;
	private Integer schemeId;
	private LocalDate date;
	private String code;
	/**
	 * Kept as a String rather than a Boolean, and the setter does not check it, so callers compare
	 * the text themselves.
	 */
	private String isLeaf;

	public Integer getNodeId() {
		return nodeId;
	}

	public void setNodeId(Integer nodeId) {
		this.nodeId = nodeId;
	}

	public Integer getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(Integer schemeId) {
		this.schemeId = schemeId;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}
}
