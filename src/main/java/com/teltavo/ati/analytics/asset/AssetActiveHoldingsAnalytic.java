/*
 * Computes per-asset active holdings by evaluating two asset-to-double analytics through the
 * evaluation context and subtracting the second result map from the first. A static initializer
 * builds the catalog item once, binding the two-argument constructor reflectively, so
 * catalog-driven construction relies on that public signature staying unchanged. evaluate runs
 * both inputs with the same restricted set, trims both maps to that set when one is given, then
 * hands the pair to Analytics for the subtraction.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytic returning the active holdings of two portfolios as the difference between their asset holdings.
 */
public final class AssetActiveHoldingsAnalytic extends AbstractAssetDoubleAnalytic {

    /**
     * The catalog item describing this analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    /**
     * The first holdings portfolio analytic.
     */
    private final AssetDoubleAnalytic firstHoldings;

    /**
     * The second holdings portfolio/benchmark analytic.
     */
    private final AssetDoubleAnalytic secondHoldings;

    static {

        final List<ParameterDefinition> parameters = Lists.newArrayList();

        final ParameterType type = ParameterType.ASSET_DOUBLE;
        parameters.add(ParameterDefinition.createParameter(type, "portfolio1", "The first portfolio for active holdings computation"));
        parameters.add(ParameterDefinition.createParameter(type, "portfolio2", "The second portfolio or benchmark for active holdings computation"));

        CatalogItem cItem = null;
        try {
            // If getConstructor cannot find the public (AssetDoubleAnalytic, AssetDoubleAnalytic)
            // constructor, the exception is only printed and CATALOG_ITEM stays null.
            final Constructor<AssetActiveHoldingsAnalytic> ctor = AssetActiveHoldingsAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
            cItem = new CatalogItem("asset-activeholdings", "Analytic returning the active holdings of two portfolios as the difference between their asset holdings", ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    /**
     * Constructor of a new {@code AssetActiveHoldingsAnalytic} instance.
     * @param firstHoldings
     *            The first holdings portfolio analytic.
     * @param secondHoldings
     *            The second holdings portfolio/benchmark analytic.
     */
    public AssetActiveHoldingsAnalytic(final AssetDoubleAnalytic firstHoldings, final AssetDoubleAnalytic secondHoldings) {
        // The inputs go to the superclass in the same order as the catalog parameters, portfolio1
        // first, then portfolio2.
        super(Lists.newArrayList(firstHoldings, secondHoldings));

        this.firstHoldings = firstHoldings;
        this.secondHoldings = secondHoldings;
    }

    @Override
    public Map<Asset, Double> evaluate(final EvaluationContext context, final Set<Asset> restrictedSet) {

        final Map<Asset, Double> holdings1 = context.evaluate(firstHoldings, restrictedSet);
        final Map<Asset, Double> holdings2 = context.evaluate(secondHoldings, restrictedSet);

        // A null restricted set means both maps are used whole; otherwise retainAll on the key
        // sets trims in place, removing entries from the maps the context returned.
        if (restrictedSet != null) {
            // Keep only the restricted assets
            holdings1.keySet().retainAll(restrictedSet);
            holdings2.keySet().retainAll(restrictedSet);
        }

        return Analytics.computeSubtraction(holdings1, holdings2);
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
}
