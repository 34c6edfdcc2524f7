/*
 * Registers "rb-portfolio-contribution", a return-based attribution analytic giving per-node
 * contributions for one holdings analytic. evaluate always throws, so values come only from a
 * precomputed attribution task. The class supplies the catalog item and records holdings as its
 * only argument through the superclass.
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

public final class PortfolioContributionAnalytic extends AbstractAnalytic<Map<String, Double>, ReturnsPAHolder> 
	implements ReturnBasedPAAnalytic {
	/**
	 * Stays null if getConstructor fails, as the exception is only printed.
	 */
	public static final CatalogItem CATALOG_ITEM = createCatalogItem();

	public PortfolioContributionAnalytic(AssetDoubleAnalytic holdings) {
		// Holdings is recorded only in the superclass argument list; no field keeps it here.
		super(Lists.newArrayList(holdings));
	}
	
	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}
	
	@Override
	public Map<String, Double> evaluate(EvaluationContext context, ReturnsPAHolder perfatt) {
		// Direct evaluation is rejected, with the base context attached to the error.
		throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
	}
	
	private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The portfolio for which the contributions are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        CatalogItem cItem = null;
        try {
            // The reflected signature must match the public constructor, or the catalog item stays
            // null.
            Constructor<PortfolioContributionAnalytic> ctor = PortfolioContributionAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            cItem = new CatalogItem("rb-portfolio-contribution", "Analytic returning the portfolio contribution for the given portfolio", ctor,
            		ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
	}

}
