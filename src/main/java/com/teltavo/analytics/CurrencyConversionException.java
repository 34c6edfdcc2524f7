/*
 * Unchecked exception for a price attribute holding an asset whose currency can't be converted; it
 * keeps the currency lookup exception, the asset and the prices, and builds its message from all
 * three when constructed.
 */
package com.teltavo.analytics;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.CurrencyAttributeConstituentNotFoundException;
import com.teltavo.model.currency.CurrencyValue;

/**
 * Indicates that the analytics foundation received a price attribute containing an asset whose price can not be converted from its currency.
 * 
 */
public class CurrencyConversionException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    private final CurrencyAttributeConstituentNotFoundException exception;
    private final Asset asset;
    private final Attribute<CurrencyValue> prices;
    
    public CurrencyConversionException(CurrencyAttributeConstituentNotFoundException cnf, Asset asset, Attribute<CurrencyValue> prices) {
        // The message names the attribute, the asset symbol, the missing currency ID and the
        // attribute's date; a null argument throws NullPointerException here, before any field is
        // set.
        super(new StringBuilder("price attribute '").append(prices.getName()).append("' contains asset '").append(asset.getSymbol()).append("' which can not be converted from currency '")
                .append(cnf.getMissingCurrency().getID()).append("'").append(" on [").append(prices.getDate().toString()).append("]").toString());
        this.asset = asset;
        // The lookup exception is kept only in this field, not passed as the cause, so getCause()
        // returns null.
        this.exception = cnf;
        this.prices = prices;
    }
    
    public Asset getAsset() {
        return asset;
    }
    
    public Attribute<CurrencyValue> getPrices() {
        return prices;
    }
    
    public CurrencyAttributeConstituentNotFoundException getCurrencyAttributeConstituentNotFoundException() {
        return exception;
    }
}
