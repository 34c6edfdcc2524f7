package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.AttributeTimeSeriesMetadataKey;

import org.joda.time.LocalDate;

/**
 * Time-series metadata for one data column on one date, holding a value of type T. Unlike setValue
 * in AbstractBaseTaskInstanceResultDTO, setValue here keeps NaN as it is.
 */
public class AttributeTimeSeriesMetadataDTO<T> extends BaseDTO {

    private static final long serialVersionUID = 1L;
    private String timeSeriesDataName;
    private Integer dataColumnId;
    private LocalDate date;
    private T value;
    private String dataTableName;

    /**
     * @return the dataTableName
     */
    public String getDataTableName() {
        return dataTableName;
    }
    
    /**
     * @param dataTableName the dataTableName to set
     */
    public void setDataTableName(String dataTableName) {
        this.dataTableName = dataTableName;
    }

    /**
     * @return the dataColumnId
     */
    public Integer getDataColumnId() {
        return dataColumnId;
    }

    /**
     * @param dataColumnId the dataColumnId to set
     */
    public void setDataColumnId(Integer dataColumnId) {
        this.dataColumnId = dataColumnId;
    }

    /**
     * Gets the date.
     *
     * @return the date.
     */
    public LocalDate getDate() {
        return date;
    }

    /**
     * Sets the date.
     *
     * @param newDate the date.
     */
    public void setDate(LocalDate newDate) {
        this.date = newDate;
    }

    /**
     * @return the timeseries data name
     */
    public String getTimeSeriesDataName() {
        return timeSeriesDataName;
    }
    
    /**
     * @param timeseriesDataName the timeseries data name to set
     */
    public void setTimeseriesDataName(String timeseriesDataName) {
        // This setter spells "Timeseries" in lower case, so bean-style mapping sees a writable
        // timeseriesDataName but a readable timeSeriesDataName.
        this.timeSeriesDataName = timeseriesDataName;
    }

    /**
     * Alias to getTimeSeriesDataName
     */
    public String getColumnName() {
        return getTimeSeriesDataName();
    }
    
    /**
     * @return the value
     */
    public T getValue() {
        return value;
    }
    
    /**
     * @param value the value to set
     */
    public void setValue(T value) {
        this.value = value;
    }

    public AttributeTimeSeriesMetadataKey toKey(){
        // The key uses name, column id, date and table name but leaves out value.
        return new AttributeTimeSeriesMetadataKey(timeSeriesDataName, dataColumnId, date, dataTableName);
    }
}
