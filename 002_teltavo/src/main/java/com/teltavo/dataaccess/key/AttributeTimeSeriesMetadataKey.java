package com.teltavo.dataaccess.key;

import org.joda.time.LocalDate;

/**
 * Immutable, but it does not override equals or hashCode, so two instances holding the same values
 * are distinct map keys.
 */
public class AttributeTimeSeriesMetadataKey extends BaseKey {
	/*member fields*/
	private final String timeseriesDataName;
	private final Integer dataColumnId;
	private final LocalDate date;
	private final String dataTableName;

	public AttributeTimeSeriesMetadataKey(String timeseriesDataName,
			Integer dataColumnId, LocalDate date, String dataTableName) {
		super();
		this.timeseriesDataName = timeseriesDataName;
		this.dataColumnId = dataColumnId;
		this.date = date;
		this.dataTableName = dataTableName;
	}

	public String getDataTableName() {
		return dataTableName;
	}

	/**
	 * @return the dataColumnId
	 */
	public Integer getDataColumnId() {
		return dataColumnId;
	}

	/**
	 * @return the date
	 */
	public LocalDate getDate() {
		return date;
	}

	/**
	 * @return the timeseriesDataName
	 */
	public String getTimeseriesDataName() {
		return timeseriesDataName;
	}
	
	/**
	 * Alias: the column name is the time-series data name.
	 */
	public String getColumnName() {
		return getTimeseriesDataName();
	}
}
