/*
 * Settings for a time-series asset property table: the string columns to show and the portfolio
 * and benchmark ids, all stored as passed.
 */
package com.teltavo.ati.table;

import java.util.List;

public class TSAssetPropTableConfiguration
{
	private final List<TSAssetStringColumn> columns;
	private final String portfolioId;
	private final String benchMarkId;

	public TSAssetPropTableConfiguration(List<TSAssetStringColumn> stringColumns,String portfolioId,String benchmarkId)
	{
		this.columns=stringColumns;
		this.portfolioId=portfolioId;
		this.benchMarkId=benchmarkId;
	}
	
	

	public List<TSAssetStringColumn> getColumns()
	{
		return columns;
	}
	

	public String getPortfolioId()
	{
		return portfolioId;
	}

	public String getBenchmarkId()
	{
		return benchMarkId;
	}
}
