/*
 * Holds a tag name and description attached to a classification named by string. It mirrors
 * ClassificationSchemeTagDTO but is keyed on the classification rather than the scheme.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ClassificationTagKey;

public class ClassificationTagDTO extends BaseDTO
{

	private String classificationName;
	private String tagName;
	private String tagDescription;

	public String getTagDescription() {
		return tagDescription;
	}

	public void setTagDescription( String tagDescription ) {
		this.tagDescription = tagDescription;
	}

	public String getClassificationName() {
		return classificationName;
	}

	public void setClassificationName( String classificationName ) {
		this.classificationName = classificationName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName( String tagName ) {
		this.tagName = tagName;
	}

	/**
	 * The key is built from the classification name and tag name only; the description is not part
	 * of it.
	 */
	public ClassificationTagKey toKey() {
		return new ClassificationTagKey( this.classificationName, this.tagName );
	}
}
