package com.teltavo.ati.analytics.asset;

import com.teltavo.model.currency.CurrencyValue;

/**
 * Base interface for analytics that return a currency value for each asset.
 */
public interface AssetCurrencyValueAnalytic extends AssetAnalytic<CurrencyValue> {

}
