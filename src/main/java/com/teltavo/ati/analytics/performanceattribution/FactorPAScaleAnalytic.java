/*
 * Divides every value of a factor PA analytic by a scalar from a summary analytic. evaluate
 * computes the reciprocal of that scalar and hands it, with the values, to Analytics.scale,
 * returning the resulting map. The static initialiser builds one catalog item with a values
 * parameter and a double named scale-value, bound by reflection to the two-argument constructor.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.FactorPAHolder;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Analytic to scale down the factor PA values by dividing with the scale value.
 */


public final class FactorPAScaleAnalytic extends AbstractAnalytic<Map<String, Double> , FactorPAHolder> implements PAFactorAnalytic {
	public static final CatalogItem CATALOG_ITEM;
	private final PAFactorAnalytic holdings;
    private final SummaryDoubleAnalytic scaleFactor;

	static {
        final List<ParameterDefinition> parameters = Lists.newArrayList();

        // Which values to scale?
        String msg = "FactorPA analytic values to scale";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        
        msg = "The value to use in order to scale the FactorPA analytic values";
        parameters.add(ParameterDefinition.createDoubleParameter("scale-value", msg));
        
        // End parameters
        CatalogItem cItem = null;
        try {
            // A change to the constructor's parameter types makes this lookup fail, leaving
            // CATALOG_ITEM null after the stack trace.
            Constructor<FactorPAScaleAnalytic> ctor =
                FactorPAScaleAnalytic.class.getConstructor(PAFactorAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("fbpa-scaling",
                "Analytic to scale specified string-double factor pa values",
                ctor,
                ParameterType.STRING_DOUBLE,
                parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();  // This is a static initialiser; use of e.printStackTrace() is OK.
        }
        CATALOG_ITEM = cItem;
    }
	
	public FactorPAScaleAnalytic(final PAFactorAnalytic valuesToScale, final SummaryDoubleAnalytic scalingFactor) {
        // Casting to Object lets the list mix the two input types; the order matches the catalog
        // parameters.
        super(Lists.newArrayList((Object) valuesToScale, scalingFactor));
        holdings = valuesToScale;
        scaleFactor = scalingFactor;
	}
		
	@Override
	public Map<String, Double> evaluate(final EvaluationContext context, final FactorPAHolder helper) {
		// The scalar is evaluated with a null holder. The division is floating point, so a scale
		// of 4.0 multiplies the values by 0.25, and a scale of zero gives an infinite factor
		// rather than an exception.
		return Analytics.scale(context.evaluate(holdings, helper), 1/context.evaluate(scaleFactor, null));
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}
}
