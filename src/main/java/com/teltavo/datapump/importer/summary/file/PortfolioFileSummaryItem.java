/*
 * Adds a portfolio's net market, long and short values to the loaded and rejected counts of a
 * flat-file summary item. It appends the three values to the item's text form and folds them into
 * its hash and equality test. equals and hashCode both read the values through the same bit
 * patterns, so the two stay consistent.
 */
package com.teltavo.datapump.importer.summary.file;

/**
 * Extends FlatFileFileSummaryItem to encapsulate more specific summary details
 * for portfolios. Adds storage for the net market value, short value and long
 * values for a portfolio.
 */
public class PortfolioFileSummaryItem extends FlatFileFileSummaryItem
{
	private double netMarketValue;
	private double longValue;
	private double shortValue;
	
  	public double getNetMarketValue() {
		return netMarketValue;
	}
	public void setNetMarketValue(double netMarketValue) {
		this.netMarketValue = netMarketValue;
	}
	
	public double getLongValue() {
		return longValue;
	}
	
	public void setLongValue(double longValue) {
		this.longValue = longValue;
	}
		
	public double getShortValue() {
		return shortValue;
	}
	
	public void setShortValue(double shortValue) {
		this.shortValue = shortValue;
	}
	
	@Override
	public String toString()
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(netMarketValue+",");
		stringBuilder.append(longValue+",");
		stringBuilder.append(shortValue);
		
		// Adds net, long and short after the superclass text, each separated by a comma, e.g.
		// ",100.5,150.0,-49.5".
		return super.toString() + "," + stringBuilder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(longValue);
		// Each double is folded to an int by XORing the upper and lower halves of its 64 bits. For
		// example, 1.0 has bits 0x3FF0000000000000, which gives 0x3FF00000.
		result = prime * result + (int)(temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(netMarketValue);
		result = prime * result + (int)(temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(shortValue);
		result = prime * result + (int)(temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// super.equals has already returned false for null, so obj.getClass cannot throw. Using
		// getClass rather than instanceof means an instance of a subclass never equals this one.
		if (getClass() != obj.getClass())
			return false;
		PortfolioFileSummaryItem other = (PortfolioFileSummaryItem) obj;
		// Comparing bit patterns rather than using == makes NaN equal to NaN and makes 0.0 differ
		// from -0.0, matching the bits that hashCode uses.
		if (Double.doubleToLongBits(longValue) != Double.doubleToLongBits(other.longValue))
			return false;
		if (Double.doubleToLongBits(netMarketValue) != Double.doubleToLongBits(other.netMarketValue))
			return false;
		if (Double.doubleToLongBits(shortValue) != Double.doubleToLongBits(other.shortValue))
			return false;
		return true;
	}

}
