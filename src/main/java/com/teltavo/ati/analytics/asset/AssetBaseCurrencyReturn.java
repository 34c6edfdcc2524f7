/*
 * Registers a parameterless asset-to-double analytic whose direct evaluation always fails with an
 * EvaluationException, so its values can only come from a precomputed RA or PA task. The catalog
 * item is built once by createCatalogItem when the class initializes.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytic returning asset returns in base currency.
 */
public final class AssetBaseCurrencyReturn extends AbstractAssetDoubleAnalytic {

    /**
     * The catalog item describing this analytic.
     */
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();

    /**
     * Constructs a new {@code AssetBaseCurrencyReturn} instance.
     */
    public AssetBaseCurrencyReturn() {
        super(Lists.<AssetDoubleAnalytic> newArrayList());

    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset, Double> evaluate(final EvaluationContext context, final Set<Asset> restrictedSet) {
        // Thrown on every call whatever the restricted set, so callers evaluating this analytic
        // directly must expect the exception.
        throw new EvaluationException("Only available via precomputed RA or PA task", context.getBaseContext(), this);
    }

    private static CatalogItem createCatalogItem() {

        final List<ParameterDefinition> parameters = Lists.newArrayList();

        CatalogItem cItem = null;
        try {
            // The empty parameter list matches the no-argument constructor looked up here; if that
            // lookup fails the item stays null.
            final Constructor<AssetBaseCurrencyReturn> ctor = AssetBaseCurrencyReturn.class.getConstructor();
            cItem = new CatalogItem("base-currency-return", "Analytic returning asset returns in base currency", ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }

}
