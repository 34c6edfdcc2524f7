/*
 * Counts short entries in a per-asset value map. evaluate asks the context for the wrapped asset
 * analytic's map and passes it to Analytics.computeShortNames. It boxes the resulting count into a
 * Double so it fits the summary double result type. The catalog entry is built in a static block
 * so the reflective constructor lookup can be caught, which leaves CATALOG_ITEM null if the lookup
 * fails.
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

public final class ShortAssetCountAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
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
                "the double values this analytic will count in order to determine how many values are short"));

        CatalogItem cItem = null;

        try {
            // Requires the public constructor that takes exactly an AssetDoubleAnalytic; any other
            // signature leaves the catalog item null.
            Constructor<ShortAssetCountAnalytic> ctor = ShortAssetCountAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            cItem = new CatalogItem("short-asset-count",
                "Analytic returning the count of short values found in the user-specified AssetDoubleAnalytis instance",
                ctor, ParameterType.DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            // Should never get here, but print the exception for debugging
            ex.printStackTrace();
        }

        CATALOG_ITEM = cItem;

    }
        
    public ShortAssetCountAnalytic(AssetDoubleAnalytic values) {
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
        // The per-asset map is evaluated with a null helper and handed straight to the counting
        // helper; the count is boxed because the result type is Double.
        return new Double(Analytics.computeShortNames(context.evaluate(values, null)));
    }
}
