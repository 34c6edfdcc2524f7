/*
 * Sums the short values in a per-asset value map. evaluate asks the context for the wrapped asset
 * analytic's map and returns the result of Analytics.computeShortValue on it directly as the
 * Double result. The catalog entry is built in a static block so the reflective constructor lookup
 * can be caught, which leaves CATALOG_ITEM null if the lookup fails.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

public final class ShortAssetValueAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
    /**
     * Final static field assigned exactly once, at the end of the static block, whether or not the
     * lookup succeeded.
     */
    public static final CatalogItem CATALOG_ITEM; // assigned in static block to allow exception handling.

    // parameters
    private final AssetDoubleAnalytic values;
    
    static {
        
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "values", 
            "the double values for which this analytic will sum up the short values contained within them"));
        
        CatalogItem cItem = null;

        try {
            // Requires the public constructor that takes exactly an AssetDoubleAnalytic; any other
            // signature leaves the catalog item null.
            Constructor<ShortAssetValueAnalytic> ctor =
                ShortAssetValueAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            cItem = new CatalogItem("short-value",
                "Analytic returning the sum of the short values found in the user-specified AssetDoubleAnalytis instance",
                ctor, ParameterType.DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            // Should never get here, but print the exception for debugging
            ex.printStackTrace();
        }

        CATALOG_ITEM = cItem;
        
    }
    
    
    public ShortAssetValueAnalytic(AssetDoubleAnalytic values) {
        // The wrapped analytic is the only dependency passed to the base class.
        super(Lists.<AssetDoubleAnalytic> newArrayList(values));
        this.values = values;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Double evaluate(EvaluationContext context, Void helper) {
        // The map is evaluated with a null helper and passed unchanged to the summing helper,
        // whose result is returned as is.
        return Analytics.computeShortValue(context.evaluate(values, null));
    }
    
}
