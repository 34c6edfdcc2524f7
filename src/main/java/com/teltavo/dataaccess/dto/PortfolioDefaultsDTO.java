/*
 * Holds one default of a portfolio as a name/value pair of strings, so a portfolio with several
 * defaults spans several objects, and any typed value must be parsed by the reader.
 */
package com.teltavo.dataaccess.dto;

/**
 * One default setting of a portfolio, as a parameter name and value.
 */
public class PortfolioDefaultsDTO extends BaseDTO {

	private String portfolioName;
	private String paramName;
	private String paramValue;

	public String getPortfolioName() {
		return portfolioName;
	}

	public void setPortfolioName(String portfolioName) {
		this.portfolioName = portfolioName;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
