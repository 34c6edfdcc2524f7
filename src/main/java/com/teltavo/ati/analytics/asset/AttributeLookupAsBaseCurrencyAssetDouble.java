/*
 * Looks up a named attribute and returns it as a per-asset double map in the evaluation context's
 * base currency. It registers itself in the analytics catalog as "attribute", with one string
 * parameter. evaluate picks the source: the name "Cash" in any case gives a one-entry benchmark;
 * any other name uses the context's attribute of that name, falling back to a portfolio's
 * holdings. getBaseCurrencyAssetDouble then converts the values according to the attribute's unit
 * type, using the context's prices, exchange rates and base currency. It rewraps price and
 * exchange-rate failures as evaluation exceptions tied to this analytic.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.analytics.CurrencyConversionException;
import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.ati.table.InvalidAttributeUnitException;
import com.teltavo.ati.table.MissingExchangeRateEvaluationException;
import com.teltavo.ati.table.MissingPriceEvaluationException;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.CurrencyValue;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AttributeLookupAsBaseCurrencyAssetDouble extends AbstractAssetDoubleAnalytic {

     public static final CatalogItem CATALOG_ITEM;
    
     static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.STRING, "attName", "The name of the attribute to be returned as base currency double analytic"));

        CatalogItem cItem = null;
        try {
            // Catalog instances are built through the String constructor; if it cannot be found,
            // the stack trace is printed and CATALOG_ITEM stays null.
            Constructor<AttributeLookupAsBaseCurrencyAssetDouble> ctor = AttributeLookupAsBaseCurrencyAssetDouble.class.getConstructor(String.class);
            cItem = new CatalogItem("attribute", "Analytic returning the named attribute from the context converted to base currency values as double", ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    private final String attName;

   
    public AttributeLookupAsBaseCurrencyAssetDouble(String attName) {
        super(Lists.newArrayList(attName));
        this.attName = attName;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedSet) {
        AnalyticsContext ac = context.getBaseContext();
        // The name match ignores case, and this branch ignores restrictedSet: the result is one
        // entry, the base currency's cash asset with value 1.0, dated at the prices' date.
        if (attName.equalsIgnoreCase("Cash")) {
            Attribute<Double> cashbm = Attribute.getDoubleInstance(attName, "cash benchmark with base currency", ac.getPrices().getDate(), UnitType.NUMBER);
            cashbm.put(AssetFactory.getCashAsset(Converter.getCurrencyAssetID(ac.getBaseCurrency())), 1.0d);
            return cashbm;
        } else {
            Attribute<?> att = context.getBaseContext().getAttribute(attName, restrictedSet);
            // The portfolio is consulted only when no attribute has this name, and it must have
            // non-null holdings or EntityNotFoundException is thrown.
            if (att == null) {
                 AbstractPortfolio af = context.getBaseContext().getPortfolio(attName);

                 if (af != null && af.getHoldings() != null) {
                     att = af.getHoldings();
                 } else {
                     throw new EntityNotFoundException(attName, ac, this);
                 }
            }

            return getBaseCurrencyAssetDouble(att, ac);
        }
    }

    private Map<Asset, Double> getBaseCurrencyAssetDouble(Attribute<?> att, AnalyticsContext ac) {
        UnitType unit = att.getUnitType();
        // Text values have no numeric form, so they are rejected before any conversion.
        if (unit == UnitType.TEXT) {
            throw new InvalidAttributeUnitException(att, unit, ac, this);
        } 

        try {
            Map<Asset, Double> ret;
            // Price values are converted to base-currency doubles with the context's exchange
            // rates.
            if (unit == UnitType.PRICE) {
                Attribute<CurrencyValue> currValAtt = Attribute.cast(att, CurrencyValue.class);
                ret = Converter.convertToDouble(currValAtt, ac.getBaseCurrency(), ac.getExchangeRates());
            } else if (unit == UnitType.CURRENCY || unit == UnitType.SHARES) {
                // Currency and share amounts are valued through the context's prices and exchange
                // rates, with the skip-missing-price flag set to true.
                boolean isSkipeMissingPriceAsset = true;
                Attribute<Double> currencyVals = Analytics.computeBaseCurrencyAttribute(att, ac.getPrices(), ac.getExchangeRates(), ac.getBaseCurrency(), isSkipeMissingPriceAsset);        
                ret = Attribute.cast(currencyVals, Double.class);

            } else {
                // Any other unit is returned as cast, with no currency conversion.
                ret = Attribute.cast(att, Double.class);
            }
            return ret;
        } catch (AssetPriceNotFoundException e) {
            throw new MissingPriceEvaluationException(e, ac, this);
        } catch (CurrencyConversionException e) {
            throw new MissingExchangeRateEvaluationException(e, ac, this);
        }
    }

}
