/*
 * Computes the assets yielded by both operand analytics and reports each with the value 1.0. A
 * static block creates the catalog entry from the public two-argument constructor, which lets the
 * catalog build the analytic reflectively from two asset-set parameters, and getCatalogItem hands
 * back that shared entry. Evaluation compares only the key sets of the operands' results.
 */
package com.teltavo.ati.universe;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AbstractAssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytic that returns the result of the set intersection operation between two sets of assets
 * defined as assetSetAnalytic-S.
 */
public final class AssetIntersectionAnalytic extends AbstractAssetDoubleAnalytic {

	private final AssetAnalytic<?> firstAssetSet;

	private final AssetAnalytic<?> secondAssetSet;

	public static final CatalogItem CATALOG_ITEM;

	static {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		ParameterType type = ParameterType.ASSET_SET;
		parameters.add(ParameterDefinition.createParameter(type, "assetset1", "The first set of assets for set operation"));
		parameters.add(ParameterDefinition.createParameter(type, "assetset2", "The second set of assets for set operation"));
		CatalogItem cItem = null;
		try {
			// If this lookup fails, the stack trace is printed and CATALOG_ITEM stays null, so
			// this parameter list must match the constructor below.
			Constructor<AssetIntersectionAnalytic> ctor = AssetIntersectionAnalytic.class.getConstructor(AssetAnalytic.class,
					AssetAnalytic.class);
			cItem = new CatalogItem("asset-intersection-analytic",
					"Analytic returning the retult of the intersection set operation defined by this instance applied to sets of assets",
					ctor, ParameterType.ASSET_SET, parameters);
		}
		catch (final NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		CATALOG_ITEM = cItem;
	}

	public AssetIntersectionAnalytic(AssetAnalytic<?> firstAssetSet, AssetAnalytic<?> secondAssetSet) {
		// The parent receives both operands, in the same order as the fields.
		super(Lists.<AssetAnalytic<?>> newArrayList(firstAssetSet, secondAssetSet));
		this.firstAssetSet = firstAssetSet;
		this.secondAssetSet = secondAssetSet;
	}

	@Override
	public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedSet) {
		// restrictedSet is unused, and both operands are evaluated with a null restriction. copyOf
		// freezes the lazy intersection view, whose order follows the first set; for example, {A,
		// B, C} and {B, C, D} give {B, C}.
		Set<Asset> resultAssetSet = ImmutableSet.copyOf(Sets.intersection(context.evaluate(this.firstAssetSet, null).keySet(),
				context.evaluate(this.secondAssetSet, null).keySet()));
		
		Map<Asset, Double> result = Maps.newHashMap();
		for (Asset a: resultAssetSet)
			result.put(a, 1d);
		return result;
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}
}
