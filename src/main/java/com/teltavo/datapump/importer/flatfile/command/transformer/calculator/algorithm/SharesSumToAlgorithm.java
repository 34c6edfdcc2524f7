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
 * Every asset value is scaled by the ratio of scaleValue / totalSum (or weight) for every asset.
 * Algorithm is needed when there are few assets and each has different ratio,
 * but all calculated values have to sum to given amount.
 * All values are calculated by using prices for assets to convert shares into real values.
 * <p/>
 * Total Sum = Sum[ Asset [j] * Asset Price ]
 * Adjusted Asset = (Scale Value / Total Sum) * Asset [j] * Asset Price
 */
public class SharesSumToAlgorithm extends AbstractSumToAlgorithm {

    private final CurrencyAttribute exchangeRates;
    private final Attribute<CurrencyValue> price;
    private final Currency currency;

    public SharesSumToAlgorithm(Double scaleValue, Attribute<CurrencyValue> price, Currency currency, CurrencyAttribute exchangeRates) {
        super(scaleValue);
        this.exchangeRates = exchangeRates;
        this.price = price;
        this.currency = currency;
    }


    @Override
    protected Double doCalculateInternal(Map.Entry<Asset, Double> singleAssetValueEntry, Double totalSum) {
        // There is no null check here because calculateTotalSumInternal runs first in calculate
        // and has already rejected any asset without a price. This conversion must match the one
        // used for the total, or the results will not sum to scaleValue.
        Double assetPrice = Converter.convert(price.get(singleAssetValueEntry.getKey()), currency, exchangeRates).getValue();
        return (scaleValue / totalSum) * singleAssetValueEntry.getValue() * assetPrice;
    }

    @Override
    protected Double calculateTotalSumInternal(Map<Asset, Double> assetValues) {
        Double totalSum = 0.0;
        for (Map.Entry<Asset, Double> entry : assetValues.entrySet()) {
            CurrencyValue currencyValue = price.get(entry.getKey());

            if (currencyValue == null) {
                throw new InvalidValueException("Asset price is not present");
            }

            Double assetPrice = Converter.convert(currencyValue, currency, exchangeRates).getValue();
            Double assetValue = entry.getValue();
            // 10 shares at 5 and 5 shares at 10 give total 100. With scale 1000 each asset gets
            // 500, a value rather than a share count.
            totalSum += assetPrice * assetValue;
        }
        return totalSum;
    }
}
