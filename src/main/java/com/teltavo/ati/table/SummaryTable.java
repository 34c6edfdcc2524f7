/*
 * A single-row table that evaluates each summary analytic column once, with no extra argument, and
 * shows the results side by side. A failing column is recorded together with its column and leaves
 * its cell null, while the other columns are still evaluated.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SummaryTable extends AbstractTable<Object, SummaryAnalyticColumn>
{
	protected final SummaryTableConfiguration config;
	private final Map<SummaryAnalyticColumn, Object> columnValues = Maps.newLinkedHashMap();
	
	
	protected SummaryTable(SummaryTableConfiguration config, AnalyticsContext context)
	{
		super(config.getColumns());
		this.config= config;
	}

	@Override
	protected void evaluateAll(EvaluationContext eval)
	{
		for(SummaryAnalyticColumn col:config.getColumns())
		{
			try
			{
				columnValues.put(col, eval.evaluate(col.getAnalytic(),null));
			}
			catch(EvaluationException e)
			{
				e.setColumn(col);
				exceptions.add(e);
			}
		}
		
	}
	
	
	
	@Override
	public boolean isTreeTable()
	{
		return false;
	}


	@Override
	public int getRowCount()
	{
		return 1;
	}

	@Override
	public Set<Object> getRowKeys()
	{
		// The one row key is null, matching the null key that getRow uses.
		return Sets.newHashSet((Object)null);
	}
	
	public Row<Object> getRow()
	{
		return getRow(null);
	}


	@Override
	public Row<Object> getRow(Object key)
	{
		List<Object> colValues = Lists.newArrayList();
		
		for(SummaryAnalyticColumn col : config.getColumns())
		{
			colValues.add(this.columnValues.get(col));
		}
		
		// The key argument is ignored; every call returns the same summary row.
		return new DefaultRow<Object>(null, "Summary values", colValues);
	}


}
