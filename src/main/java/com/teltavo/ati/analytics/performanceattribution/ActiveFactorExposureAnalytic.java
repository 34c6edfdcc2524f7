/*
 * Registers the active factor exposure of a portfolio against a benchmark as a catalog analytic
 * without computing it. evaluate always throws an EvaluationException, which leaves the value to a
 * precomputed PA task. A static block builds the catalog entry at class load by looking up the
 * two-argument constructor by reflection.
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
 * Active factor exposure for a portfolio and benchmark; only available via a precomputed PA task.
 */
@Deprecated
public final class ActiveFactorExposureAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic {
	/**
	 * Set once from the static block; it is null when getConstructor throws NoSuchMethodException,
	 * since the catch only prints the stack trace.
	 */
	public static final CatalogItem CATALOG_ITEM;
	static {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		String msg = "The portfolio for which the exposure is to be computed";
		parameters.add(ParameterDefinition.createPortfolioParameter(msg));
		msg = "The benchmark for which the exposue is to be computed";
		parameters.add(ParameterDefinition.createBenchmarkParameter(msg));
		CatalogItem cItem = null;
		try {
			// The parameter types passed here must match the public constructor below, or the
			// lookup fails.
			Constructor<ActiveFactorExposureAnalytic> ctor = ActiveFactorExposureAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
			cItem = new CatalogItem("fbpa-exposure",
									"Analytic returning the exposure for the given portfolio and benchmark",
									ctor,
									ParameterType.CLASSIFICATION_NODE_DOUBLE,
									parameters);
		} catch( NoSuchMethodException ex ) {
			ex.printStackTrace();
		}
		CATALOG_ITEM = cItem;
	}

	public ActiveFactorExposureAnalytic(AssetDoubleAnalytic holdings, AssetDoubleAnalytic benchmark) {
		// Holdings and benchmark are kept only in the inherited argument list.
		super(Lists.newArrayList(holdings, benchmark));
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}

	@Override
	public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder perfatt) {
		throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
	}

}
