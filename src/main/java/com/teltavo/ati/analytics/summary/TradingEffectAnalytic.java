/*
 * Declares a trading-effect figure for a named portfolio that is only available from a precomputed
 * task. Direct evaluation always throws. The class exists to supply a catalog entry whose single
 * string parameter, "folioName", maps to the String constructor.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

public final class TradingEffectAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
	public static final CatalogItem CATALOG_ITEM = createCatalogItem();

	public TradingEffectAnalytic(String folioName)
	{
		// The explicit Object element type makes the argument list a List<Object>. The portfolio
		// name is not kept in a field; it lives only in the superclass arguments.
		super(Lists.<Object>newArrayList(folioName));
	}

	@Override
	public CatalogItem getCatalogItem()
	{
		return CATALOG_ITEM;
	}
	
	@Override
	public Double evaluate(EvaluationContext context, Void helper)
	{
		throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
	}
	
	/**
	 * If the String constructor cannot be found, the stack trace is printed and null is returned
	 * as the catalog item.
	 */
	private static CatalogItem createCatalogItem()
	{
		List<ParameterDefinition> parameters = Lists.newArrayList();
		parameters.add(
			new ParameterDefinition(ParameterType.STRING, "folioName",
			"the name of the portfolio for the trading effect"));
		
		CatalogItem cItem = null;
		try
		{
			Constructor<TradingEffectAnalytic> ctor = 
				TradingEffectAnalytic.class.getConstructor(String.class);
			cItem = new CatalogItem("trading-effect",
				"Analytic returning the trading effect of a portfolio",
				ctor, ParameterType.DOUBLE, parameters);
		}
		catch (NoSuchMethodException ex)
		{
			ex.printStackTrace();
		}
		return cItem;
	}
}
