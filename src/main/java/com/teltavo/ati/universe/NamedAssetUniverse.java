/*
 * Turns a fixed collection of asset id strings into a map from each resolvable asset to 1.0. Ids
 * are deduplicated when the object is built. Each evaluation resolves them again through the
 * controller reached from the context's base context.
 */
package com.teltavo.ati.universe;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AbstractAssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NamedAssetUniverse extends AbstractAssetDoubleAnalytic {

	/**
	 * Deduplicated copy of the constructor's ids, so later changes to the caller's collection do
	 * not affect evaluation.
	 */
	private final Set<String> assets;

	public static final CatalogItem CATALOG_ITEM;

	static {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		parameters.add(ParameterDefinition.createParameter(ParameterType.STRINGS, "holdings", "Assets as assetId collection"));
		CatalogItem cItem = null;
		try {
			Constructor<NamedAssetUniverse> ctor = NamedAssetUniverse.class.getConstructor(Collection.class);
			cItem = new CatalogItem("named-universe", "turns a set of assetIds into the corresponding assets", ctor,
					ParameterType.ASSET_DOUBLE, parameters);
		}
		catch (final NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		CATALOG_ITEM = cItem;
	}
	
	public NamedAssetUniverse(Collection <String> assets) {
		// The parent gets a one-element list holding the id collection itself, not its individual
		// ids.
		super(Lists.<Collection<String>>newArrayList(assets));
		this.assets = Sets.<String>newHashSet(assets);
	}
	
	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}
	
	@Override
	public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedSet) {
		Map<Asset, Double> ret = Maps.newHashMap();
		for (final String aid : this.assets) {
			final Asset a = context.getBaseContext().getController().getAsset(aid);
			// Ids for which getAsset returns null are skipped, so unknown ids shrink the result
			// rather than failing. restrictedSet is not consulted.
			if (a != null)
				ret.put(a, 1d);
		}
		return ret;
	}

}
