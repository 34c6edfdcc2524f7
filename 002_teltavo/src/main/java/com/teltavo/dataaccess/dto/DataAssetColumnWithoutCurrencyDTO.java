package com.teltavo.dataaccess.dto;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * A class to provide fundamental information about a data asset column-
 * including the asset's date, primary symbol, and typed value.  The data type of the value
 * depends on the translation into the local data source.
 */
public class DataAssetColumnWithoutCurrencyDTO<T> extends BaseDTO {
    private static final long serialVersionUID = 1L;
    private String columnDisplayName;
    private List<ColumnDisplayNameValuePairDTO> attributeList;
    /**
     * Starts as false rather than null. setIncludesCurrency accepts null, though, so
     * getIncludesCurrency can still return null.
     */
    private Boolean includesCurrency = false;
    private String primarySymbol;
    private String assetType;
    private LocalDate date;
    private T value;

    /**
     * @return the ColumnDisplayName
     */
    public String getColumnDisplayName() {
        return columnDisplayName;
    }
    
    /**
     * @param  the ColumnDisplayName
     */
    public void setColumnDisplayName(String columnDisplayName) {
        this.columnDisplayName = columnDisplayName;
    }

    /**
     * @return the primarySymbol
     */
    public String getPrimarySymbol() {
        return primarySymbol;
    }

    /**
     * @param primarySymbol
     *            the primary symbol to be set
     */
    public void setPrimarySymbol(String primarySymbol) {
        this.primarySymbol = primarySymbol;
    }

    /**
     * @return the date
     */
    public LocalDate getDate() {
        return date;
    }

    /**
     * @param date
     *            the date to be set
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * @return the value
     */
    public T getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to be set
     */
    public void setValue(T value) {
        this.value = value;
    }

    /**
     * @return the includesCurrency
     */
    public Boolean getIncludesCurrency() {
        return includesCurrency;
    }

    /**
     * @param the attribute list to be set.
     */
    public void setAttributeList(List<ColumnDisplayNameValuePairDTO> attributeList) {
        // Keeps the caller's list reference, so later changes to that list show through
        // getAttributeList.
        this.attributeList = attributeList;
    }

    /**
     * @return the attribute list
     */
    public List<ColumnDisplayNameValuePairDTO> getAttributeList() {
        return attributeList;
    }

    /**
     * @param includesCurrency
     *            the value to be set
     */
    public void setIncludesCurrency(Boolean includesCurrency) {
        this.includesCurrency = includesCurrency;
    }

    /**
     * Transform this instance of DataAssetColumnWithoutCurrencyDTO into an
     * instance of DataAssetColumnDTO without a currency value.
     * 
     * @return an instance of DataAssetColumnDTO
     */
    public DataAssetColumnDTO<T> toDto(){
        // includesCurrency is not copied, so the result holds its default false whatever this
        // instance says. currencyDescription is left null.
        DataAssetColumnDTO<T> dtoVersion = new DataAssetColumnDTO<>();
        dtoVersion.setColumnDisplayName(columnDisplayName);
        dtoVersion.setCurrencyValue(null);
        dtoVersion.setDate(date);
        dtoVersion.setPrimarySymbol(primarySymbol);
        dtoVersion.setAssetType(assetType);
        dtoVersion.setValue(value);
        // The attribute list is shared, not copied, so changes made through either object show in
        // both.
        dtoVersion.setAttributeList(attributeList);
        return dtoVersion;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }
    
}
