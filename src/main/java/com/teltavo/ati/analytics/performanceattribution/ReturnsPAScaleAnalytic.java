/*
 * Divides every value of a return-based attribution map by a single summary number, registered as
 * "rbpa-scaling". evaluate computes the wrapped analytic with the given holder and the scale
 * factor with a null holder. It then passes the reciprocal of that number to the library scaling
 * helper.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.ReturnsPAHolder;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public final class ReturnsPAScaleAnalytic extends AbstractAnalytic<Map<String, Double>, ReturnsPAHolder> 
	implements ReturnBasedPAAnalytic {
    public static final CatalogItem CATALOG_ITEM = create();

    /**
     * The analytic whose per-key values are scaled.
     */
    private final ReturnBasedPAAnalytic holdings;
    /**
     * Used as a divisor: its value becomes the reciprocal multiplier.
     */
    private final SummaryDoubleAnalytic scaleFactor;

    private static CatalogItem create() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "Return based PA analytic values to scale";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "The value to use in order to scale the return based PA analytic values";
        parameters.add(ParameterDefinition.createDoubleParameter("scale-value", msg));
        CatalogItem cItem = null;
        try {
            Constructor<ReturnsPAScaleAnalytic> ctor = ReturnsPAScaleAnalytic.class.getConstructor(ReturnBasedPAAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("rbpa-scaling", "Analytic to scale specified string-double returns PA values", ctor,
            		ParameterType.STRING_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }

    public ReturnsPAScaleAnalytic(ReturnBasedPAAnalytic holdings, SummaryDoubleAnalytic scaleFactor) {
        super(Lists.<Object>newArrayList(holdings, scaleFactor));
        this.holdings = holdings;
        this.scaleFactor = scaleFactor;
    }

    @Override
    public Map<String, Double> evaluate(EvaluationContext ctx, ReturnsPAHolder helper) {
		// Example: a value 0.06 with scale factor 3 becomes 0.06 * (1 / 3) = 0.02. A scale factor
		// of 0 gives an infinite multiplier rather than an exception, as this is double division.
		// The scale factor is evaluated with a null holder, so it must not need one.
		return Analytics.<String>scale(ctx.evaluate(this.holdings, helper), 1.0 / ctx.evaluate(this.scaleFactor, null).doubleValue());
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
}
