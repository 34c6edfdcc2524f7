package com.teltavo.ati.aggregator;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationNodeVisitor;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Aggregates the asset values through a linear combination.
 */
public class LinearAggregator implements Aggregator<Double> {

    /**
	 * Aggregates the asset values through the formula \sum_{i}w_{A,i}\,v_i, where v_i is the value of the i-th constituent (for the leaf nodes)
	 * of A and w_{A,i} is the weight in A of its i-th constituent (for the inner nodes).
	 *
     * @param context the EvaluationContext to be used in the evaluation. Should not be null.
     * @param assetValues the values for the assets to be aggregated. Should not be null.
     * @param classif the Classification to be used in the aggregation. Should not be null.
     * @return the aggregated values defined on the classification scheme
     */
    @Override
    public Map<ClassificationNode, Double> aggregate(EvaluationContext context, Map<Asset, Double> assetValues, Classification classif) {
        Preconditions.checkNotNull(context, "LinearAggregator's evaluation context cannot be null.");
        Preconditions.checkNotNull(assetValues, "LinearAggregator's asset values analytic cannot be null.");
        Preconditions.checkNotNull(classif, "LinearAggregator's classification cannot be null.");
        LinearVisitor visitor = new LinearVisitor(classif, assetValues);
        // Visit reads each child's stored value, so every child must be visited before its parent.
        // A parent reached first would unbox a missing entry and throw NullPointerException.
        ClassificationUtils.traverseDepthFirst(classif.getClassificationScheme().getRoot(), visitor, true, 0);
        return visitor.getAggregations();
    }

    /**
     * Visitor class to do the work of classification traversing and value aggregation.
     */
    private static class LinearVisitor implements ClassificationNodeVisitor {

        /**
         * Keyed by node, with one entry per visited node. It is handed to the caller as is,
         * without a copy.
         */
        private final Map<ClassificationNode, Double> aggregations = Maps.newHashMap();
        private final Classification classification;
        private final Map<Asset, Double> assetValues;

        /**
         * Initializes the visitor with the information on the classification and the asset values.
         * @param classif the classification of which nodes' weights need to be calculated
         * @param assetValues the asset values used for weight calculation
         */
        public LinearVisitor(Classification classif, Map<Asset, Double> assetValues) {
            this.classification = classif;
            this.assetValues = assetValues;
        }

        public Map<ClassificationNode, Double> getAggregations() {
            return aggregations;
        }

        /**
         * Computes and stores the node aggregation value.
         */
        @Override
        public void visit( ClassificationNode node, int level){
            double sum = 0.0;
            // A leaf without constituents keeps the 0.0 starting sum, so every visited node still
            // gets an entry.
            if (node.isLeaf()) {
                Attribute<Double> constituents = classification.getConstituents(node);
                if (constituents != null) {
                    // Only leaves read asset values; inner nodes combine the results already
                    // stored for their children.
                    sum = Analytics.computeInnerProduct(constituents, assetValues);
                }
            } else {
                for (ClassificationNode child : node.getChildren()) {
                    // Example: children aggregated to 2.0 and 4.0 with weights 0.25 and 0.75 give
                    // 0.5 + 3.0 = 3.5.
                    sum += (this.aggregations.get(child) * node.getWeight(child));
                }
            }
            this.aggregations.put(node, sum);
        }
    }
}
