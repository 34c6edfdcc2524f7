/*
 * Holds one occurrence of a model on a date: its base currency and three nullable flags for
 * exposures, returns and risk. Each flag has getters and setters in two capitalizations that
 * delegate to one backing field, and toKey identifies the occurrence by model name and date alone.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ModelOccurrenceKey;

import org.joda.time.LocalDate;

public class ModelOccurrenceDTO extends BaseDTO {

	private String modelName_;
	private LocalDate date_;
	private String baseCurrency_;
	private Boolean hasExposures_;
	private Boolean hasReturns_;
	/**
	 * Boolean wrappers rather than primitives, so each flag can be true, false or null when not
	 * set.
	 */
	private Boolean hasRisk_;
	
	public ModelOccurrenceDTO() {
		
	}
	
	public Boolean getHasreturns() {
		return hasReturns_;
	}
	
	/**
	 * Delegates to getHasreturns so both spellings read the same field; the exposures and risk
	 * pairs below follow the same pattern.
	 */
	public Boolean getHasReturns()
	{
		return getHasreturns();
	}

	public void setHasreturns(Boolean hasReturns) {
		hasReturns_ = hasReturns;
	}
	
	public void setHasReturns(Boolean hasReturns) {
		setHasreturns(hasReturns);
	}

	public String getBaseCurrency() {
		return baseCurrency_;
	}

	public void setBaseCurrency(String baseCurrency) {
		baseCurrency_ = baseCurrency;
	}

	public String getModelName() {
		return modelName_;
	}

	public void setModelName(String modelName) {
		modelName_ = modelName;
	}

	public LocalDate getDate() {
		return date_;
	}

	public void setDate(LocalDate date) {
		date_ = date;
	}

	public Boolean getHasexposures() {
		return hasExposures_;
	}
	
	public Boolean getHasExposures() {
		return getHasexposures();
	}

	public void setHasexposures(Boolean hasExposures) {
		hasExposures_ = hasExposures;
	}
	
	public void setHasExposures(Boolean hasExposures) {
		setHasexposures(hasExposures);
	}

	public Boolean getHasrisk() {
		return hasRisk_;
	}
	
	public Boolean getHasRisk() {
		return getHasrisk();
	}

	public void setHasrisk(Boolean hasRisk) {
		hasRisk_ = hasRisk;
	}
	
	public void setHasRisk(Boolean hasRisk) {
		setHasrisk(hasRisk);
	}
	
	public ModelOccurrenceKey toKey(){
		return new ModelOccurrenceKey(modelName_, date_);
	}
}
