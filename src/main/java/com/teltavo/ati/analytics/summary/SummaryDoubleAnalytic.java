package com.teltavo.ati.analytics.summary;

/**
 * Just like {@link AssetDoubleAnalytic} except that subtypes of this class have a <code>Void</code> (basically no)
 * caching helper.
 */
public interface SummaryDoubleAnalytic extends SummaryAnalytic<Double>
{
}
