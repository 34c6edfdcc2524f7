/*
 * Produces, for a portfolio, one MCSR value for each asset of the factor risk model, keyed by
 * asset. evaluate first resolves the portfolio analytic through CompositeAssetConstituentsResolver
 * and evaluates it with no asset restriction. It then derives the risk-model asset set with
 * AssetMctrAnalytic.getFrmRestrictedAssets and evaluates the model on that set. Finally it hands
 * model, holdings and all model assets to FactorRiskModelAnalytics.computeMCSR. The catalog entry
 * is built once at class load and records the two-argument public constructor.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.FactorRiskModelAnalytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This analytic computes the MCSR of a portfolio for all the assets in the risk model.
 * 
 *
 */
public final class AssetMcsrAnalytic extends AbstractAssetDoubleAnalytic
{
    /**
     * Built by createCatalogItem during class initialisation, and null if the constructor lookup
     * there fails.
     */
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();

    private final FactorRiskModelAnalytic frmAnalytic;
    private final AssetDoubleAnalytic holdings;

    public AssetMcsrAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic holdings)
    {
        // Both inputs are handed to the base class as its list of analytics, risk model first and
        // holdings second.
        super(Lists.newArrayList((Analytic) factorRiskModel, (Analytic) holdings));
        this.frmAnalytic = factorRiskModel;
        this.holdings = holdings;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedAssets)
    {
        AssetDoubleAnalytic portfolioAnalytic = new CompositeAssetConstituentsResolver(holdings);

        // The portfolio is evaluated with a null asset set whatever restrictedAssets holds, and
        // from here on this local holdings map hides the field of the same name.
        Map<Asset, Double> holdings = context.evaluate(portfolioAnalytic, null);

        Set<Asset> frmRestrictedAssets = AssetMctrAnalytic.getFrmRestrictedAssets(holdings, restrictedAssets);
        FactorRiskModel frm = context.evaluate(frmAnalytic, frmRestrictedAssets);
        // frm.getAllAssets() is passed as the asset set, so the computation is asked for every
        // asset the loaded model holds, not only the held or requested ones.
        return FactorRiskModelAnalytics.computeMCSR(frm, holdings, frm.getAllAssets());
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }

    private static CatalogItem createCatalogItem()
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The risk model to use when computing the asset's MCSR values";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));
        msg = "The portfolio for which MCSR values are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));

        Constructor<AssetMcsrAnalytic> ctor;
        CatalogItem cItem = null;
        try
        {
            // Looks up the public constructor taking a risk model and a portfolio, which is the
            // same order as the parameter definitions above.
            ctor = AssetMcsrAnalytic.class.getConstructor(new Class<?>[] { FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class });
            cItem = new CatalogItem("asset-mcsr",
                    "Analytic returning the specific marginal contribution to risk for each asset of a given portfolio as measured by a factor risk model", ctor,
                    ParameterType.ASSET_DOUBLE, parameters);
        }
        catch (NoSuchMethodException ex)
        {
            // On failure only the stack trace is printed, so createCatalogItem returns null and
            // CATALOG_ITEM stays null.
            ex.printStackTrace();
        }
        return cItem;
    }
}
