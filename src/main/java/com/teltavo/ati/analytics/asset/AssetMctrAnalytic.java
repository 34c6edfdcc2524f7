/*
 * Produces, for a portfolio, one MCTR value for each asset of the factor risk model. evaluate
 * resolves composite holdings into constituents and evaluates them unrestricted. It then widens
 * the caller's asset set with getFrmRestrictedAssets, evaluates the risk model on it and passes
 * everything to Analytics.computeMCTR. AssetMcsrAnalytic also calls getFrmRestrictedAssets, so a
 * change to it affects both analytics.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AssetMctrAnalytic extends AbstractAssetDoubleAnalytic
{
    /**
     * Assigned in the static block below, and null if the constructor lookup fails.
     */
    public static final CatalogItem CATALOG_ITEM;

    private final FactorRiskModelAnalytic frmAnalytic;
    private final AssetDoubleAnalytic holdings;

    static
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The risk model to use when computing the asset's MCTR values";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));
        msg = "The portfolio for which MCTR values are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));

        Constructor<AssetMctrAnalytic> ctor;
        CatalogItem cItem = null;
        try
        {
            ctor = AssetMctrAnalytic.class.getConstructor(new Class<?>[] { FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class });
            cItem = new CatalogItem("asset-mctr",
                    "Analytic returning the marginal contribution to risk for each asset of a given portfolio as measured by a factor risk model", ctor,
                    ParameterType.ASSET_DOUBLE, parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public AssetMctrAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic holdings)
    {
        super(Lists.newArrayList((Analytic) factorRiskModel, (Analytic) holdings));
        this.frmAnalytic = factorRiskModel;
        this.holdings = holdings;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedAssets)
    {
        AssetDoubleAnalytic portfolioAnalytic = new CompositeAssetConstituentsResolver(holdings);

        Map<Asset, Double> holdings = context.evaluate(portfolioAnalytic, null);

        // The set includes the held assets as well as the requested ones, so the model evaluation
        // is not limited to the caller's set alone.
        Set<Asset> frmRestrictedAssets = getFrmRestrictedAssets(holdings, restrictedAssets);
        FactorRiskModel frm = context.evaluate(frmAnalytic, frmRestrictedAssets);
        // Every asset of the loaded model is passed, so the result is requested for all of them
        // rather than only for restrictedAssets.
        return Analytics.computeMCTR(frm, holdings, frm.getAllAssets());
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }

    /**
     * Returns the union of the held assets with the non-composite requested assets, or null when
     * restrictedAssets is null. Example: holdings keyed by A and B, with restrictedAssets {B, C,
     * P} where P is a CompositeAsset, gives {A, B, C}. With restrictedAssets null the result is
     * null even though A and B are held.
     */
    protected static Set<Asset> getFrmRestrictedAssets(Map<Asset, Double> holdings, Set<Asset> restrictedAssets)
    {
        Set<Asset> frmRestrictedAssets = holdings.keySet();

        if (restrictedAssets != null)
        {
            // Sets.union returns an unmodifiable view backed by the holdings key set and the
            // filtered copy, not a separate set. Composite assets are dropped from the requested
            // side only, and the keys of holdings are kept as they are.
            frmRestrictedAssets = Sets.union(frmRestrictedAssets, Sets.newHashSet(Iterables.filter(restrictedAssets, new Predicate<Asset>()
            {
                @Override
                public boolean apply(Asset input)
                {
                    return !(input instanceof CompositeAsset);
                }
            })));
        }
        else
        {
            frmRestrictedAssets = null;
        }

        return frmRestrictedAssets;
    }
}
