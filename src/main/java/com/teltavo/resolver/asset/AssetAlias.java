package com.teltavo.resolver.asset;

import org.joda.time.LocalDate;

/**
 * Alias value object.
 */
public class AssetAlias  {
	/**
	 * Primary symbol for this asset.
	 */	
	private String primarySymbol;
	
	/**
	 * An alias for the asset.
	 */	
	private String alias;
	
	/**
	 *The earliest date on which this alias is valid.
	 */	
	private LocalDate firstDate;
	
	/**
	 * The last date on which this alias is valid.
	 */	
	private LocalDate lastDate;

	/**
	 * The no-arg constructor leaves every field null. A null firstDate or lastDate leaves that end
	 * of the validity range open when the resolver checks aliases.
	 */
	public AssetAlias() {}

	/**
	 * Both dates are inclusive bounds. The resolver upper-cases the alias text when loading it, so
	 * alias lookups ignore case.
	 */
	public AssetAlias(final String primarySymbol, final String alias, final LocalDate firstDate, final LocalDate lastDate) {
		this.primarySymbol      = primarySymbol;
		this.alias              = alias;
		this.firstDate          = firstDate;
		this.lastDate           = lastDate;
	}
	
	/**
	 * @return the primarySymbol
	 */
	public String getPrimarySymbol() {
		return primarySymbol;
	}

	/**
	 * @param primarySymbol the primarySymbol to set
	 */
	public void setPrimarySymbol(String primarySymbol) {
		this.primarySymbol = primarySymbol;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @return the firstDate
	 */
	public LocalDate getFirstDate() {
		return firstDate;
	}

	/**
	 * @param firstDate the firstDate to set
	 */
	public void setFirstDate(LocalDate firstDate) {
		this.firstDate = firstDate;
	}

	/**
	 * @return the lastDate
	 */
	public LocalDate getLastDate() {
		return lastDate;
	}

	/**
	 * @param lastDate the lastDate to set
	 */
	public void setLastDate(LocalDate lastDate) {
		this.lastDate = lastDate;
	}
}
