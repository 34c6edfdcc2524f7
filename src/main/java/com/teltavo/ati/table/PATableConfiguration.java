/*
 * Settings for a returns-based performance attribution table: the classification, whether
 * multi-currency is used, the columns, and optional portfolio and benchmark ids.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.analytics.classification.ClassificationAnalytic;

import java.util.List;

public class PATableConfiguration
{

	/**
	 * Stored as passed, so later changes to the caller's list are seen here.
	 */
	private final List<TSReturnsPAColumn> columns;
	private final boolean withMultiCurrency;
	private final ClassificationAnalytic clfAnalytic;
	private final String portfolioId;
	private final String benchMarkId;

	public PATableConfiguration(ClassificationAnalytic clf, boolean withMultiCurrency, List<TSReturnsPAColumn> columns, String portfolioId, String benchmarkId)
	{
		this.columns = columns;
		this.clfAnalytic = clf;
		this.withMultiCurrency = withMultiCurrency;
		this.portfolioId = portfolioId;
		this.benchMarkId = benchmarkId;
		
	}
	

	/**
	 * Leaves the portfolio and benchmark ids null.
	 */
	public PATableConfiguration(ClassificationAnalytic clf, boolean withMultiCurrency, List<TSReturnsPAColumn> columns)
	{
		this(clf, withMultiCurrency, columns, null, null);
	}
	
	
	public ClassificationAnalytic getClassification()
	{
		return clfAnalytic;
	}
	

	public boolean isWithMultiCurrency()
	{
		return withMultiCurrency;
	}

	public List<TSReturnsPAColumn> getColumns()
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
