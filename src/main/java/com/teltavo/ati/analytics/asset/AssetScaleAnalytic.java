/*
 * Evaluates a portfolio or asset attribute and rescales its values by one number drawn from a
 * summary analytic, through Analytics.scale. The two constructors share one path, because the
 * two-argument form delegates with inverse false. The static block registers that two-argument
 * form under asset-scaling, so instances built from the catalog always run with inverse false.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AssetScaleAnalytic extends AbstractAssetDoubleAnalytic
{
    /**
     * Set by the static block, and null if the constructor lookup fails.
     */
    public static final CatalogItem CATALOG_ITEM;

    /**
     * Chooses which of the two scale expressions evaluate uses, and is fixed at construction.
     */
    private final boolean inverse;

    private final AssetDoubleAnalytic holdings;

    private final SummaryDoubleAnalytic scaleFactor;

    static
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "Asset attribute or portfolio to scale";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "The value to use in order to scale the user specified portfolio";
        parameters.add(ParameterDefinition.createDoubleParameter("scale-value", msg));

        Constructor<AssetScaleAnalytic> ctor;
        CatalogItem cItem = null;
        try
        {
            // Looks up the two-argument constructor only, so the three-argument form with the
            // inverse flag cannot be reached from the catalog.
            ctor = AssetScaleAnalytic.class.getConstructor(new Class<?>[] { AssetDoubleAnalytic.class, SummaryDoubleAnalytic.class });
            cItem = new CatalogItem("asset-scaling", "Analytic to scale a specified asset-double attribute or set of holdings", ctor, ParameterType.ASSET_DOUBLE, parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public AssetScaleAnalytic(AssetDoubleAnalytic holdings, SummaryDoubleAnalytic scalingFactor)
    {
        this(holdings, scalingFactor, false);
    }

    public AssetScaleAnalytic(AssetDoubleAnalytic holdings, SummaryDoubleAnalytic scalingFactor, boolean inv)
    {
        // The two analytics are passed to the base class as Object elements, holdings first and
        // the scale factor second.
        super(Lists.newArrayList((Object) holdings, (Object) scalingFactor));
        this.holdings = holdings;
        this.scaleFactor = scalingFactor;
        this.inverse = inv;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> assets)
    {
        // The holdings are evaluated for the caller's assets while the scale factor is evaluated
        // with a null asset set, and in either branch the factor analytic is evaluated once.
        return Analytics.scale(context.evaluate(holdings, assets), inverse ? context.evaluate(scaleFactor, null) : 1 / context.evaluate(scaleFactor, null));
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }
}
