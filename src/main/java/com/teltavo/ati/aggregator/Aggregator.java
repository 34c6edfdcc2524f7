package com.teltavo.ati.aggregator;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;

import java.util.Map;

/**
 * General interface for aggregating a set of values defined on the assets to
 * the classification scheme in the sense of some notion of classification
 * summary analytics.
 *
 * The most common aggregations are weighted sums of the constituent values
 * (like in classification weights calculation), but aggregation can be done
 * according to different rules, that's why this interface exists.
 *
 * @param <V> the type of asset values evaluated by the aggregator
 */
public interface Aggregator<V> {

    /**
     * Traverses the classification tree in a bottom-up fashion and aggregates
     * all the values defined on the assets.
     *
     * @param context tyhe EvaluationContext of this evaluation
     * @param assetValues the values to be aggregated, defined on a subset of assets,
     * which might be some tradable universe or other 
     * asset
     * @param classif the classification whose constituents will be used in the
     * aggregation process
     * @return a map from the classification scheme nodes to the values obtained
     * by aggregating the asset values contained in the node.
     */
    public Map<ClassificationNode, V> aggregate(EvaluationContext context,
            Map<Asset, V> assetValues,
            Classification classif);
}
