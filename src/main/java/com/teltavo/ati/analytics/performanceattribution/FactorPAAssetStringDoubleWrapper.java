/*
 * Re-keys a per-asset double map by asset symbol so that it can serve as a string-keyed factor PA
 * analytic. evaluate evaluates the wrapped AssetDoubleAnalytic through the context. It then copies
 * each value under its asset's symbol into a new HashMap.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.FactorPAHolder;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Wraps an AssetDoubleAnalytic into a string-double map keyed by asset symbol.
 */
public final class FactorPAAssetStringDoubleWrapper extends AbstractAnalytic<Map<String, Double>, FactorPAHolder>
		implements PAFactorAnalytic {
	/**
	 * Built in the static block at class load; it stays null if the one-argument constructor
	 * cannot be found.
	 */
	public static final CatalogItem CATALOG_ITEM;
	static {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		String msg = "The portfolio for which the contributions are to be computed";
		parameters.add(ParameterDefinition.createPortfolioParameter(msg));
		
		CatalogItem cItem = null;
		try {
			// The single catalog parameter corresponds to this constructor's only argument.
			Constructor<FactorPAAssetStringDoubleWrapper> ctor = FactorPAAssetStringDoubleWrapper.class
					.getConstructor(AssetDoubleAnalytic.class);
			cItem = new CatalogItem("fb-asset-string-double-wrapper",
					"Analytic returning the portfolio contribution for the given portfolio", ctor,
					ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		CATALOG_ITEM = cItem;
	}

	private final AssetDoubleAnalytic assetDoubleAnalytic;

	public FactorPAAssetStringDoubleWrapper(AssetDoubleAnalytic assetDoubleAnalytic) {
		super(Lists.newArrayList(assetDoubleAnalytic));
        this.assetDoubleAnalytic = assetDoubleAnalytic;
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}

	@Override
	public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder perfatt) {
		// The wrapped analytic is evaluated through the context with a null helper, so the values
		// are whatever the context returns for it.
		Map<Asset, Double> v = context.evaluate(assetDoubleAnalytic, null);
		Map<String, Double> result = Maps.newHashMap();
		for (Map.Entry<Asset, Double> entry : v.entrySet()) {
			// Assets that share a symbol collide and the entry visited last overwrites the earlier
			// ones. For example, two assets with symbol X and values 1.0 and 2.0 leave only one
			// value, depending on map iteration order.
			result.put(entry.getKey().getSymbol(), entry.getValue());
		}
		return result;
	}
}
