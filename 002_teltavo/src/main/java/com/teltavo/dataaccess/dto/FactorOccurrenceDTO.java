/*
 * Records one occurrence of a factor in a model: the model and factor names, a factor column name
 * and two separate dates. Its key is built from the model, the factor and the occurrence date.
 * toString prints the factor and both dates for logs.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.FactorOccurrenceKey;

import org.joda.time.LocalDate;

public class FactorOccurrenceDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String modelName;
	private String factorName;
	/**
	 * A second date, kept apart from date. It appears in toString but not in the key.
	 */
	private LocalDate dataColumnIdDate;
	private LocalDate date;
	private String factorColumnDisplayName;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getFactorColumnDisplayName() {
		return factorColumnDisplayName;
	}

	public void setFactorColumnDisplayName(String factorColumnDisplayName) {
		this.factorColumnDisplayName = factorColumnDisplayName;
	}

	public String getFactorName() {
		return factorName;
	}

	public void setFactorName(String factorName) {
		this.factorName = factorName;
	}

	public LocalDate getDataColumnIdDate() {
		return dataColumnIdDate;
	}

	public void setDataColumnIdDate(LocalDate dataColumnIdDate) {
		this.dataColumnIdDate = dataColumnIdDate;
	}

	public LocalDate getDate() {
		return date;
	}

	/**
	 * Stores the occurrence date that toKey uses.
	 */
	public void setDate(LocalDate factorDate) {
		this.date = factorDate;
	}

	/**
	 * String.valueOf and StringBuilder.append print null as "null", so an empty object renders as
	 * "null null null" instead of throwing.
	 */
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(factorName)).append(" ").append(date)
				.append(" ").append(dataColumnIdDate).toString();
	}

	/**
	 * Uses date, not dataColumnIdDate, and leaves out factorColumnDisplayName. Two occurrences
	 * that differ only in those fields therefore get keys built from the same values.
	 */
	public FactorOccurrenceKey toKey() {
		return new FactorOccurrenceKey(modelName, factorName, date);
	}
}
