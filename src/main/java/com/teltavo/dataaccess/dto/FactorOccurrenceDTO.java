/*
 * Records that a factor of a model occurs on a date, together with a data column id date and a
 * factor column display name. toString and toKey each read only a subset of these fields.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.FactorOccurrenceKey;

import org.joda.time.LocalDate;

public class FactorOccurrenceDTO extends BaseDTO {

	private String modelName;
	private String factorName;
	private LocalDate dataColumnIdDate;
	private LocalDate date;
	private String factorColumnDisplayName;
	
	
	public FactorOccurrenceDTO() {
		
	}
	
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
	
	public void setDate(LocalDate factorDate) {
		this.date = factorDate;
	}
	
	
	@Override
	public String toString() {
		// Prints factor name, date and data column id date separated by spaces; a null field
		// appears as "null".
		return factorName + " " + date + " " + dataColumnIdDate;
	}
	
	public FactorOccurrenceKey toKey() {
		// Model name, factor name and date form the key; dataColumnIdDate and
		// factorColumnDisplayName are left out.
		return new FactorOccurrenceKey(modelName, factorName, date);
	}
}
