/*
 * Wraps a failed currency conversion as an evaluation exception, naming the asset symbol and price
 * group in the message and keeping the original exception both as the cause and through its own
 * getter.
 */
package com.teltavo.ati.table;

import com.teltavo.analytics.CurrencyConversionException;
import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.Analytic;

public class MissingExchangeRateEvaluationException extends EvaluationException
{
	private static final long serialVersionUID = 1L;
	
	private final CurrencyConversionException ex;

	public MissingExchangeRateEvaluationException(CurrencyConversionException e,AnalyticsContext context,Analytic<?, ?> catalogInstance)
	{
		super(e,"Currency conversion failed for asset '" + e.getAsset().getSymbol() + "' in price group '" + e.getPrices().getName() + "'",context,catalogInstance);
		this.ex = e;
		
	}
	
	
	public CurrencyConversionException getCurrencyConversionException()
	{
		return this.ex;
	}
}
