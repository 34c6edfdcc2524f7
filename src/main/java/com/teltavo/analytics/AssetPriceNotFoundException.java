/*
 * Unchecked exception that carries the set of assets with no price and the price attribute that
 * was searched. It passes no message to RuntimeException, so getMissingAssetSymbols builds the
 * comma-joined symbol list on demand.
 */
package com.teltavo.analytics;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Set;

/**
 * Indicates that this analytics foundation can't find a price for a collection of assets.
 * 
 */
public class AssetPriceNotFoundException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    private final Set<Asset> assets;
    private final Attribute<CurrencyValue> prices;
    
    public AssetPriceNotFoundException(Set<Asset> assets, Attribute<CurrencyValue> prices) {
        this.assets = assets;
        this.prices = prices;
    }
    
    public Set<Asset> getAssets() {
        return assets;
    }
    
    public String getMissingAssetSymbols() {
        StringBuilder buf = new StringBuilder(9 * assets.size());
        for(Asset asset : assets) {
            buf.append(asset.getSymbol());
            buf.append(',');
        }
        // Cuts the trailing comma, so symbols A and B give "A,B"; Math.max turns an empty set into
        // an empty string instead of a negative end index.
        return buf.substring(0, Math.max(0, buf.length() - 1));
    }
    
    public Attribute<CurrencyValue> getPrices() {
        return prices;
    }
}
