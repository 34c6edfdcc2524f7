package com.teltavo.model.asset;

/**
 * A cash position in one currency. Cash symbols look like CSH_USD__ (see
 * {@link com.teltavo.model.currency.Converter#getCurrencyAssetID}).
 */
public class CashAsset extends Asset
{
	private static final long serialVersionUID = 1L;

	public CashAsset(String symbol)
	{
		super(symbol);
	}
}
