/*
 * Computes predicted betas of assets against a benchmark using a factor risk model. evaluate
 * resolves composite benchmark entries into constituents and evaluates the benchmark unrestricted.
 * It then picks the risk-model asset set from the benchmark keys and the caller's request,
 * evaluates the model on it, and passes model and benchmark weights to
 * Analytics.computePredictedBetas. restrictedAssets only steers which assets the model is
 * evaluated for and is not passed to the beta computation.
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
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AssetPredictedBetasAnalytic extends AbstractAssetDoubleAnalytic
{
    /**
     * Set once in the static block, and null when the constructor lookup fails.
     */
    public static final CatalogItem CATALOG_ITEM;

    private final FactorRiskModelAnalytic frmAnalytic;
    private final AssetDoubleAnalytic benchmark;

    static
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The risk model to use when computing the asset's predicted beta values";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));
        msg = "The benchmark to use in order to compute the asset predicted betas";
        parameters.add(ParameterDefinition.createBenchmarkParameter(msg));

        Constructor<AssetPredictedBetasAnalytic> ctor;
        CatalogItem cItem = null;
        try
        {
            ctor = AssetPredictedBetasAnalytic.class.getConstructor(new Class<?>[] { FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class });
            cItem = new CatalogItem("asset-predictedbeta",
                    "Analytic returning the predicted betas for the assets spanning the specified benchmark " + "computed using the specified factor risk model", ctor,
                    ParameterType.ASSET_DOUBLE, parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public AssetPredictedBetasAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic benchmark)
    {
        // Risk model first and benchmark second, the same order as the parameter definitions and
        // the looked-up constructor.
        super(Lists.newArrayList((Analytic) factorRiskModel, (Analytic) benchmark));
        this.frmAnalytic = factorRiskModel;
        this.benchmark = benchmark;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedAssets)
    {
        AssetDoubleAnalytic benchmarkAnalytic = new CompositeAssetConstituentsResolver(benchmark);
        // Evaluated with a null asset set whatever the caller requested, and this local map hides
        // the benchmark field from here on.
        Map<Asset, Double> benchmark = context.evaluate(benchmarkAnalytic, null);

        Set<Asset> frmAssets = benchmark.keySet();
        if (restrictedAssets != null)
        {
            // Unlike getFrmRestrictedAssets in AssetMctrAnalytic, this keeps composite assets in
            // restrictedAssets. ImmutableSet.copyOf takes a snapshot of the union view. Example:
            // benchmark keys {A, B} and restrictedAssets {C} give {A, B, C}.
            frmAssets = ImmutableSet.copyOf(Sets.union(frmAssets, restrictedAssets));
        }
        else
        {
            // A null request yields a null asset set for the model, even though the benchmark keys
            // are known.
            frmAssets = null;
        }

        FactorRiskModel frm = context.evaluate(frmAnalytic, frmAssets);
        return Analytics.computePredictedBetas(frm, benchmark);
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }
}
