/*
 * Wraps a factor PA analytic and a summary scalar analytic, and on each evaluation passes the
 * per-key values and the scalar to Analytics.raiseToPower, returning the map it produces. The
 * static initialiser builds one catalog item with two parameters: the values, and a double named
 * scale-value that serves as the exponent. That item is bound by reflection to the two-argument
 * constructor.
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
 * Analytic to raise a power 
 */

public final class FactorPAPowerAnalytic extends AbstractAnalytic<Map<String, Double> , FactorPAHolder> implements PAFactorAnalytic {
    public static final CatalogItem CATALOG_ITEM;
    private final PAFactorAnalytic holdings;
    private final SummaryDoubleAnalytic scaleFactor;
    static {
        final List<ParameterDefinition> parameters = Lists.newArrayList();
        // Values to power up
        String msg = "FactorPA analytic values";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        // Power value
        msg = "The value to use in order to raised the power the FactorPA analytic values";
        parameters.add(ParameterDefinition.createDoubleParameter("scale-value", msg));
        // End parameters
        CatalogItem cItem = null;
        try {
            // If the constructor's parameter types change, this lookup fails and CATALOG_ITEM ends
            // up null.
            Constructor<FactorPAPowerAnalytic> ctor = FactorPAPowerAnalytic.class.getConstructor(PAFactorAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("fbpa-power", "Analytic to raise the power for the specified string-double factor PA values", ctor, ParameterType.STRING_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            // This is a static initialiser; use of e.printStackTrace() is OK.
        }
        CATALOG_ITEM = cItem;
    }
   
    public FactorPAPowerAnalytic(final PAFactorAnalytic valuesToScale, final SummaryDoubleAnalytic scalingFactor) {
        // The cast to Object lets the list hold both input types; the order matches the catalog
        // parameters and the constructor arguments.
        super(Lists.newArrayList((Object) valuesToScale, scalingFactor));
        holdings = valuesToScale;
        scaleFactor = scalingFactor;
    }
    
    @Override
    public Map<String, Double> evaluate(final EvaluationContext context, final FactorPAHolder helper) {
        // The values are evaluated against the caller's holder, while the exponent is evaluated
        // with a null holder, so one scalar applies to the whole map.
        return Analytics.raiseToPower(context.evaluate(holdings, helper), context.evaluate(scaleFactor, null));
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
}
