package com.teltavo.model.attribute;

import com.teltavo.model.AbstractModelEntityNotFoundException;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.currency.CurrencyAttributeConstituentNotFoundException;
import com.teltavo.model.currency.CurrencyValue;

/**
 * Raised when the currency of an asset's price cannot be converted, because it has no exchange
 * rate.
 */
public class AssetPriceCurrencyNotFoundException extends AbstractModelEntityNotFoundException {

    private static final long serialVersionUID = 1L;

    public AssetPriceCurrencyNotFoundException(Attribute<CurrencyValue> prices, Asset asset, CurrencyAttributeConstituentNotFoundException parent) {
        super("Currency of the price of asset '" + asset.getSymbol() + "' in attribute '" + prices.getName() + "' cannot be converted: " + parent.getMessage(), parent);
    }
}
