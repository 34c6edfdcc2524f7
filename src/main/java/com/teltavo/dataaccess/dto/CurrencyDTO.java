/*
 * Holds one currency row with its id, ISO code, description and a validity span given as two Joda
 * LocalDate values, which carry no time of day or time zone.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * A currency: ISO code and description, valid from startDate to endDate.
 */
public class CurrencyDTO extends BaseDTO {

	private Integer currencyId;
	private String isoCode;
	private String description;
	/**
	 * Both dates are stored as given, so either may be null, and startDate may be later than
	 * endDate.
	 */
	private LocalDate startDate;
	private LocalDate endDate;

	public Integer getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(Integer currencyId) {
		this.currencyId = currencyId;
	}

	public String getIsoCode() {
		return isoCode;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}
}
