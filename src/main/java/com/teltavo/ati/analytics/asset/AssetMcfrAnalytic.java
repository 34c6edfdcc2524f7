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
 * Analytic returning the marginal contribution to factor risk for each asset.
 */
public final class AssetMcfrAnalytic extends AbstractAssetDoubleAnalytic {
    /**
     * The catalog item describing this analytic.
     */
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();

    /**
     * The factor risk model analytic.
     */
    private final FactorRiskModelAnalytic                  frmAnalytic;

    /**
     * The portfolio.
     */
    private final AssetDoubleAnalytic holdings;

    /**
     * Constructs a new {@code AssetMcfrAnalytic} instance.
     *
     * @param factorRiskModel
     *            The risk model used to compute the MCFR values.
     * @param holdings
     *            The portfolio.
     */
    public AssetMcfrAnalytic(final FactorRiskModelAnalytic factorRiskModel, final AssetDoubleAnalytic holdings) {
        // Arguments go to the base class in constructor order: risk model, then portfolio.
        super(Lists.<Analytic>newArrayList(factorRiskModel, holdings));
        this.frmAnalytic = factorRiskModel;
        this.holdings = holdings;
    }
    @Override
    public Map<Asset, Double> evaluate(final EvaluationContext context, final Set<Asset> restrictedAssets) {
        // Evaluate the portfolio with composites resolved into their constituents
        AssetDoubleAnalytic portfolioAnalytic = new CompositeAssetConstituentsResolver(holdings);
        // The portfolio is evaluated unrestricted so that all holdings enter the computation. This
        // local shadows the holdings field.
        final Map<Asset, Double> holdings = context.evaluate(portfolioAnalytic, null);
        // The risk model restriction rule comes from AssetMctrAnalytic, so any change made there
        // also changes how this analytic restricts the risk model.
        final Set<Asset> frmRestrictedAssets = AssetMctrAnalytic.getFrmRestrictedAssets(holdings, restrictedAssets);
        // Evaluate the FRM
        final FactorRiskModel frm = context.evaluate(frmAnalytic, frmRestrictedAssets);

        // Compute the MCFR values for all risk model assets
        return FactorRiskModelAnalytics.computeMCFR(frm, holdings, frm.getAllAssets());
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    /**
     * This runs while CATALOG_ITEM is initialised. It returns null if the constructor lookup
     * fails, after printing the stack trace.
     */
    private static CatalogItem createCatalogItem() {
        final List<ParameterDefinition> parameters = Lists.newArrayList();

        String msg = "The risk model to use when computing the asset's MCFR values";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));

        msg = "The portfolio for which MCFR values are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));

        CatalogItem cItem = null;
        try {
            // These parameter types must match the public constructor used by the catalog to
            // create instances.
            final Constructor<AssetMcfrAnalytic> ctor = AssetMcfrAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class);
            cItem = new CatalogItem("asset-mcfr", "Analytic returning the marginal contribution to factor risk for each asset of a given portfolio as measured by a factor risk model",
                    ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }

}
