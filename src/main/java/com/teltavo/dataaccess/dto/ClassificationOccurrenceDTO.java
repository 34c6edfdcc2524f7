/*
 * Records one dated occurrence of a classification, together with the name and date of the
 * classification scheme it belongs to. It can turn itself into a ClassificationOccurrenceKey.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ClassificationOccurrenceKey;

import org.joda.time.LocalDate;

public class ClassificationOccurrenceDTO extends BaseDTO
{
	private Integer classificationId;
	private LocalDate classificationDate;
	private String classificationSchemeName;
	private LocalDate classificationSchemeDate;

	public Integer getClassificationId() {
		return classificationId;
	}

	public void setClassificationId( Integer classificationId ) {
		this.classificationId = classificationId;
	}

	public LocalDate getClassificationDate() {
		return classificationDate;
	}

	public void setClassificationDate( LocalDate date ) {
		this.classificationDate = date;
	}

	public String getClassificationSchemeName() {
		return classificationSchemeName;
	}

	public void setClassificationSchemeName( String schemeName ) {
		this.classificationSchemeName = schemeName;
	}

	public LocalDate getClassificationSchemeDate() {
		return classificationSchemeDate;
	}

	public void setClassificationSchemeDate( LocalDate date ) {
		this.classificationSchemeDate = date;
	}

	/**
	 * The key is built only from classificationId and classificationDate. The scheme name and
	 * scheme date take no part, so two DTOs that differ only in scheme produce keys from the same
	 * values.
	 */
	public ClassificationOccurrenceKey toKey() {
		return new ClassificationOccurrenceKey( classificationId, classificationDate );
	}
}
