/*
 * Holds one covariance value for a pair of assets on a date, within the table named by
 * tableDisplayName. Each asset is identified by the pair of its primary symbol and its asset type.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * The specific covariance of two assets on a date, stored in the data table named by
 * tableDisplayName.
 */
public class ModelSpecificCovarianceDTO extends BaseDTO {

	private String tableDisplayName;
	private LocalDate date;
	/**
	 * Fields ending in 1 describe the first asset and those ending in 2 the second; nothing here
	 * orders the pair, so A with B and B with A are two separate objects.
	 */
	private String primarySymbol1;
	private String assetType1;
	private String primarySymbol2;
	private String assetType2;
	/**
	 * Stored as given, without the Utils.toNullIfNaN call the report DTO setters make, so a NaN
	 * passed in stays NaN.
	 */
	private Double covariance;

	public String getTableDisplayName() {
		return tableDisplayName;
	}

	public void setTableDisplayName(String tableDisplayName) {
		this.tableDisplayName = tableDisplayName;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	public String getPrimarySymbol1() {
		return primarySymbol1;
	}

	public void setPrimarySymbol1(String primarySymbol1) {
		this.primarySymbol1 = primarySymbol1;
	}

	public String getAssetType1() {
		return assetType1;
	}

	public void setAssetType1(String assetType1) {
		this.assetType1 = assetType1;
	}

	public String getPrimarySymbol2() {
		return primarySymbol2;
	}

	public void setPrimarySymbol2(String primarySymbol2) {
		this.primarySymbol2 = primarySymbol2;
	}

	public String getAssetType2() {
		return assetType2;
	}

	public void setAssetType2(String assetType2) {
		this.assetType2 = assetType2;
	}

	public Double getCovariance() {
		return covariance;
	}

	public void setCovariance(Double covariance) {
		this.covariance = covariance;
	}
}
