package com.teltavo.dataaccess.dto;

/**
 * A tag on a portfolio: portfolio name with the tag name and description.
 */
public class PortfolioTagDTO extends BaseDTO {

	private String portfolioName;
	private String tagName;
	private String tagDescription;

	public String getPortfolioName() {
		return portfolioName;
	}

	public void setPortfolioName(String portfolioName) {
		this.portfolioName = portfolioName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagDescription() {
		return tagDescription;
	}

	public void setTagDescription(String tagDescription) {
		this.tagDescription = tagDescription;
	}
}
