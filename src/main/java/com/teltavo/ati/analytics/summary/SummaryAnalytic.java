package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.analytics.Analytic;

/**
 * An {@link Analytic} whose caching helper is <code>Void</code>.
 * 
 * @param <V> Type of value produced by the result of evaluating this {@link Analytic}.
 */
public interface SummaryAnalytic<V> extends Analytic<V,Void>
{
}
