/*
 * Computes a predicted active information ratio from a portfolio, a benchmark, per-asset alphas, a
 * reference size and a factor risk model. evaluate expands the portfolio and benchmark into
 * constituent weights and passes them, with the reference value, to
 * Analytics.computeActiveHoldings. It then asks the context for the risk model restricted to the
 * assets of that active map. The result is the inner product of active holdings and alphas,
 * divided by the square root of the total variance the risk model gives for those holdings. The
 * catalog entry is built once at class load by reflecting on the five-argument constructor.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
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
 * A predicted active information ratio calculator.
 * 
 */
public final class PredictedActiveIRAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
    
    /**
     * Built by createCatalogItem during class initialization; it is null if the constructor lookup
     * fails.
     */
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();

    // parameters
    private final AssetDoubleAnalytic alphas;
    private final AssetDoubleAnalytic portfolio;
    private final AssetDoubleAnalytic benchmark;
    private final SummaryDoubleAnalytic referenceSize;
    private final FactorRiskModelAnalytic riskModel;

    public PredictedActiveIRAnalytic(FactorRiskModelAnalytic riskModel, AssetDoubleAnalytic alphas, 
            AssetDoubleAnalytic portfolio, AssetDoubleAnalytic benchmark, SummaryDoubleAnalytic referenceSize) {
        // The dependency list given to the base class follows constructor argument order, with the
        // risk model first.
        super(Lists.<Analytic<?, ?>> newArrayList(riskModel, alphas, portfolio, benchmark, referenceSize));
        this.riskModel = riskModel;
        this.alphas = alphas;
        this.portfolio = portfolio;
        this.benchmark = benchmark;
        this.referenceSize = referenceSize;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Double evaluate(EvaluationContext context, Void helper) {
        
        // Resolve holdings as CompositeAssetParameters
        Map<Asset, Double> holdings = context.evaluate(new CompositeAssetConstituentsResolver(portfolio), null);
        // The local name shadows the field, so the benchmark analytic has to be reached through
        // this.benchmark here.
        Map<Asset, Double> benchmark = context.evaluate(new CompositeAssetConstituentsResolver(this.benchmark), null);
        Map<Asset, Double> alphaValues = context.evaluate(alphas, null);
        double referenceValue = context.evaluate(referenceSize, null);

        Map<Asset, Double> activePf = Analytics.computeActiveHoldings(holdings, benchmark, referenceValue);
        // The active map's key set both restricts the risk model and bounds the variance
        // calculation, so both cover exactly the same assets.
        Set<Asset> restrictedSet = activePf.keySet();
        // The restricted set is passed as the helper argument, which is how the risk model
        // analytic learns which assets it must cover.
        FactorRiskModel frm = context.evaluate(riskModel, restrictedSet);

        // This is double division, so a total variance of zero gives Infinity for a nonzero
        // numerator and NaN for a zero one, instead of throwing.
        return Analytics.computeInnerProduct(activePf, alphaValues) /
            StrictMath.sqrt(Analytics.computeTotalVariance(frm, activePf, restrictedSet)); 
    }

    /**
     * Parameter definitions follow the reflected constructor's argument order: risk model, alphas,
     * portfolio, benchmark, reference size.
     */
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createRiskModelParameter(
                "the risk model to use in the predicted IR calculation"));
        parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "alphas", 
                "the alpha attibute"));
        parameters.add(ParameterDefinition.createPortfolioParameter(
                "the portfolio to use in the predicted IR calculation"));
        parameters.add(ParameterDefinition.createBenchmarkParameter(
                "the benchmark to use in the predicted IR calculation"));
        parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE, 
                "referenceSize", "the reference size to use in the predicted IR calculation"));

        CatalogItem cItem = null;

        try {
            // getConstructor finds only a public constructor with exactly these parameter types;
            // if the signature changes, the exception is caught and the catalog item stays null.
            Constructor<PredictedActiveIRAnalytic> ctor =
                PredictedActiveIRAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class,
                    AssetDoubleAnalytic.class, AssetDoubleAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("predicted-active-information-ratio",
                "Analytic returning the predicted active information ratio", ctor, ParameterType.DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            // Should never get here, but print the exception for debugging
            ex.printStackTrace();
        }

        return cItem;
    }
    
}
