package com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm;

import com.teltavo.datapump.importer.flatfile.exception.InvalidValueException;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Map;

/**
 * Gets asset shares from CSV file and price from given attribute.
 * Price is needed for calculating asset value for shares because only shares are present,
 * not the exact amount of money.
 * <p/>
 * Shares * Price * Scale Value = Total Value
 */
public class SharesScaleByAlgorithm extends AbstractScaleByAlgorithm {

    private final CurrencyAttribute exchangeRates;
    private final Attribute<CurrencyValue> price;
    private final Currency currency;

    public SharesScaleByAlgorithm(Double scaleValue, Attribute<CurrencyValue> price, Currency currency, CurrencyAttribute exchangeRates) {
        super(scaleValue);
        this.exchangeRates = exchangeRates;
        this.price = price;
        this.currency = currency;
    }

    @Override
    protected Double doCalculateInternal(Map.Entry<Asset, Double> singleAssetValueEntry) {
        Asset asset = singleAssetValueEntry.getKey();
        Double originalValue = singleAssetValueEntry.getValue();

        CurrencyValue currencyValue = price.get(asset);
        // A missing price aborts the whole calculation with InvalidValueException rather than
        // skipping the asset.
        if (currencyValue == null) {
            throw new InvalidValueException("Asset price is not present");
        }

        // The price is converted into the factory's currency first, so all results share one
        // currency. 10 shares at converted price 5 with scale 2 give 100.
        Double assetPriceInAssetCurrencyValue = Converter.convert(currencyValue, currency, exchangeRates).getValue();
        return scaleValue * originalValue * assetPriceInAssetCurrencyValue;

    }

}
