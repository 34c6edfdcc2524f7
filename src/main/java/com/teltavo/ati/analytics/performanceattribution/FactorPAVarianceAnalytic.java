/*
 * Declares the catalog entry "fbpa-variance", a per-factor variance analytic built from one
 * portfolio holdings analytic. evaluate always throws, so values come only from a precomputed
 * performance attribution task. The class itself supplies the catalog item and records holdings as
 * its dependency through the superclass.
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

/**
 * This factor-based performance attribution analytic returns the factor variance
 */
public final class FactorPAVarianceAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> 
	implements PAFactorAnalytic {
	/**
	 * Stays null if the reflective constructor lookup fails, since the exception is only printed.
	 */
	public static final CatalogItem CATALOG_ITEM = createCatalogItem();

	public FactorPAVarianceAnalytic(AssetDoubleAnalytic holdings) {
		super(Lists.newArrayList(holdings));
	}
	
	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}
	
	@Override
	public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder decomp) {
		// Any direct call fails, with the context's base context attached to the error.
		throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
	}
	
	private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The portfolio for which the factor variance is to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        CatalogItem cItem = null;
        try {
            // Must match the single public constructor's parameter type exactly, or no catalog
            // item is created.
            Constructor<FactorPAVarianceAnalytic> ctor = FactorPAVarianceAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            cItem = new CatalogItem("fbpa-variance", "Analytic returning the factor variance for each factor", ctor,
            		ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
	}

}
