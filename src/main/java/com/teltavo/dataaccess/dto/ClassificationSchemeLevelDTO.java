/*
 * Maps one level number of a scheme occurrence, identified by classificationSchemeId and
 * classificationSchemeDate, to its display name. The setters store whatever level and name they
 * get.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * The name of one level of a classification scheme occurrence; level 0 is always "All".
 */
public class ClassificationSchemeLevelDTO extends BaseDTO {

	private Integer classificationSchemeId;
	private LocalDate classificationSchemeDate;
	/**
	 * A boxed Integer: the setter accepts null or negative numbers as they are, so any range rule
	 * is kept by whoever fills the row.
	 */
	private Integer level;
	private String levelName;

	public Integer getClassificationSchemeId() {
		return classificationSchemeId;
	}

	public void setClassificationSchemeId(Integer classificationSchemeId) {
		this.classificationSchemeId = classificationSchemeId;
	}

	public LocalDate getClassificationSchemeDate() {
		return classificationSchemeDate;
	}

	public void setClassificationSchemeDate(LocalDate classificationSchemeDate) {
		this.classificationSchemeDate = classificationSchemeDate;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
}
