/*
 * Inverts each per-key portfolio weight produced by a wrapped analytic. Evaluate first asks the
 * context to evaluate that weight analytic on the same holder, then builds a new map of
 * reciprocals from its result. The static block registers the class in the catalog with a
 * reflective handle to its single constructor.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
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
 * The portfolio weight invert analytic
 * 
 */
public final class ReturnsPAWeightInvert extends AbstractAnalytic<Map<String, Double>, ReturnsPAHolder> implements ReturnBasedPAAnalytic
{
    /**
     * Built once in the static block. If the single-argument constructor cannot be found, the
     * stack trace is printed and this stays null.
     */
    public static final CatalogItem CATALOG_ITEM;

    private final ReturnBasedPAAnalytic weight;
    static
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createDoubleParameter("weight", "portfolio weight"));

        CatalogItem cItem = null;
        try
        {
            final Constructor<ReturnsPAWeightInvert> ctor = ReturnsPAWeightInvert.class.getConstructor(ReturnBasedPAAnalytic.class);
            cItem = new CatalogItem("rb-weight-inv", "Analytic invert the portfolio weight", ctor, ParameterType.DOUBLE, parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public ReturnsPAWeightInvert(ReturnBasedPAAnalytic weight)
    {
        // The wrapped analytic is passed up as the only parameter and is also kept in a field for
        // evaluate.
        super(Lists.newArrayList(weight));
        this.weight = weight;
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }

    @Override
    public Map<String, Double> evaluate(EvaluationContext context, ReturnsPAHolder perfatt)
    {
        // get the portfolio weights from the context, invert them and return result; zero weights stay zero
        Map<String, Double> values = context.evaluate(weight, perfatt);
        // A fresh map is filled, so the map returned by the context is never modified. Keys whose
        // value is null are left out of the result entirely.
        Map<String, Double> inverted = Maps.newHashMap();
        for (Map.Entry<String, Double> entry : values.entrySet())
        {
            String key = entry.getKey();
            Double value = entry.getValue();
            if (value != null)
            {
                if (value == 0)
                {
                    inverted.put(key, 0.0);
                }
                else
                {
                    // Reciprocal by double division: for example, a weight of 0.25 becomes 4.0 and
                    // -2.0 becomes -0.5.
                    inverted.put(key, 1 / value);
                }
            }
        }
        return inverted;
    }

}
