/*
 * Raises every value of a risk factor map to one exponent. The wrapped factor analytic is
 * evaluated against the same decomposition, while the exponent analytic is evaluated once, with a
 * null holder. A new map with the same keys holds each value passed through Math.pow. A
 * reflectively built catalog entry describes the two inputs in constructor order: the risk factor
 * analytic, then the power value.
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

public final class RiskFactorPowerAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> implements RiskFactorAnalytic {

    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private final RiskFactorAnalytic analytic;
    private final SummaryDoubleAnalytic power;
    
    public RiskFactorPowerAnalytic(RiskFactorAnalytic analytic, SummaryDoubleAnalytic power) {
        super(Lists.<Analytic<?,?>>newArrayList(analytic, power));
        this.analytic = analytic;
        this.power = power;
    }
    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        Map<String, Double> values = Maps.newHashMap();
        // Computed once, before the loop, so every factor uses the same exponent; a null result
        // throws on unboxing at the first Math.pow call.
        Double d = context.evaluate(this.power, null);

        for (Map.Entry<String, Double> entry : context.evaluate(analytic, decomp).entrySet()) {
            // Example: 0.04 raised to 0.5 gives 0.2. A negative value with a fractional exponent
            // gives NaN, and zero with a negative exponent gives Infinity.
            values.put(entry.getKey(), Math.pow(entry.getValue(), d));
        }
        return values;
    } 
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "Risk factor analytic to raise against the specified power";
        parameters.add(ParameterDefinition.createRiskFactorParameter(msg));
        
        msg = "The power value to raise the risk factor analytic against";
        parameters.add(ParameterDefinition.createDoubleParameter("power-value", msg));
        
        CatalogItem cItem = null;
        try {
            // The lookup must match the public two-argument constructor's parameter types, or the
            // trace is printed and CATALOG_ITEM is null.
            Constructor<RiskFactorPowerAnalytic> ctor = RiskFactorPowerAnalytic.class.getConstructor(RiskFactorAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("factor-power", "Analytic to raise a specified risk factor analytic to the specified power", ctor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
    
}
