package com.teltavo.dataaccess.dto;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * DTO for a data asset column, containing the data itself: field
 * value, attributes etc. This class is a parent class for the
 * DataAssetColumnDTO for the currency-aware columns, and also acts
 * as a lightweight DTO for the non-currency-aware columns, without
 * a field for currencyValue.
 * 
 */
public class DataAssetColumnWithoutCurrencyDTO<T> extends BaseDTO
{
	private String columnDisplayName;
	private List<ColumnDisplayNameValuePairDTO> attributeList;
	/**
	 * Defaults to false, but the setter accepts null, so the getter can return null.
	 */
	private Boolean includesCurrency = false;
	private String primarySymbol;
	private String assetType;
	private LocalDate date;
	private T value;

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName( String columnDisplayName ) {
		this.columnDisplayName = columnDisplayName;
	}

	public String getPrimarySymbol() {
		return primarySymbol;
	}

	public void setPrimarySymbol( String primarySymbol ) {
		this.primarySymbol = primarySymbol;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate( LocalDate date ) {
		this.date = date;
	}

	public T getValue() {
		return value;
	}

	public void setValue( T value ) {
		this.value = value;
	}

	public Boolean getIncludesCurrency() {
		return includesCurrency;
	}
	
	public void setAttributeList( List<ColumnDisplayNameValuePairDTO> attributeList ) {
		this.attributeList = attributeList;
	}

	public List<ColumnDisplayNameValuePairDTO> getAttributeList() {
		return attributeList;
	}

	public void setIncludesCurrency( Boolean includesCurrency ) {
		this.includesCurrency = includesCurrency;
	}

	/**
	 * Copies this column into a DataAssetColumnDTO with no currency value.
	 */
	public DataAssetColumnDTO<T> toDto() {
		// The copy's includesCurrency stays at its default of false, whatever this object holds,
		// and its currency description is left null.
		DataAssetColumnDTO<T> dto = new DataAssetColumnDTO<T>();
		dto.setColumnDisplayName(columnDisplayName);
		dto.setCurrencyValue(null);
		dto.setDate(date);
		dto.setPrimarySymbol(primarySymbol);
		dto.setAssetType(assetType);
		dto.setValue(value);
		// The list reference is passed on as is, so the copy and this object share one attribute
		// list.
		dto.setAttributeList(attributeList);
		return dto;
	}
	
	public String getAssetType() {
		return assetType;
	}
	
	public void setAssetType( String assetType ) {
		this.assetType = assetType;
	}

}
