package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.model.asset.Asset;

import java.util.Map;
import java.util.Set;

/**
 * Base interface for each analytic that returns a map from assets to values.
 * @param <V> The value type.
 */
public interface AssetAnalytic<V> extends Analytic<Map<Asset, V>, Set<Asset>> {

    /**
     * This narrows the result to an asset-keyed map. Implementations treat a null restrictedSet as
     * no restriction.
     */
    @Override
    Map<Asset, V> evaluate(EvaluationContext context, Set<Asset> restrictedSet);

}
