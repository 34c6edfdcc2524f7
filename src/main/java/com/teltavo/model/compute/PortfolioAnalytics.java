package com.teltavo.model.compute;

import com.teltavo.model.account.ReferenceValueType;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.AssetPriceCurrencyNotFoundException;
import com.teltavo.model.attribute.AssetPriceNotFoundException;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeConstituentNotFoundException;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyAttributeConstituentNotFoundException;
import com.teltavo.model.currency.CurrencyValue;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class PortfolioAnalytics {
    private PortfolioAnalytics() {
    }

    /**
     * Computes the normalized portfolio of a ShareBasedPortfolio looking up prices and currency and performing the adequate conversions.
     * The resulting map only contains shares for which there was valid pricing information. The given error handler allows to specify what
     * to do with the shares excluded.
     * @param spf The portfolio to normalize
     * @param prices The prices to apply
     * @param baseCurrency The base currency for normalization
     * @param exchangeRates The exchange rates to perform currency conversions
     * @param eh The error handler. This handler is executed only if there was at least one asset excluded. In this case,
     * all shares that were excluded are given as a list to the reported error.
     * @return portfolio weights
     */
    public static Map<Asset, Double> normalizePortfolio(ShareBasedPortfolio spf, Attribute<CurrencyValue> prices, Currency baseCurrency,
            CurrencyAttribute exchangeRates, ErrorHandler eh) {
        return normalizePortfolio(spf, prices, baseCurrency, exchangeRates, spf.getReferenceValueType(), eh);
    }

    /**
     * Same as {@link #normalizePortfolio(ShareBasedPortfolio, Attribute, Currency, CurrencyAttribute, ErrorHandler)} but
     * with a specified reference type.
     * 
     * @see #normalizePortfolio(ShareBasedPortfolio, Attribute, Currency, CurrencyAttribute, ErrorHandler)
     */
    private static Map<Asset, Double> normalizePortfolio(ShareBasedPortfolio spf, Attribute<CurrencyValue> prices, Currency baseCurrency,
            CurrencyAttribute exchangeRates, ReferenceValueType rvt, ErrorHandler eh) {
        Map<Asset, Double> normalizedPortfolio = Maps.newHashMap();
        Attribute<Double> holdings = Attribute.cast(spf.getHoldings(), Double.class);
        List<RuntimeException> errors = Lists.newArrayList();
        // Each held asset is valued as price times the conversion factor from the price currency
        // to baseCurrency times the holding. For example, 100 shares priced at 20 with a factor of
        // 1.1 give 2200.
        for(Map.Entry<Asset, Double> entry : holdings.entrySet()) {
            Asset a = entry.getKey();
            Double v = entry.getValue();

            // Apply the reference value type for the normalization
            if(rvt != null && rvt == ReferenceValueType.NET_VALUE) {
                // Do nothing
            } else if(rvt == ReferenceValueType.LONG_VALUE) {
                // The long view drops short positions. A zero holding is kept.
                if(v < 0) {
                    continue;
                }
            } else if(rvt == ReferenceValueType.SHORT_VALUE) {
                // The short view drops long positions, so the kept values stay negative. A zero
                // holding is kept.
                if(v > 0) {
                    continue;
                }
            } else if(rvt == ReferenceValueType.ABSOLUTE_VALUE) {
                v = Math.abs(v);
            } else {
                throw new IllegalStateException("unknown reference value type: " + rvt.getName());
            }

            // A missing price or exchange rate leaves the asset out of the result. The error is
            // collected rather than thrown, so the remaining assets are still valued.
            try {
                CurrencyValue price = prices.get(a);
                if(price == null) {
                    throw new AssetPriceNotFoundException(prices, a);
                }
                try {
                    normalizedPortfolio.put(a, price.getValue() * Converter.getConversionFactor(price.getCurrency(), baseCurrency, exchangeRates) * v);
                } catch(CurrencyAttributeConstituentNotFoundException cacnfe) {
                    // Re-raised as an asset-specific error so the report names the asset whose
                    // price currency could not be converted.
                    throw new AssetPriceCurrencyNotFoundException(prices, a, cacnfe);
                }
            } catch(AssetPriceNotFoundException apnfe) {
                errors.add(apnfe);
            } catch(AssetPriceCurrencyNotFoundException apnve) {
                errors.add(apnve);
            }

        }
        // The handler is called at most once, with every excluded asset, and only when at least
        // one asset was excluded.
        if(!errors.isEmpty()) {
            eh.handleError(new PortfolioConversionError(spf, errors));
        }
        return normalizedPortfolio;
    }

    /**
     * Computes the reference value of the given portfolio, using the reference value type set in the portfolio. The resulting value
     * can be different from the image of the normalized portfolio through the pricing function whenever the portfolio is excluded
     * from the reference value calculation for some reason (like no price, but still can have a non zero reference value).
     * 
     * @param spf The portfolio to calculate the reference value of.
     * @param prices The prices to apply
     * @param baseCurrency The base currency for normalization
     * @param exchangeRates The exchange rates to perform currency conversions
     * @param eh The error handler.
     * 
     * @return the reference value of the given portfolio in units of the selected currency
     */
    public static double getReferenceValue(ShareBasedPortfolio spf, Attribute<CurrencyValue> prices, Currency baseCurrency, CurrencyAttribute exchangeRates,
            ErrorHandler eh) {
        return getReferenceValue(spf, prices, baseCurrency, exchangeRates, null, eh);
    }

    /**
     * Computes the reference value of the given portfolio. This method can use the different kinds of reference values if set in the
     * portfolio. It also handles the case where a specific reference value is set in the portfolio. The resulting value can be different from
     * the image of the normalized portfolio through the pricing function whenever the portfolio is excluded from the reference value
     * calculation for some reason (like no price, but still can have a non zero reference value).
     * 
     * @param spf The portfolio to calculate the reference value of.
     * @param prices The prices to apply
     * @param baseCurrency The base currency for normalization
     * @param exchangeRates The exchange rates to perform currency conversions
     * @param type The type of reference value to compute, or null to use the one set in the portfolio
     * @param eh The error handler.
     * 
     * @return the reference value of the given portfolio in units of the selected currency
     */
    public static double getReferenceValue(ShareBasedPortfolio spf, Attribute<CurrencyValue> prices, Currency baseCurrency, CurrencyAttribute exchangeRates,
            ReferenceValueType type, ErrorHandler eh) {
        CurrencyValue spRef = spf.getSpecificReferenceValue();
        double ref = 0;

        ReferenceValueType localType = type;
        // A null type falls back to the portfolio's own reference value type.
        if(localType == null) {
            localType = spf.getReferenceValueType();
        }

        // No specific reference value is set in the portfolio : we simply sum out the normalized portfolio
        if(spRef == null) {
            // Assets excluded for missing prices or rates add nothing to the sum. Under
            // SHORT_VALUE the sum is zero or negative.
            for(Double d : normalizePortfolio(spf, prices, baseCurrency, exchangeRates, localType, eh).values()) {
                ref += d;
            }
        }
        // A specific reference value is set : we only need to convert it into the appropriate units of currency
        else {
            // A specific reference value takes precedence, and the reference value type is not
            // used. If it cannot be converted, the error is reported and 0 is returned.
            List<RuntimeException> errors = Lists.newArrayList();
            try {
                ref = Converter.convert(spRef, baseCurrency, exchangeRates).getValue();
            } catch(CurrencyAttributeConstituentNotFoundException cacnfe) {
                errors.add(cacnfe);
                eh.handleError(new PortfolioConversionError(spf, errors));
            }
        }
        return ref;
    }

    /**
     * Multiplies each master weight by the slave value for the same asset; for example, 0.25 times
     * 4.0 gives 1.0. Assets missing from slave are left out and reported together in one
     * ComputationError. Assets present only in slave are ignored.
     */
    public static Map<Asset, Double> computeProduct(Map<Asset, Double> master, Attribute<Double> slave, ErrorHandler eh) {
        List<RuntimeException> errors = Lists.newArrayList();
        Map<Asset, Double> prod = Maps.newHashMap();
        for(Map.Entry<Asset, Double> entry : master.entrySet()) {
            Asset a = entry.getKey();
            Double v = slave.get(a);
            if(v == null) {
                errors.add(new AttributeConstituentNotFoundException(slave, a));
            } else {
                prod.put(a, v * entry.getValue());
            }
        }

        if(!errors.isEmpty()) {
            eh.handleError(new ComputationError(errors));
        }

        return prod;
    }

}
