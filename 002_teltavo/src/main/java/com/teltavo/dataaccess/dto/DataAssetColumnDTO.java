package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataAssetColumnKey;

/**
 * A class to provide fundamental information about a data asset, including the
 * asset's date, primary symbol, typed value, currency value, and currency
 * attributes.
 */
public class DataAssetColumnDTO<T> extends DataAssetColumnWithoutCurrencyDTO<T> {
	private static final long serialVersionUID = 1L;
	private String currencyValue;
	private String currencyDescription;

	/**
	 * @return the currencyValue
	 */
	public String getCurrencyValue() {
		return currencyValue;
	}

	/**
	 * @param currencyValue
	 *            the value to be set
	 */
	public void setCurrencyValue(String currencyValue) {
		this.currencyValue = currencyValue;
	}

	public String getCurrencyDescription() {
		return currencyDescription;
	}

	public void setCurrencyDescription(String currencyDescription) {
		this.currencyDescription = currencyDescription;
	}

	/**
	 * Transform this instance of DataAssetColumnDTO into an instance of
	 * DataAssetColumnKey.
	 * 
	 * @return an instance of DataAssetColumnKey
	 */
	public DataAssetColumnKey toKey() {
		// The key is built only from the inherited display name, symbol and date. The value, asset
		// type, attributes and both currency fields do not enter it.
		return new DataAssetColumnKey(this.getColumnDisplayName(), this.getPrimarySymbol(), this.getDate());
	}

}
