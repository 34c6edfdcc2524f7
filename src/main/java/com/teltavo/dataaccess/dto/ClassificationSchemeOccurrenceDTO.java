/*
 * Pairs a classification scheme id with a date, and toKey wraps the same pair in a
 * ClassificationSchemeOccurrenceKey.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ClassificationSchemeOccurrenceKey;

import org.joda.time.LocalDate;

public class ClassificationSchemeOccurrenceDTO extends BaseDTO
{
	private Integer classificationSchemeId;
	private LocalDate classificationSchemeDate;

	public Integer getClassificationSchemeId() {
		return classificationSchemeId;
	}

	public void setClassificationSchemeId( Integer classificationSchemeId ) {
		this.classificationSchemeId = classificationSchemeId;
	}

	public LocalDate getClassificationSchemeDate() {
		return classificationSchemeDate;
	}

	public void setClassificationSchemeDate( LocalDate date ) {
		this.classificationSchemeDate = date;
	}

	/**
	 * Passes the id first and the date second. Both fields are read at call time and are passed as
	 * null if they were never set.
	 */
	public ClassificationSchemeOccurrenceKey toKey() {
		return new ClassificationSchemeOccurrenceKey( classificationSchemeId, classificationSchemeDate );
	}

}
