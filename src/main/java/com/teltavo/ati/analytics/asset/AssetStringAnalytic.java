package com.teltavo.ati.analytics.asset;

/**
 * Asset analytic result type for {@link Asset} to {@link String} mappings.
 * 
 */
public interface AssetStringAnalytic extends AssetAnalytic<String>
{
}
