package com.teltavo.ati.table;

import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.Analytic;

/**
 * An {@link EvaluationException} implementation used when a price quote is missing.
 */
public class MissingPriceEvaluationException extends EvaluationException
{
	private static final long serialVersionUID = 1L;
	
	private final AssetPriceNotFoundException ex;

	/**
	 * Creates a new instance wrapping an existing {@link AssetPriceNotFoundException}.
	 * @param e the caught exception
	 * @param context the {@link AnalyticsContext} in which this exception occurred
	 * @param catalogInstance the {@link Analytic}
	 */
	public MissingPriceEvaluationException(AssetPriceNotFoundException e, AnalyticsContext context, Analytic<?, ?> catalogInstance)
	{
		// The caught exception is kept both as the cause and in a typed field, so callers get it
		// without casting getCause(). Its price attribute must be non-null.
		super(e,"No value found for assets '" + e.getMissingAssetSymbols() + "' in price attribute '" + e.getPrices().getName() + "'",context,catalogInstance);
		this.ex = e;
		
	}
	
	/**
	 * @return the wrapped exception
	 * @see Exception#getCause()
	 */
	public AssetPriceNotFoundException getAssetPriceNotFoundException()
	{
		return this.ex;
	}
}
