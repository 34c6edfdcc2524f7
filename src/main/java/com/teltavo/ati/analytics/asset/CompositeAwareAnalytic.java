package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.holdings.SpecificHoldings;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CompositeAsset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps an analytic so that it can also be applied to composite assets. The underlying analytic
 * is evaluated first; any requested composite asset missing from its result is broken down into
 * its constituents, and its value is set to the weighted total of the underlying analytic over
 * those constituents.
 * 
 * The underlying analytic therefore need not be aware of composite assets.
 */

public class CompositeAwareAnalytic extends AbstractAssetDoubleAnalytic {

    public static final CatalogItem CATALOG_ITEM;
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The analytic that is to be applied to the asset";
        parameters.add(new ParameterDefinition(ParameterType.ASSET_DOUBLE, "asset-analytic", msg));
        CatalogItem cItem = null;
        try {
            Constructor<CompositeAwareAnalytic> ctor = CompositeAwareAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            String desc = "Analytic that applies the underlying analytic to both simple and composite assets.";
            cItem = new CatalogItem("composite-asset-aware", desc, ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
    
    private final AssetDoubleAnalytic analytic;
    
    public CompositeAwareAnalytic(AssetDoubleAnalytic analytic) {
        super(Lists.newArrayList(analytic));
        this.analytic = analytic;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> assets) {
        // Composite results are added to this map in place with put further down.
        Map<Asset, Double> results = context.evaluate(this.analytic, assets);
        
        // With a null asset set no composite is filled in, so the result is exactly that of the
        // underlying analytic.
        if (assets != null) {
            for (Asset asset : assets) {
                // A composite that the underlying analytic already valued keeps that value; only
                // the missing ones are computed.
                if (!results.containsKey(asset) && (asset instanceof CompositeAsset)) { 
                    Map<String,Double> specificHolding = new HashMap<String,Double>();
                    // A holding of exactly one unit makes the resolved weights per unit of the
                    // composite, so the weighted total is the composite's own value.
                    specificHolding.put(asset.getSymbol(), 1.0);
                    AssetDoubleAnalytic resolvedPortfolioWts = new CompositeAssetConstituentsResolver(new SpecificHoldings(specificHolding));
                    WeightedTotalValueAnalytic total = new WeightedTotalValueAnalytic(resolvedPortfolioWts, analytic);
                    // Each missing composite costs one full resolve-and-total evaluation, run
                    // without any asset restriction.
                    Double lookupResult = context.evaluate(total, null);
                    results.put(asset, lookupResult);
                }
            }
        }
        return results;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
}
