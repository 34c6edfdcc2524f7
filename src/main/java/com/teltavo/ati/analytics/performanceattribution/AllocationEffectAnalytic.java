/*
 * Describes the allocation effect of a return-based attribution for a portfolio, a benchmark and a
 * nested level. evaluate always throws an EvaluationException, so the result must come from a
 * precomputed PA task. The class itself only carries its inputs and exposes the level through
 * getLevel.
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

public final class AllocationEffectAnalytic extends AbstractAnalytic<Map<String, Double>, ReturnsPAHolder> implements ReturnBasedPAAnalytic, ItfEffect {
	/**
	 * Built once at class load by createCatalogItem; it stays null if the reflective constructor
	 * lookup fails.
	 */
	public static final CatalogItem CATALOG_ITEM = createCatalogItem();
	private final String level;

	public AllocationEffectAnalytic(AssetDoubleAnalytic holdings, AssetDoubleAnalytic benchmark, String level) {
		// Casting the first element to Object lets one list hold the two analytics and the level
		// string together.
		super(Lists.newArrayList((Object) holdings, benchmark, level));
		this.level = level;
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}

	@Override
	public Map<String, Double> evaluate(EvaluationContext context, ReturnsPAHolder perfatt) {
		throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
	}
	
	/**
	 * Returns the level exactly as it was passed to the constructor, which does no check on it.
	 */
	public String getLevel() {
		return level;
	}

	private static CatalogItem createCatalogItem() {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		String msg = "The portfolio for which the allocation effects are to be computed";
		parameters.add(ParameterDefinition.createPortfolioParameter(msg));

		msg = "The benchmark to be used for attribution";
		parameters.add(ParameterDefinition.createBenchmarkParameter(msg));
	
		msg = "The nested level of the attribution";
		// The parameter order of portfolio, benchmark, then level mirrors the constructor's
		// argument order, which the catalog depends on.
		parameters.add(ParameterDefinition.createStringParameter("level", msg));
		
		CatalogItem cItem = null;
		try {
			Constructor<AllocationEffectAnalytic> ctor = AllocationEffectAnalytic.class.getConstructor(
					AssetDoubleAnalytic.class, AssetDoubleAnalytic.class, String.class);
			cItem = new CatalogItem("rb-allocation-effect", "Analytic returning the allocation effect for the given portfolio and benchmark", ctor,
					ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		return cItem;
	}

}
