/*
 * Holds one dated value of type T for a data column and the country code in isoCountryCode2. It
 * builds a DataCountryColumnKey from the code, the date and the column name.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataCountryColumnKey;

import org.joda.time.LocalDate;

public class DataCountryColumnDTO<T> extends BaseDTO
{
	private String isoCountryCode2;
	private String columnDisplayName;
	private LocalDate date;
	private T countryValue;

	public String getIsoCountryCode2() {
		return isoCountryCode2;
	}

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public LocalDate getDate() {
		return date;
	}

	public T getCountryValue() {
		return countryValue;
	}

	public void setIsoCountryCode2( String isoCountryCode2 ) {
		this.isoCountryCode2 = isoCountryCode2;
	}

	public void setColumnDisplayName( String columnDisplayName ) {
		this.columnDisplayName = columnDisplayName;
	}

	public void setDate( LocalDate date ) {
		this.date = date;
	}

	/**
	 * Stores into countryValue. There is no getValue; the value is read back through
	 * getCountryValue.
	 */
	public void setValue( T value ) {
		this.countryValue = value;
	}

	/**
	 * Gives the canonical key for this class
	 */
	public DataCountryColumnKey toKey(){
		// The argument order differs from the field order: country code, then date, then column
		// display name. The value is not part of the key.
		return new DataCountryColumnKey( this.getIsoCountryCode2(), this.getDate(),this.getColumnDisplayName() );
	}

}
