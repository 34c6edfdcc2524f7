/*
 * Key for time-series metadata lookups whose four values are fixed by the constructor.
 * getColumnName is only another route to the time-series name. Any field may be null, and a null
 * matches only another null.
 */
package com.teltavo.dataaccess.key;

import java.util.Objects;

import org.joda.time.LocalDate;

/**
 * Immutable; equals and hashCode are value based, so two instances holding the same values
 * are the same map key.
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
	 * Alias: returns the time-series name, not a separate column field.
	 */
	public String getColumnName() {
		return getTimeseriesDataName();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses getClass rather than instanceof, so a subclass instance never equals this class,
		// which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AttributeTimeSeriesMetadataKey other = (AttributeTimeSeriesMetadataKey) obj;
		return Objects.equals(timeseriesDataName, other.timeseriesDataName)
				&& Objects.equals(dataColumnId, other.dataColumnId)
				&& Objects.equals(date, other.date)
				&& Objects.equals(dataTableName, other.dataTableName);
	}

	@Override
	public int hashCode() {
		// Objects.hash is Arrays.hashCode over the four values: it starts at 1, then computes
		// result*31 plus the value's hash, with null adding 0. All four null yields 31^4 = 923521.
		return Objects.hash(timeseriesDataName, dataColumnId, date, dataTableName);
	}
}
