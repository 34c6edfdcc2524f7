package com.teltavo.model.asset;

/**
 * A plain asset such as a stock or a bond.
 */
public class SimpleAsset extends Asset
{
	private static final long serialVersionUID = 1L;

	public SimpleAsset(String symbol)
	{
		super(symbol);
	}
}
