/*
 * Holds a tag name and description attached to a classification scheme named by string. toKey
 * gives a ClassificationSchemeTagKey for it.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ClassificationSchemeTagKey;

public class ClassificationSchemeTagDTO extends BaseDTO
{

	private String classificationSchemeName;
	private String tagName;
	private String tagDescription;

	public String getTagDescription() {
		return this.tagDescription;
	}

	public void setTagDescription( String tagDescription ) {
		this.tagDescription = tagDescription;
	}

	public String getClassificationSchemeName() {
		return this.classificationSchemeName;
	}

	public void setClassificationSchemeName( String schemeName ) {
		this.classificationSchemeName = schemeName;
	}

	public String getTagName() {
		return this.tagName;
	}

	public void setTagName( String tagName ) {
		this.tagName = tagName;
	}

	/**
	 * The key uses only the scheme name and the tag name. The tag description is left out, so
	 * changing it does not change what the key is built from.
	 */
	public ClassificationSchemeTagKey toKey() {
		return new ClassificationSchemeTagKey( this.classificationSchemeName, this.tagName );
	}

}
