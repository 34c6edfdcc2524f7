/*
 * Expands the holdings produced by a source analytic into constituents and registers itself in the
 * catalog as "composite-asset-resolver". evaluate runs the source over all assets, ignoring its
 * own restricted set. It wraps that result in an unnamed NUMBER attribute dated at the context
 * date and hands it to an expander built on the context's controller. The expanded map then passes
 * through removeZeroHoldings before being returned. Price and exchange-rate failures anywhere in
 * this path are rethrown as evaluation exceptions naming this analytic and the base context.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.analytics.CurrencyConversionException;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.MissingExchangeRateEvaluationException;
import com.teltavo.ati.table.MissingPriceEvaluationException;
import com.teltavo.datacontroller.util.CompositeAssetExpander;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.ICompositeAssetExpander;
import com.teltavo.model.attribute.Attribute;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * This analytic looks for composite assets in portfolios and computes their
 * constituent holdings. Holdings that are effectively zero are dropped from the result.
 */

public final class CompositeAssetConstituentsResolver extends AbstractAssetDoubleAnalytic {

    private static final Logger LOG = Logger.getLogger(CompositeAssetConstituentsResolver.class);
    
    public static final CatalogItem CATALOG_ITEM;
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The asset analytics potentially containing composite assets";
        parameters.add(new ParameterDefinition(ParameterType.ASSET_DOUBLE, "asset-analytic", msg));
        CatalogItem cItem = null;
        try {
            // Catalog instances are built from a single asset-double analytic; if this constructor
            // cannot be found, the stack trace is printed and CATALOG_ITEM stays null.
            Constructor<CompositeAssetConstituentsResolver> ctor = CompositeAssetConstituentsResolver.class.getConstructor(AssetDoubleAnalytic.class);
            String desc = "Analytic returning a user specified attribute or portfolio"
                    + " with its composite assets resolved to their constitutents";
            cItem = new CatalogItem("composite-asset-resolver", desc, ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    private final AssetDoubleAnalytic assetSource;

    public CompositeAssetConstituentsResolver(AssetDoubleAnalytic assetProvider) {
        super(Lists.newArrayList(assetProvider));
        this.assetSource = assetProvider;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedAssets) {
        LOG.debug("Resolving composite assets " + hashCode() + ", " + toString());
        Map<Asset, Double> resolvedHoldings = null;
        try {
            // A null restriction is passed, so the source is evaluated over all its assets
            // regardless of restrictedAssets.
            Map<Asset, Double> components = context.evaluate(this.assetSource, null);

            ICompositeAssetExpander expander = new CompositeAssetExpander(context.getBaseContext().getController());

            // The expander takes an Attribute rather than a plain map, so the source result is
            // rewrapped here with the context date as its date.
            Attribute<Double> att = getDoubleAttributeInstance(components, context.getBaseContext().getDate());

            resolvedHoldings = removeZeroHoldings(expander.getExpandedAttribute(att));

        } catch (AssetPriceNotFoundException e) {
            throw new MissingPriceEvaluationException(e, context.getBaseContext(), this);
        } catch (CurrencyConversionException e) {
            throw new MissingExchangeRateEvaluationException(e, context.getBaseContext(), this);
        }

        return resolvedHoldings;
    }

    private Attribute<Double> getDoubleAttributeInstance(Map<Asset, Double> components, LocalDate date) {

        UnitType unitType = UnitType.NUMBER;
        Set<Tag> tags = null;
        return Attribute.getDoubleInstance("Anonymous", null, date, unitType, components.entrySet(), tags);
    }
    
    /**
     * @return Map with all the entries with more or less than zero holdings.
     */
    private Map<Asset, Double> removeZeroHoldings(Map<Asset, Double> holdings) {
        // A TreeMap is returned, so entries come back in the natural ordering of Asset, which
        // requires the keys to be comparable.
        Map<Asset, Double> cleaned = Maps.newTreeMap();
        for (Map.Entry<Asset, Double> entry : holdings.entrySet()) {
            Asset asset = entry.getKey();
            Double value = entry.getValue();
            // Null values are dropped, as are values within 1E-8 of zero in either sign: for
            // example, -5E-9 is removed while 2E-8 and -3.0 are kept.
            if (value != null && Math.abs(value) > 1E-8) {
                cleaned.put(asset, value);
            }
        }

        return cleaned;
    }
    
}
