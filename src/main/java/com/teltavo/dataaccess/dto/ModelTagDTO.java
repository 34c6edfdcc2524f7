/*
 * Flattens a tag and a model into one object of four strings: the tag's name and description and
 * the model's name and description. It does not extend BaseDTO and has no key method; all fields
 * start null.
 */
package com.teltavo.dataaccess.dto;

/**
 * Holds information from the Tag, Model, TagModel tables and details about a particular tag
 */
public class ModelTagDTO {

	private String tagName_;
	private String tagDescription_;
	
	private String modelName_;
	private String modelDescription_;
	
	
	public ModelTagDTO() {
		
	}
	
	public String getTagName() {
		return tagName_;
	}
	public void setTagName(String tagName) {
		tagName_ = tagName;
	}
	public String getTagDescription() {
		return tagDescription_;
	}
	public void setTagDescription(String tagDescription) {
		tagDescription_ = tagDescription;
	}
	public String getModelName() {
		return modelName_;
	}
	public void setModelName(String modelName) {
		modelName_ = modelName;
	}
	public String getModelDescription() {
		return modelDescription_;
	}
	public void setModelDescription(String modelDescription) {
		modelDescription_ = modelDescription;
	}
	
	
}
