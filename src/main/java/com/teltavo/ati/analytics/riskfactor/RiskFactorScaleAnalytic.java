/*
 * Wraps another risk-factor analytic and divides each of its per-factor values by a single scalar
 * taken from a summary analytic. The evaluate method first asks the context for that scalar with a
 * null input. It then evaluates the wrapped analytic on the same decomposition and copies every
 * key into a new map with its value divided. Both inner analytics form the base-class argument
 * list. The catalog entry lists a risk-factor parameter and then a double parameter named
 * "scale-value", in the same order as the constructor's arguments.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public final class RiskFactorScaleAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> 
                                      implements RiskFactorAnalytic {
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    
    private final RiskFactorAnalytic analytic;
    private final SummaryDoubleAnalytic scaleFactor;
    
    public RiskFactorScaleAnalytic(RiskFactorAnalytic analytic, SummaryDoubleAnalytic scalingFactor) {
        // The casts give both arguments the type Analytic<?, ?>, so Lists.newArrayList infers one
        // element type for the two different analytic kinds.
        super(Lists.newArrayList((Analytic<?, ?>) analytic, (Analytic<?, ?>) scalingFactor));
        this.analytic = analytic;
        this.scaleFactor = scalingFactor;
    }

    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        Map<String, Double> values = Maps.newHashMap();
        // The scalar is evaluated once and reused for every factor. A null result throws a
        // NullPointerException when it is unboxed in the division, as soon as there is any entry.
        // A zero produces Infinity or NaN under Java double division rather than an exception.
        Double d = context.evaluate(scaleFactor, null);
        
        // The wrapped result is left untouched. For example, {A=0.2, B=-0.1} with d = 2.0 yields
        // {A=0.1, B=-0.05} in a fresh HashMap.
        for (Map.Entry<String, Double> entry : context.evaluate(analytic, decomp).entrySet()) {
            values.put(entry.getKey(), entry.getValue() / d);
        }
        
        return values;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        
        String msg = "Risk factor analytic to scale";
        parameters.add(ParameterDefinition.createRiskFactorParameter(msg));

        msg = "The value to use in order to scale the risk factor analytic";
        parameters.add(ParameterDefinition.createDoubleParameter("scale-value", msg));
        
        CatalogItem cItem = null;
        try {
            // The constructor is looked up by its exact parameter types, RiskFactorAnalytic and
            // SummaryDoubleAnalytic. Changing those types makes this throw NoSuchMethodException.
            Constructor<RiskFactorScaleAnalytic> ctor = 
                                RiskFactorScaleAnalytic.class.getConstructor(RiskFactorAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("factor-scale", 
                                           "Analytic to scale a specified risk factor analytic", 
                                           ctor, 
                                           ParameterType.CLASSIFICATION_NODE_DOUBLE, 
                                           parameters);
        } catch (NoSuchMethodException ex) {
            // The stack trace is only printed, and null is then returned as the catalog item.
            ex.printStackTrace();
        }  
        
        return cItem;
    }
}
