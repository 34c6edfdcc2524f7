/*
 * Divides every value of a performance-attribution factor map by one scalar. The wrapped factor
 * analytic and the scale analytic are both evaluated through the same EvaluationContext, and the
 * quotients go into a new map with the same factor keys, so the wrapped result's map is not
 * written to. A static catalog entry is built reflectively from the public two-argument
 * constructor when the class loads, and it describes the two inputs in constructor order.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.FactorPAHolder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public final class PAFactorScaleAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic {

    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private final PAFactorAnalytic analytic;
    /**
     * Evaluated to a single Double on each call; a zero scale gives Infinity or NaN entries under
     * floating-point division rather than an exception.
     */
    private final SummaryDoubleAnalytic scaleFactor;
    
    
    /**
     * Returned by getAnalyticDependents; it holds only the wrapped factor analytic, not the scale
     * analytic.
     */
    private final List<Analytic<?, ?>> dependentAnalytics = Lists.newArrayList();

    public PAFactorScaleAnalytic(PAFactorAnalytic analytic, SummaryDoubleAnalytic scalingFactor) {
        super(Lists.<Analytic<?,?>>newArrayList(analytic, scalingFactor));
        this.analytic = analytic;
        this.scaleFactor = scalingFactor;
        
        dependentAnalytics.add(analytic);
    }
    @Override
    public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder decomp) {
        Map<String, Double> values = Maps.newHashMap();
        // The scale is computed once, before the loop, so every factor is divided by the same
        // number; a null result throws NullPointerException on unboxing, but only once there is an
        // entry to divide.
        Double d = context.evaluate(scaleFactor, null);

        for (Map.Entry<String, Double> entry : context.evaluate(analytic, decomp).entrySet()) {
            // Example: a factor value of 0.6 with a scale of 2.0 stores 0.3 under the same key.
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
        String msg = "factor analytic to scale";
        parameters.add(ParameterDefinition.createRiskFactorParameter(msg));
        
        msg = "The value to use in order to scale the risk factor analytic";
        parameters.add(ParameterDefinition.createDoubleParameter("scale-value", msg));
        
        CatalogItem cItem = null;
        try {
            // The parameter types must match the public constructor exactly, or getConstructor
            // throws, the stack trace is printed and CATALOG_ITEM stays null.
            Constructor<PAFactorScaleAnalytic> ctor = PAFactorScaleAnalytic.class.getConstructor(PAFactorAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("pa-factor-scale", "Analytic to scale a specified risk factor analytic", ctor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
    
    /**
     * @return the dependent analytics
     */
    @Override
    public List<Analytic<?,?>> getAnalyticDependents() {
        return dependentAnalytics;
    }
}
