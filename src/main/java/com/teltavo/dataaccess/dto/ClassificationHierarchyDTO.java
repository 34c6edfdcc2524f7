/*
 * Each object is one edge, keyed by schemeId, date, parentId and childId. All fields are boxed, so
 * any of them may be null until set, and the setters store values as given.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * One parent-child link of a classification scheme occurrence, with the weight of the child.
 */
public class ClassificationHierarchyDTO extends BaseDTO {

	private Integer schemeId;
	private LocalDate date;
	private Integer parentId;
	private Integer childId;
	/**
	 * Weight is stored unchecked, unlike the report DTOs, whose Double setters filter through
	 * Utils.toNullIfNaN.
	 */
	private Double weight;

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

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getChildId() {
		return childId;
	}

	public void setChildId(Integer childId) {
		this.childId = childId;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}
}
