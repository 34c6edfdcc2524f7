/*
 * A table column whose single value comes from a summary analytic.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.analytics.summary.SummaryAnalytic;

public class SummaryAnalyticColumn extends AbstractColumn<SummaryAnalytic<?>>
{

	public SummaryAnalyticColumn(String name,SummaryAnalytic<?> analytic)
	{
		super(name,analytic);
	}
}
