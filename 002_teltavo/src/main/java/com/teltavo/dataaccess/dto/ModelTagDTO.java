/*
 * Carries a tag's name and description together with the name, description and type of a model,
 * all as plain strings set and read through accessors. The tag accessors fulfil ITagDTO, and the
 * model accessors are extra state this class adds.
 */
package com.teltavo.dataaccess.dto;

public class ModelTagDTO implements ITagDTO {

	/**
	 * No constructor is declared, so every field stays null until its setter is called.
	 */
	private String tagName_;
	private String tagDescription_;
	private String modelName_;
	private String modelDescription_;
	private String modelType; 
	
    @Override
    public String getTagName() {

        return tagName_;
    }

    @Override
    public void setTagName(String tagName) {

        this.tagName_ = tagName;
    }

    @Override
    public String getTagDescription() {

        return tagDescription_;
    }

    @Override
    public void setTagDescription(String tagDescription) {

        this.tagDescription_ = tagDescription;
    }

	public String getModelName() {
		return modelName_;
	}

	public void setModelName(String modelName) {
		this.modelName_ = modelName;
	}

	public String getModelDescription() {
		return modelDescription_;
	}

	public void setModelDescription(String modelDescription) {
		this.modelDescription_ = modelDescription;
	}

	public String getModelType() {
		return this.modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}	
	
}
