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

/**
 * This return-based performance attribution analytic returns the interaction effect 
 * for the specified portfolio and benchmark.
 */
public final class InteractionEffectAnalytic extends AbstractAnalytic<Map<String, Double>, ReturnsPAHolder> 
	implements ReturnBasedPAAnalytic, ItfEffect {
	/**
	 * Stays null if the reflective constructor lookup in create fails.
	 */
	public static final CatalogItem CATALOG_ITEM = create();
	
	private static CatalogItem create() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The portfolio for which the interaction effects are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "The benchmark to be used for attribution";
        // Parameter order is portfolio then benchmark, matching the constructor's argument order.
        parameters.add(ParameterDefinition.createBenchmarkParameter(msg));
        CatalogItem cItem = null;
        try {
            // Both arguments have the same type, so only their position tells the portfolio from
            // the benchmark.
            Constructor<InteractionEffectAnalytic> ctor = InteractionEffectAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
            cItem = new CatalogItem("rb-interaction-effect", "Analytic returning the interaction effect for the given portfolio and benchmark", ctor,
            		ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }

	/**
	 * The constructor for the InteractionEffectAnalytic. This analytic has the
	 * following parameters:
	 * <ul>
	 * <li><b>portfolio</b> The portfolio for which the interaction effects are to be computed
	 * <li><b>benchmark</b> The benchmark to be used for attribution
	 * </ul>
	 */
	public InteractionEffectAnalytic(AssetDoubleAnalytic holdings, AssetDoubleAnalytic benchmark) {
		// Keeps the portfolio-then-benchmark order of the catalog parameters.
		super(Lists.newArrayList(holdings, benchmark));
	}
	
	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}
	
	@Override
	public Map<String, Double> evaluate(EvaluationContext context, ReturnsPAHolder perfatt) {
		// Always throws. Interaction effects are supplied only by the precomputed PA task.
		throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
	}

}
