/*
 * Sums a list of effect analytics into one per-key map. Evaluate asks the context for each effect
 * in turn on the same holder and folds each result into a running total with
 * Analytics.computeAddition, starting from an empty map. The constructor records holdings,
 * benchmark and effects both as superclass parameters and as the dependency list returned by
 * getAnalyticDependents. A separate copy of the effects drives evaluation. The catalog entry is
 * built by a static factory when the class is initialised.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.ReturnsPAHolder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Calculates the total effects.
 * <p>
 * The total effect simply returns the summed value of the given list of effects
 */
public final class TotalEffectAnalytic extends AbstractAnalytic<Map<String, Double>, ReturnsPAHolder> implements ReturnBasedPAAnalytic, ItfEffect
{
    /**
     * Holds holdings, then benchmark, then each effect in list order. This is what
     * getAnalyticDependents exposes, so each effect appears here individually rather than as one
     * list.
     */
    private final List<Analytic<?, ?>> dependentAnalytics = Lists.newArrayList();
    
    public final static CatalogItem CATALOG_ITEM = createCatalogItem();

    /**
     * Copied from the caller's list, so later changes to that list do not alter which effects are
     * summed.
     */
    private final List<ItfEffect> effects;

    public TotalEffectAnalytic(AssetDoubleAnalytic holdings, AssetDoubleAnalytic benchmark, List<ItfEffect> effectsToSum)
    {
        super(getParameters(holdings, benchmark, effectsToSum));
        dependentAnalytics.add(holdings);
        dependentAnalytics.add(benchmark);
        dependentAnalytics.addAll(effectsToSum);
        effects = Lists.newArrayList(effectsToSum);
    }

    /**
     * Returns exactly three parameters: holdings, benchmark, and the whole effects list as a
     * single element, unlike the flattened dependency list.
     */
    private static List<? extends Object> getParameters(AssetDoubleAnalytic holdings, AssetDoubleAnalytic benchmark, List<ItfEffect> summedEffects)
    {
        List<Object> analytics = Lists.newArrayList();
        
        analytics.add(holdings);
        analytics.add(benchmark);
        analytics.add(summedEffects);
        return analytics;
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }

    @Override
    public Map<String, Double> evaluate(EvaluationContext context, ReturnsPAHolder perfatt)
    {
        // With an empty effects list no addition happens and an empty map is returned.
        Map<String, Double> result = Maps.newHashMap();
        for (ItfEffect effect : effects)
        {
            Map<String, Double> effectResult = context.evaluate(effect, perfatt);
            // The running total is replaced on each pass by the map that computeAddition returns.
            result = Analytics.computeAddition(result, effectResult);
        }
        return result;
    }

    private static CatalogItem createCatalogItem()
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The portfolio for which the total effects are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "The benchmark to be used for attribution";
        parameters.add(ParameterDefinition.createBenchmarkParameter(msg));
        msg = "The list of effects to sum";
        parameters.add(ParameterDefinition.createDoubleParameter("effects", msg));
        CatalogItem cItem = null;
        try
        {
            final Constructor<TotalEffectAnalytic> ctor = TotalEffectAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class,
                    List.class);
            cItem = new CatalogItem("rb-total-effect", "Analytic returning the total effect for the given list of effect", ctor,
                    ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        // Null, after the stack trace is printed, when the public three-argument constructor is
        // not found.
        return cItem;
    }

    @Override
    public List<Analytic<?, ?>> getAnalyticDependents()
    {
        return dependentAnalytics;
    }

}
