package com.teltavo.datapump.exporter.flatfile.command;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.google.common.collect.Multimap;

import org.joda.time.LocalDate;

/**
 * This class holds the parameters necessary to run flat file export commands 
 */
public class FlatFileExportParameters extends AbstractStringMultimapCommandParameters {

	// The common attributes, which can be set by file (other fields!!)
	private String flatfilePath;
	/**
	 * The model name is also the prefix for every attribute and classification-scheme lookup.
	 */
	private String customRiskModelName;
	/**
	 * The start date must be no later than the end date for validation to pass.
	 */
	private LocalDate startDate;
	private LocalDate endDate;

	/**
	 * Builds FlatFileExportParameters from a String multimap
	 * of parameters.
	 * 
	 * @param map The map from which to build the parameters
	 * @return the parameters
	 */
	public static FlatFileExportParameters getInstance(Multimap<String, String> map) {
		FlatFileExportParameters params = new FlatFileExportParameters();
		// fromStringMultimap fills the instance passed to it, and the result is cast back to this
		// type.
		return (FlatFileExportParameters) params.fromStringMultimap(map, params);
	}	
	
	public String getFlatfilePath() {
		return flatfilePath;
	}

	public void setFlatfilePath(String flatfilePath) {
		this.flatfilePath = flatfilePath;
	}

	public String getCustomRiskModelName() {
		return customRiskModelName;
	}

	public void setCustomRiskModelName(String customRiskModelName) {
		this.customRiskModelName = customRiskModelName;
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
	
	@Override
	public boolean equals(Object other) {
		// Equality and hashCode both use only the underlying parameter map, not the typed fields.
		// Two instances with matching setter values can still differ if their maps differ.
		if (other instanceof FlatFileExportParameters) {
			FlatFileExportParameters params = (FlatFileExportParameters) other;
			return getParameterMap().equals(params.getParameterMap());
		} else
			return false;
	}
	
	@Override
	public int hashCode() {
		return getParameterMap().hashCode();
	}


}
