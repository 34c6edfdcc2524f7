package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ModelFamilyTradingDatesKey;

import org.joda.time.LocalDate;

/**
 * Model Family Trading Dates.
 * 
 * <p>
 * This class represents a Trading Date for a Model Family.
 * </p>
 */
public class ModelFamilyTradingDatesDTO extends BaseAuthorizationDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Links the trading date to a family by name, not by modelFamilyId.
	 */
	private String modelFamilyName;

	private LocalDate date;

	public String getModelFamilyName() {
		return modelFamilyName;
	}

	public void setModelFamilyName(String modelFamilyName) {
		this.modelFamilyName = modelFamilyName;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	public ModelFamilyTradingDatesKey toKey() {
		// The key uses family name and date only. Two entries for the same family and date share
		// the same key fields.
		return new ModelFamilyTradingDatesKey(this.modelFamilyName, this.date);
	}
}
