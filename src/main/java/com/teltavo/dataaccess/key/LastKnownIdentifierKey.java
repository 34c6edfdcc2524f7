/*
 * Mutable holder of asset id, date and primary symbol with no equals or hashCode override, so as a
 * map key it matches only the very same instance.
 */
package com.teltavo.dataaccess.key;

import org.joda.time.LocalDate;

public class LastKnownIdentifierKey
{
	private Integer assetId;
	
	private LocalDate date;
	
	private String primarySymbol;

	public String getPrimarySymbol()
	{
		return primarySymbol;
	}

	public void setPrimarySymbol(String primarySymbol)
	{
		this.primarySymbol = primarySymbol;
	}

	public Integer getAssetId()
	{
		return assetId;
	}

	public LocalDate getDate()
	{
		return date;
	}

	public void setAssetId(Integer assetId)
	{
		this.assetId = assetId;
	}

	public void setDate(LocalDate date)
	{
		this.date = date;
	}
	
	
}
