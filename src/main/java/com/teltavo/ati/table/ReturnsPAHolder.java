/*
 * Holds the classification and multi-currency flag for returns-based attribution. It cannot
 * produce an attribution scheme itself, so getAttributionScheme always throws, and reset does
 * nothing.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.model.classification.ClassificationScheme;

public class ReturnsPAHolder
{

	private final ClassificationAnalytic clsA;
	private final boolean withMultiCurrency; 

	public ReturnsPAHolder(ClassificationAnalytic clsA, boolean withMultiCurrency)	
	{
		this.clsA = clsA;
		this.withMultiCurrency = withMultiCurrency;
	}
	

	public ClassificationScheme getAttributionScheme(EvaluationContext eval)
	{
		// The classification analytic is reported as the failing analytic, along with the
		// evaluation's base context.
		throw new EvaluationException("Only available via precomputed Returns PA task",eval.getBaseContext(),clsA);
	}
	

	public void reset()
	{
	
	}


	@Override
	public String toString()
	{
		return String.format("perfatt(%s, %s)",
				clsA,
				withMultiCurrency);
	}
}
