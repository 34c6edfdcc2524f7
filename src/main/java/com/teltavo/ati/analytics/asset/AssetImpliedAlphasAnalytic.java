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
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytic returning the market implied alphas of the assets of a benchmark.
 */
public final class AssetImpliedAlphasAnalytic extends AbstractAssetDoubleAnalytic {

    /**
     * The catalog item describing this analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    /**
     * The factor risk model analytic.
     */
    private final FactorRiskModelAnalytic                  frmAnalytic;

    /**
     * The benchmark analytic.
     */
    private final AssetDoubleAnalytic benchmark;

    /**
     * The aversion coefficient analytic.
     */
    private final SummaryDoubleAnalytic aversionCoeff;

    /**
     * The reference size analytic.
     */
    private final SummaryDoubleAnalytic referenceSize;

    static {

        final List<ParameterDefinition> parameters = Lists.newArrayList();

        String msg = "The risk model to use when computing the asset's MCAR values";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));

        msg = "The benchmark to use in order to compute the asset implied alphas";
        parameters.add(ParameterDefinition.createBenchmarkParameter(msg));

        msg = "The aversion coefficient";
        parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE, "aversionCoefficient", msg));

        msg = "The reference value in order to scale the specified benchmark";
        parameters.add(ParameterDefinition.createReferenceSizeParameter(msg));

        CatalogItem cItem = null;
        try {
            final Constructor<AssetImpliedAlphasAnalytic> ctor = AssetImpliedAlphasAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class, SummaryDoubleAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("asset-impliedalphas", "Analytic returning the market implied alphas for the assets spanning the specified benchmark computed using the specified factor risk model",
                    ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    /**
     * Constructor of a new {@code AssetImpliedAlphasAnalytic} instance.
     * @param factorRiskModel
     *            The risk model used to compute the implied alphas.
     * @param benchmark
     *            The benchmark for which the implied alphas are computed.
     * @param aversion
     *            The aversion coefficient.
     * @param referenceSize
     *            The reference size to be used in order to scale the specified benchmark.
     */
    public AssetImpliedAlphasAnalytic(final FactorRiskModelAnalytic factorRiskModel, final AssetDoubleAnalytic benchmark, final SummaryDoubleAnalytic aversion, final SummaryDoubleAnalytic referenceSize) {
        // Arguments go to the base class in constructor order: risk model, benchmark, aversion,
        // reference size.
        super(Lists.<Object>newArrayList(factorRiskModel, benchmark, aversion, referenceSize));

        this.frmAnalytic = factorRiskModel;
        this.benchmark = benchmark;
        this.aversionCoeff = aversion;
        this.referenceSize = referenceSize;
    }

    @Override
    public Map<Asset, Double> evaluate(final EvaluationContext context, final Set<Asset> restrictedAssets) {
        // The reference size is a single summary value, so it is evaluated without an asset
        // restriction.
        final Double refSize = context.evaluate(referenceSize, null);
        // Values below 1e-07, including zero and negatives, are rejected before anything else is
        // evaluated. A null result fails on unboxing here.
        if (refSize < 1e-07) {
            throw new EvaluationException("reference size must be greater than 0", context.getBaseContext(), this);
        }

        // Evaluate the benchmark with composites resolved into their constituents
        AssetDoubleAnalytic benchmarkAnalytic = new CompositeAssetConstituentsResolver(benchmark);
        // The benchmark is evaluated unrestricted, so the whole benchmark enters the computation.
        // This local also shadows the benchmark field from here on.
        final Map<Asset, Double> benchmark = context.evaluate(benchmarkAnalytic, null);
        Set<Asset> frmAssets = benchmark.keySet();
        // Sets.union returns a live view, so it is copied into an immutable set before being used
        // as the risk model restriction.
        if (restrictedAssets != null) {
            // The risk model has to cover both the benchmark assets and the restricted assets
            frmAssets = ImmutableSet.copyOf(Sets.<Asset> union(frmAssets, restrictedAssets));
        }
        else {
            // Null leaves the risk model unrestricted when no restriction was requested.
            frmAssets = null;
        }

        // Evaluate the FRM
        final FactorRiskModel frm = context.evaluate(frmAnalytic, frmAssets);

        // Compute the implied alphas for all risk model assets
        return Analytics.computeImpliedAlpha(frm, benchmark, context.evaluate(aversionCoeff, null).doubleValue(), refSize, frm.getAllAssets());
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

}
