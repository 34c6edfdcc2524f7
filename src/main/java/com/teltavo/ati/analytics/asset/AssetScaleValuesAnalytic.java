/*
 * Evaluates a portfolio or asset attribute together with a per-asset scaling analytic over the
 * same asset set, then combines them asset by asset. With inverse set, the two maps go straight to
 * Analytics.computePointwiseProduct. Otherwise, holdings that lack a scale value are removed first
 * and the rest go to Analytics.computePointwiseDivision. The two-argument constructor, which is
 * the one registered as asset-value-scaling, fixes inverse to false.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AssetScaleValuesAnalytic extends AbstractAssetDoubleAnalytic
{
    /**
     * Set by the static block, and null if the constructor lookup fails.
     */
    public static final CatalogItem CATALOG_ITEM;

    private final boolean inverse;

    private final AssetDoubleAnalytic holdings;

    private final AssetDoubleAnalytic scaleFactors;

    static
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The portfolio or asset attribute whose elements are to be scaled";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "The values by which the individual asset holdings in the user-specified asset attribute must be scaled";
        // Unlike the scalar scaling parameter, the scaling values are declared as an ASSET_DOUBLE
        // parameter, so each asset can carry its own factor.
        parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "scaling-values", msg));
        Constructor<AssetScaleValuesAnalytic> ctor;
        CatalogItem cItem = null;
        try
        {
            ctor = AssetScaleValuesAnalytic.class.getConstructor(new Class<?>[] { AssetDoubleAnalytic.class, AssetDoubleAnalytic.class });
            cItem = new CatalogItem("asset-value-scaling", "Analytic to scale a specified asset-double attribute or set of holdings", ctor, ParameterType.ASSET_DOUBLE, parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public AssetScaleValuesAnalytic(AssetDoubleAnalytic holdings, AssetDoubleAnalytic scalingFactors)
    {
        this(holdings, scalingFactors, false);
    }

    public AssetScaleValuesAnalytic(AssetDoubleAnalytic holdings, AssetDoubleAnalytic scalingFactors, boolean inv)
    {
        // Builds the base-class list from an array, holdings first and scaling factors second.
        super(Lists.newArrayList(new AssetDoubleAnalytic[]
                { holdings, scalingFactors }));
        this.holdings = holdings;
        this.scaleFactors = scalingFactors;
        this.inverse = inv;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> assets)
    {
        if (inverse)
        {
            // This branch drops no assets, so holdings without a scale entry reach the product
            // untrimmed.
            return Analytics.computePointwiseProduct(context.evaluate(holdings, assets), context.evaluate(scaleFactors, assets));
        }
        //Lop off the assets of the holdings map that doesn't have a scale value
        Map<Asset, Double> valueByAsset = context.evaluate(holdings, assets);
        Map<Asset, Double> scaleByAsset = context.evaluate(scaleFactors, assets);

        // Missing assets are collected first and removed after the loop, because removing from the
        // map while iterating entrySet would throw ConcurrentModificationException for the usual
        // JDK maps.
        List<Asset> noScalorAssetList = new ArrayList<Asset>();
        for (Map.Entry<Asset, Double> entry : valueByAsset.entrySet())
        {
            Asset asset = entry.getKey();
            Double d = scaleByAsset.get(asset);
            if (d == null)
            {
                noScalorAssetList.add(asset);
            }
        }
        // Removing through keySet() deletes the entries from valueByAsset itself. Example: values
        // {A: 10, B: 4} and scales {A: 2} leave only A: 10, which is then paired with A's scale
        // value 2 in the division.
        valueByAsset.keySet().removeAll(noScalorAssetList);

        // Scale entries for assets with no holding are still in scaleByAsset, because only the
        // holdings side was trimmed.
        return Analytics.computePointwiseDivision(valueByAsset, scaleByAsset);
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }
}
