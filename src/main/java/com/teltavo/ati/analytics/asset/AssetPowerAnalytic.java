/*
 * Evaluates a portfolio or asset attribute and raises its values to an exponent taken from a
 * summary analytic, through Analytics.raiseToPower. The exponent is a catalog double parameter
 * named exponent, and the static block registers the two-argument constructor under asset-power.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.Analytic;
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

public final class AssetPowerAnalytic extends AbstractAssetDoubleAnalytic
{
    /**
     * Set once by the static block, and null if the constructor lookup fails.
     */
    public static final CatalogItem CATALOG_ITEM;
    private final AssetDoubleAnalytic holdings;
    private final SummaryDoubleAnalytic exponent;

    static
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "Asset attribute or portfolio to raise to a user-especified exponent value";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "The exponent or power to use in order to raise the values of the user specified portfolio";
        parameters.add(ParameterDefinition.createDoubleParameter("exponent", msg));

        Constructor<AssetPowerAnalytic> ctor;
        CatalogItem cItem = null;
        try
        {
            // Looks up the public (AssetDoubleAnalytic, SummaryDoubleAnalytic) constructor, whose
            // argument order must stay in step with the parameter list above.
            ctor = AssetPowerAnalytic.class.getConstructor(new Class<?>[]
                    { AssetDoubleAnalytic.class, SummaryDoubleAnalytic.class });
            cItem = new CatalogItem("asset-power", "Analytic to raise the values of a user specified asset-double attribute or set of holdings", ctor, ParameterType.ASSET_DOUBLE,
                    parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public AssetPowerAnalytic(AssetDoubleAnalytic holdings, SummaryDoubleAnalytic exponent)
    {
        // Holdings come first and the exponent second, matching both the parameter definitions and
        // the constructor signature looked up for the catalog.
        super(Lists.newArrayList((Analytic) holdings, (Analytic) exponent));
        this.holdings = holdings;
        this.exponent = exponent;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> assets)
    {
        // The caller's asset set restricts only the holdings. The exponent is evaluated with a
        // null asset set and unboxed through doubleValue(), so one scalar is passed alongside the
        // whole holdings map.
        return Analytics.raiseToPower(context.evaluate(holdings, assets), context.evaluate(exponent, null).doubleValue());
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }
}
