/*
 * Declares a factor performance-attribution portfolio-weight analytic that can be listed in and
 * built from the catalog but never computes a value itself: evaluate always throws, with a message
 * pointing to the precomputed PA task. The static initialiser runs once when the class loads. It
 * builds one catalog item with a single portfolio parameter and binds it by reflection to the
 * one-argument constructor, which passes its input to the base class as the argument list.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.FactorPAHolder;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public final class FactorPAPortfolioWeightAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic {
	public static final CatalogItem CATALOG_ITEM;
	
    static {
        final List<ParameterDefinition> parameters = Lists.newArrayList();
        
        // Portfolio id, used to identify which portfolio the portfolio weight should be computed for.
        String msg = "The portfolio for which the portfolio weights are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
       
        // End parameters
        CatalogItem cItem = null;
        try {
            // The lookup must match the public constructor's parameter types exactly; if they
            // drift apart, NoSuchMethodException is caught, only a stack trace is printed, and
            // CATALOG_ITEM stays null.
            Constructor<FactorPAPortfolioWeightAnalytic> ctor =
                FactorPAPortfolioWeightAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            cItem = new CatalogItem("fb-portfolio-weight",
                "Analytic returning the portfolio weight for the given portfolio",
                ctor,
                ParameterType.CLASSIFICATION_NODE_DOUBLE,
                parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();  // This is a static initialiser; use of e.printStackTrace() is OK.
        }
        CATALOG_ITEM = cItem;
    }
    
    public FactorPAPortfolioWeightAnalytic(final AssetDoubleAnalytic holdings) {
        super(Lists.newArrayList(holdings));
    }


    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }


	@Override
	public Map<String, Double> evaluate(EvaluationContext context,
			FactorPAHolder perfatt) {
        // Thrown whatever the holder, so no caller ever gets a value from this method.
        throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
	}
}
