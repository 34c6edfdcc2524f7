package com.teltavo.model.attribute;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.currency.CurrencyValue;

/**
 * Raised when an asset has no price in a price attribute.
 */
public class AssetPriceNotFoundException extends AttributeConstituentNotFoundException {

    private static final long serialVersionUID = 1L;

    public AssetPriceNotFoundException(Attribute<CurrencyValue> prices, Asset missing) {
        super(prices, missing);
    }
}
