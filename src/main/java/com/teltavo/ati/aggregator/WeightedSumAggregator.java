package com.teltavo.ati.aggregator;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationNodeVisitor;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * Aggregates the asset values through a weighted sum of constituent values (hence the name).
 */
public class WeightedSumAggregator implements Aggregator<Double> {

    /**
     * Kept as an analytic and evaluated on each aggregate call, against that call's context.
     */
    private final AssetAnalytic<Double> assetWeights;

    /**
     * Initializes the aggregator with an analytic for the asset weights
     * used in the weighted sum.
     */
    public WeightedSumAggregator(AssetAnalytic<Double> assetWeights) {
        Preconditions.checkNotNull(assetWeights, "WeightedSumAggregator's asset weights cannot be null." );
        this.assetWeights = assetWeights;
    }

    /**
	 * Aggregates the asset values through the formula \sum_{i}w_{A,i} w_{i}\,v_i, where v_i is the
	 * value of the i-th constituent (for the leaf nodes) of A and w_{A,i}
	 * is the weight in A of its i-th constituent (for the inner nodes).
     *
     * @param context the EvaluationContext to be used in the evaluation. Should not be null.
     * @param assetValues the values for the assets to be aggregated. Should not be null.
     * @param classif the Classification to be used in the aggregation. Should not be null.
     * @return the aggregated values defined on the classification scheme
     */
    @Override
    public Map<ClassificationNode, Double> aggregate(EvaluationContext context, Map<Asset, Double> assetValues, Classification classif) {
        Preconditions.checkNotNull(context, "WeightedSumAggregator's evaluation context cannot be null.");
        Preconditions.checkNotNull(assetValues, "WeightedSumAggregator's asset values analytic cannot be null.");
        Preconditions.checkNotNull(classif, "WeightedSumAggregator's classification cannot be null.");
        // Weights are evaluated only for assets that carry a value, so assets outside assetValues
        // never get a weight.
        Set<Asset> restrictedSet = assetValues.keySet();

        // getting the asset weights
        Map<Asset, Double> weights = context.evaluate( assetWeights, restrictedSet);

        // Values go before weights here, matching the constructor's parameter order.
        NodeVisitor visitor = new NodeVisitor(classif, assetValues, weights);
        // Each child's result must be stored before its parent is visited, or the unboxing in
        // visit throws NullPointerException.
        ClassificationUtils.traverseDepthFirst(classif.getClassificationScheme().getRoot(), visitor, true, 0);
        return visitor.getAggregations();
    }

    /**
     * Visitor class to do the work of classification traversing and value aggregation.
     */
    private static class NodeVisitor implements ClassificationNodeVisitor {

        private final Map<ClassificationNode, Double> aggregations = Maps.newHashMap();
        private final Classification classification;
        private final Map<Asset, Double> assetWeights;
        private final Map<Asset, Double> assetValues;

        /**
         * Initializes the visitor with the information on the classification and the asset
         * values and weights.
         * @param classif the classification of which nodes' weights need to be calculated
         * @param assetValues the asset values used for weight calculation
         * @param assetWeights the asset weights used for weight calculation
         */
        public NodeVisitor(Classification classif, Map<Asset, Double> assetValues, Map<Asset, Double> assetWeights) {
            this.classification = classif;
            this.assetValues = assetValues;
            this.assetWeights = assetWeights;
        }

        public Map<ClassificationNode, Double> getAggregations() {
            return aggregations;
        }

        /**
         * Computes and stores the node aggregation value.
         */
        @Override
        public void visit(ClassificationNode node, int level) {
            double sum = 0.0;
            if (node.isLeaf()) {
                Attribute<Double> constituents = classification.getConstituents(node);
                if (constituents != null) {
                    // Each constituent weight is multiplied by its asset's value, and the products
                    // are then summed against the asset weights. Example: constituent weight 0.5,
                    // value 2.0 and asset weight 0.1 give 0.1 * (0.5 * 2.0) = 0.1 for that asset.
                    Map<Asset, Double> nodeValues = Analytics.computePointwiseProduct(constituents, assetValues);
                    sum = Analytics.computeInnerProduct(assetWeights, nodeValues);
                }
            } else {
                for (ClassificationNode child : node.getChildren()) {
                    // Asset weights enter once, at the leaves; inner nodes apply only their child
                    // weights. Example: children 0.1 and 0.3 with weights 0.5 each give 0.2.
                    sum += (this.aggregations.get(child) * node.getWeight(child));
                }
            }
            this.aggregations.put(node, sum);
        }
    }
}
