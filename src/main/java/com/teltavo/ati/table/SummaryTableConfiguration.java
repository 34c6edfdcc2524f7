/*
 * Holds the list of summary columns for a summary table, stored as passed without a copy.
 */
package com.teltavo.ati.table;

import java.util.List;

public class SummaryTableConfiguration
{
	private final List<SummaryAnalyticColumn> columns;

	
	public SummaryTableConfiguration(List<SummaryAnalyticColumn> cols)
	{
		this.columns = cols;
	}
	

	public List<SummaryAnalyticColumn> getColumns()
	{
		return columns;
	}
	
}
