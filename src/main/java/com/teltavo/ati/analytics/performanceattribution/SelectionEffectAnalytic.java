/*
 * Declares a selection-effect analytic in the catalog that takes a portfolio analytic and a
 * benchmark analytic but computes nothing itself: evaluate throws on every call. An instance
 * therefore serves to identify the effect and carry its two inputs as parameters. The static block
 * builds the catalog entry from the public two-argument constructor.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.ReturnsPAHolder;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Calculates the Selection effect.
 * <p>
 * This is not intended to be directly calculated, rather it is calculated by precomputing the results and simply looking them up.
 */
public final class SelectionEffectAnalytic extends AbstractAnalytic<Map<String, Double>, ReturnsPAHolder> implements ReturnBasedPAAnalytic, ItfEffect
{
    /**
     * Set in the static block. If the two-argument public constructor is not found, the stack
     * trace is printed and this remains null.
     */
    public static final CatalogItem CATALOG_ITEM;

    static
    {
        // Definitions are added in constructor order, portfolio first and benchmark second, the
        // same order as the reflective constructor lookup below.
        List<ParameterDefinition> parameters = Lists.newArrayList();
        
        String msg = "The portfolio for which the selection effects are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "The benchmark to be used for attribution";
        parameters.add(ParameterDefinition.createBenchmarkParameter(msg));

        CatalogItem cItem = null;
        try
        {
            final Constructor<SelectionEffectAnalytic> ctor = SelectionEffectAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
            cItem = new CatalogItem("rb-selection-effect",
                                    "Analytic returning the selection effect for the given portfolio and benchmark", 
                                    ctor,
                                    ParameterType.CLASSIFICATION_NODE_DOUBLE, 
                                    parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public SelectionEffectAnalytic(AssetDoubleAnalytic holdings, AssetDoubleAnalytic benchmark)
    {
        // Both inputs are kept only in the parameter list handed to the superclass. No field
        // stores them, because evaluate never reads them.
        super(Lists.newArrayList(holdings, benchmark));
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }

    @Override
    public Map<String, Double> evaluate(EvaluationContext context, ReturnsPAHolder perfatt)
    {
        // Thrown for any holder, with the base context and this analytic attached to the
        // exception.
        throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
    }

}
