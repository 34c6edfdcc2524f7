/*
 * Holds one dated entry that links a classification id to a node name and an attribute name. All
 * four fields are set and read independently, with no checks.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

public class ClassificationConstituentsDTO extends BaseDTO
{
	private Integer classificationId;
	private String nodeName;
	private String attributeName;
	/**
	 * A Joda LocalDate, which is a calendar date with no time of day or zone.
	 */
	private LocalDate date;

	public Integer getClassificationId() {
		return classificationId;
	}

	public void setClassificationId( Integer id ) {
		this.classificationId = id;
	}

	public void setNodeName( String name ) {
		this.nodeName = name;
	}

	public String getNodeName() {
		return nodeName;
	}
	
	public void setAttributeName( String att ) {
		this.attributeName = att;
	}

	public String getAttributeName() {
		return attributeName;
	}
	
	public LocalDate getDate() {
		return date;
	}

	public void setDate( LocalDate date ) {
		this.date = date;
	}


}
