/*
 * Declares a catalog entry for the active factor contribution of a portfolio against a benchmark,
 * but does not compute the value. evaluate always throws an EvaluationException, so the value has
 * to come from a precomputed PA task. The static block builds the catalog entry once at class load
 * and binds it by reflection to the two-argument constructor.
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
 * Active factor contribution for a portfolio and benchmark; only available via a precomputed PA task.
 */
@Deprecated
public final class ActiveFactorContributionAnalytic extends AbstractAnalytic<Map<String,Double>, FactorPAHolder> implements PAFactorAnalytic {
	/**
	 * Assigned exactly once at the end of the static block; it stays null if the constructor
	 * lookup throws.
	 */
	public static final CatalogItem CATALOG_ITEM;
	static {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		String msg = "The portfolio for which the contributions are to be computed";
		parameters.add(ParameterDefinition.createPortfolioParameter(msg));
		msg = "The benchmark for which the contributions are to be computed";
		parameters.add(ParameterDefinition.createBenchmarkParameter(msg));
		CatalogItem cItem = null;
		try {
			Constructor<ActiveFactorContributionAnalytic> ctor = ActiveFactorContributionAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
			// The result type is declared as CLASSIFICATION_NODE_DOUBLE, for the string-to-double
			// map that evaluate's signature returns.
			cItem = new CatalogItem("fbpa-contribution",
									"Analytic returning the active contribution for the given portfolio and benchmark",
									ctor,
									ParameterType.CLASSIFICATION_NODE_DOUBLE,
									parameters);
		} catch( NoSuchMethodException ex ) {
			ex.printStackTrace();
		}
		CATALOG_ITEM = cItem;
	}

	public ActiveFactorContributionAnalytic (AssetDoubleAnalytic holdings, AssetDoubleAnalytic benchmark) {
		// The two inputs go only into the base class's argument list; no field of this class keeps
		// them.
		super(Lists.newArrayList(holdings,benchmark));
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}

	@Override
	public Map<String,Double> evaluate(EvaluationContext context, FactorPAHolder perfatt) {
		throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
	}

}
