package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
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

/**
 * Analytic returning the marginal contribution to active risk of each asset of a given portfolio as measured by a factor risk model.
 */
public final class AssetMcarAnalytic extends AbstractAssetDoubleAnalytic {

    /**
     * The catalog item describing this analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    /**
     * The factor risk model analytic.
     */
    private final FactorRiskModelAnalytic                  frmAnalytic;

    /**
     * The portfolio holdings analytic.
     */
    private final AssetDoubleAnalytic holdings;

    /**
     * The benchmark holdings analytic.
     */
    private final AssetDoubleAnalytic benchmark;

    /**
     * The reference size analytic.
     */
    private final SummaryDoubleAnalytic referenceSize;

    static {

        final List<ParameterDefinition> parameters = Lists.newArrayList();

        String msg = "The risk model to use when computing the asset's MCAR values";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));

        msg = "The portfolio for which MCAR values are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));

        msg = "The benchmark to use to compute the active holdings that are needed in order to compute the assets MCAR values";
        parameters.add(ParameterDefinition.createBenchmarkParameter(msg));

        msg = "The value to use in order to scale the user specified benchmark.";
        parameters.add(ParameterDefinition.createReferenceSizeParameter(msg));

        CatalogItem cItem = null;
        try {
            // The parameter types must match the public constructor. Otherwise the stack trace is
            // printed and CATALOG_ITEM stays null.
            final Constructor<AssetMcarAnalytic> ctor = AssetMcarAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class, AssetDoubleAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("asset-mcar", "Analytic returning the marginal contribution to active risk for each asset of a given portfolio as measured by a factor risk model relative to a specfied benchmark", ctor,
                    ParameterType.ASSET_DOUBLE, parameters);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    /**
     * Constructor of a new {@code AssetMcarAnalytic} instance.
     * @param factorRiskModel
     *            The risk model used to compute the MCAR values.
     * @param holdings
     *            The portfolio for which the MCAR values are computed.
     * @param benchmark
     *            The benchmark to be used in order to compute the active holdings.
     * @param referenceSize
     *            The reference size to be used in order to scale the specified benchmark.
     */
    public AssetMcarAnalytic(final FactorRiskModelAnalytic factorRiskModel, final AssetDoubleAnalytic holdings, final AssetDoubleAnalytic benchmark, final SummaryDoubleAnalytic referenceSize) {
        // Arguments go to the base class in constructor order: risk model, portfolio, benchmark,
        // reference size.
        super(Lists.<Object>newArrayList(factorRiskModel, holdings, benchmark, referenceSize));

        this.frmAnalytic = factorRiskModel;
        this.holdings = holdings;
        this.benchmark = benchmark;
        this.referenceSize = referenceSize;
    }

    @Override
    public Map<Asset, Double> evaluate(final EvaluationContext context, final Set<Asset> restrictedAssets) {
        final Double refSize = context.evaluate(referenceSize, null);
        // Values below 1e-07, including zero and negatives, are rejected before the portfolio or
        // benchmark are evaluated. A null result fails on unboxing here.
        if (refSize < 1e-07) {
            throw new EvaluationException("reference size must be greater than 0", context.getBaseContext(), this);
        }

        // Evaluate the benchmark and the portfolio with composites resolved into their constituents
        AssetDoubleAnalytic benchmarkAnalytic = new CompositeAssetConstituentsResolver(benchmark);
        AssetDoubleAnalytic portfolioAnalytic = new CompositeAssetConstituentsResolver(holdings);

        // Both maps are evaluated unrestricted so that full holdings enter the active risk
        // computation. These locals shadow the benchmark and holdings fields from here on.
        final Map<Asset, Double> benchmark = context.evaluate(benchmarkAnalytic, null);
        final Map<Asset, Double> holdings = context.evaluate(portfolioAnalytic, null);

        // Sets.union gives a view over both key sets, not a copy, and it is only read when the
        // risk model is evaluated.
        Set<Asset> frmRestrictedAssets = Sets.<Asset> union(benchmark.keySet(), holdings.keySet());
        if (restrictedAssets != null) {
            // The risk model also has to cover the non-composite restricted assets
            final Set<Asset> portfolioAssets = Sets.newHashSet(Iterables.filter(restrictedAssets, new Predicate<Asset>() {

                @Override
                public boolean apply(final Asset item) {
                    // Composite assets are left out, so the risk model restriction gets only the
                    // non-composite restricted assets.
                    return !(item instanceof CompositeAsset);
                }
            }));
            frmRestrictedAssets = Sets.<Asset> union(frmRestrictedAssets, portfolioAssets);
        }
        else {
            // Null leaves the risk model unrestricted even though the benchmark and portfolio were
            // already evaluated.
            frmRestrictedAssets = null;
        }

        // Evaluate the FRM
        final FactorRiskModel frm = context.evaluate(frmAnalytic, frmRestrictedAssets);

        // Compute the MCAR values for all risk model assets
        return Analytics.computeMCAR(frm, holdings, benchmark, refSize, frm.getAllAssets());
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
}
