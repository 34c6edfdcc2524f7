/*
 * Unchecked exception raised when evaluating an analytic fails; it keeps the analytic and the
 * analytics context involved, and optionally a cause.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.Analytic;

public class EvaluationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	
	private final Analytic<?, ?> catInstance;
	/**
	 * Not final and not set by either constructor: tables fill it in with setColumn when a
	 * column's evaluation fails, so it stays null for a failure that is not tied to a column.
	 */
	private Column<?> column;
	private final AnalyticsContext context;
	
	
	public EvaluationException(Exception e,String message,AnalyticsContext context,Analytic<?, ?> catalogInstance)
	{
		super(message,e);
		catInstance=catalogInstance;
		this.context=context;
	}

	
	public EvaluationException(String message,AnalyticsContext context,Analytic<?, ?> catalogInstance)
	{
		super(message);
		catInstance=catalogInstance;
		this.context=context;
	}
	

	public Analytic<?, ?> getCatalogInstance()
	{
		return catInstance;
	}
	
	
	public Column<?> getColumn()
	{
		return column;
	}
	
	public void setColumn(Column<?> column)
	{
		this.column = column;
	}


	public AnalyticsContext getContext()
	{
		return context;
	}
}
