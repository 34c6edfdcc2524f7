package com.teltavo.ati.analytics.asset;

/**
 * Base interface for analytics that return a double value for each asset.
 */
public interface AssetDoubleAnalytic extends AssetAnalytic<Double> {

}
