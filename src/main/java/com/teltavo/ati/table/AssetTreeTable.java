package com.teltavo.ati.table;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * An asset table whose values can additionally be aggregated along the classification defined for the table.
 * Assets of the universe not contained in the classification are put under an Unknown node.
 * 
 * Columns can have an aggregator defined to aggregate the column values along the classification. 
 */
public class AssetTreeTable extends AssetTable {
    
    /** Name of the nodes holding unknown assets. */
    public static final String UNKNOWN = "Unknown";
    
    /** The empty leaf node used to store unknown assets. */
    public static final ClassificationNode UNKNOWN_LEAF_NODE = new ClassificationNode(UNKNOWN, UNKNOWN, null);

    /** The classification inherited from the configuration and augmented by an additional Unknown node if needed. */
    private Classification classification;

    /** The aggregated values of each column by classification node. */
    private final Map<AssetAnalyticColumn<?>, Map<ClassificationNode, ?>> aggColumnValues = Maps.newHashMap();

    /**
     * Constructs a new instance from the configuration and the analytics context. 
     * @param config the configuration from which to extract the columns, the universe and the classification
     * @param context the analytics context containing the data and infrastructure layers
     */
    protected AssetTreeTable(AssetTableConfiguration config, AnalyticsContext context) {
        // Classification and aggregates stay empty until evaluateAll runs.
        super(config, context);
    }

    @Override
    protected void evaluateAll(EvaluationContext eval) {
        // The base evaluation must run first: building the classification needs assetSet, and
        // aggregation needs columnValues.
        super.evaluateAll(eval);
        ClassificationAnalytic clsAnalytic = config.getClassification();
        // Without a classification the table stays flat, and isTreeTable returns false.
        if (clsAnalytic != null) {
            try {
                // If the classification fails, no column is aggregated and classification stays
                // null.
                buildTableClassificationAndNodeConstituents(clsAnalytic, eval);
                // Aggregate the values of the columns along the classification
                for (ColumnValuePair<?> colVal : columnValues) {
                    aggregateColumnValues(eval, colVal);
                }
            } catch (EvaluationException e) {
                exceptions.add(e);
            }                
        }
    }
    
    private <V> void aggregateColumnValues(EvaluationContext eval, ColumnValuePair<V> colVal) {
        Map<Asset, V> values = colVal.getValues();
        AssetAnalyticColumn<V> column = colVal.getColumn();
        // Columns without an aggregator, or whose evaluation failed, get no aggregated map and
        // show null on node rows.
        if (column.getAggregator() != null && values != null) {
            // Aggregation uses the rebuilt classification, which is restricted to the universe and
            // may include the Unknown branch.
            aggColumnValues.put(column, column.getAggregator().aggregate(eval, values, classification));
        }
    }

    /**
     * Builds the classification of the tree table, whose node constituents are restricted to assets of the universe,
     * with an additional Unknown branch holding the assets not contained in the classification.
     * @param clsAnalytic classification analytic
     * @param eval evaluation context
     */
    private void buildTableClassificationAndNodeConstituents(ClassificationAnalytic clsAnalytic, EvaluationContext eval) {
        // Evaluated against the universe computed by the base evaluation.
        Classification originalClassification = eval.evaluate(clsAnalytic, assetSet);
        ClassificationScheme originalScheme = originalClassification.getClassificationScheme();
        // Balance is required because the Unknown branch is built with one fixed depth taken from
        // the scheme's number of levels.
        if (!originalScheme.isBalanced()) {
            // Only balanced classification schemes are supported
            throw new EvaluationException("classification '" + originalClassification.getName() + "' does not contain balanced scheme", eval.getBaseContext(), null);
        } else {
            // Starts with every universe asset. Leaves remove the assets they hold, and whatever
            // remains goes under Unknown. A tree set requires Asset to be comparable.
            SortedSet<Asset> unclassifiedAssets = Sets.newTreeSet(assetSet);
            Map<ClassificationNode, Attribute<Double>> attConstituents = Maps.newHashMap();
            // Built before the copy, so the root copy can attach this chain.
            ClassificationNode unknownRootNode = createUnknownNodes(originalScheme.getNumberOfLevels());
            ClassificationNode rootNode = copyClassificationNodesAndBuildMaps(originalClassification, originalScheme.getRoot(), assetSet, attConstituents, unknownRootNode, unclassifiedAssets);
            ClassificationScheme scheme = new ClassificationScheme(
                    originalScheme.getName(),
                    originalScheme.getDescription(),
                    originalScheme.getDate(),
                    rootNode,
                    originalScheme.getNonRootLevels(),
                    originalScheme.getTags());
            // The Unknown leaf gets constituents only when some universe assets are unclassified,
            // each with weight 1.0.
            if (!unclassifiedAssets.isEmpty()) {
                // We have to add new attribute to hold unclassified assets
                SortedMap<Asset, Double> unclassifiedAssetMap = Maps.newTreeMap();
                for (Asset a : unclassifiedAssets) {
                    unclassifiedAssetMap.put(a, 1.0d);
                }
                Attribute<Double> unknonwnAssetAttribute = Attribute.getDoubleInstance(UNKNOWN, UNKNOWN, originalClassification.getDate(), UnitType.NUMBER, unclassifiedAssetMap.entrySet(), null);
                // UNKNOWN_LEAF_NODE is one shared static node, so every tree table uses the same
                // key for its Unknown leaf.
                attConstituents.put(UNKNOWN_LEAF_NODE, unknonwnAssetAttribute);
            }
            classification = new Classification(
                    originalClassification.getName(),
                    originalClassification.getDescription(),
                    originalClassification.getDate(),
                    scheme,
                    attConstituents,
                    originalClassification.getTags());
        }
    }
    
    /**
     * Builds the chain hung under the root, ending at UNKNOWN_LEAF_NODE. For 4 levels: Unknown-1,
     * then Unknown-2, then the leaf. For 2 levels or fewer, the leaf alone is returned.
     */
    private ClassificationNode createUnknownNodes(int levels) {
        ClassificationNode node = UNKNOWN_LEAF_NODE; 
        for (int level = levels - 1; level > 1; level--) {
            node = addUnknownNode(node, level - 1);
        }
        return node;
    }
    
    private ClassificationNode addUnknownNode(ClassificationNode child, int level) {
        Map<ClassificationNode, Double> children = Maps.newHashMap();
        children.put(child, 1.0d);
        // Each intermediate node has weight 1.0, the name Unknown-<level>, description Unknown and
        // a null code.
        return new ClassificationNode(UNKNOWN + "-" + level, UNKNOWN, null, children);
    }
    
    /**
     * Copies the subtree depth-first. Leaf constituents are kept only for assets in uv, and those
     * assets are removed from unclassifiedAssets.
     */
    private ClassificationNode copyClassificationNodesAndBuildMaps(Classification classf, ClassificationNode node, Set<Asset> uv, Map<ClassificationNode, Attribute<Double>> attConstits, ClassificationNode unknownRootNode, SortedSet<Asset> unclassifiedAssets) {
        ClassificationNode nodeCopy = null;
        if (node.isLeaf()) {
            nodeCopy = new ClassificationNode(node.getName(), node.getDescription(), node.getCode());
            Attribute<Double> constits = classf.getConstituents(node);
            // A leaf without constituents gets no entry in attConstits.
            if (constits != null) {
                // Entries are added below only for assets in the universe.
                Attribute<Double> constitsCopy = constits.makeMetaDataOnlyCopy();
                for (Map.Entry<Asset, Double> entry : constits.entrySet()) {
                    Asset a = entry.getKey();
                    if (uv.contains(a)) {
                        constitsCopy.put(a, entry.getValue());
                        // An asset counts as classified once any leaf holds it.
                        unclassifiedAssets.remove(a);
                    }
                }
                attConstits.put(nodeCopy, constitsCopy);
            }
            return nodeCopy;
        } else {
            Map<ClassificationNode, Double> children = Maps.newHashMap();
            SortedMap<Asset, Double> assetConstituents = Maps.newTreeMap();
            for (ClassificationNode child : node.getChildren()) {
                ClassificationNode childCopy = copyClassificationNodesAndBuildMaps(classf, child, uv, attConstits, unknownRootNode, unclassifiedAssets);
                // Child weights are kept from the original node.
                children.put(childCopy, node.getWeight(child));
            }
            // The root is recognised by name. This runs after every child has been recursed, so
            // unclassifiedAssets is already final here.
            if (node.getName().equals(classf.getClassificationScheme().getRoot().getName()) && !unclassifiedAssets.isEmpty()) {
                // The Unknown chain is attached only under the root, with weight 1.0.
                children.put(unknownRootNode, 1.0d);
                for (Asset a : unclassifiedAssets) {
                    assetConstituents.put(a, 1.0d);
                }
            }
            nodeCopy = new ClassificationNode(node.getName(), node.getDescription(), node.getCode(), children);
            return nodeCopy;
        }
    }
    
    /**
     * Cells follow the configuration's column order, so they line up with the header row. Columns
     * without aggregated values give null.
     */
    public Row<ClassificationNode> getRow(ClassificationNode node) {
        List<Object> colValues = Lists.newArrayList();
        for (AssetAnalyticColumn<?>col : config.getColumns()) {
            Map<ClassificationNode, ?> aggValues = aggColumnValues.get(col);
            if (aggValues == null) {
                colValues.add(null);
            } else {
                colValues.add(aggValues.get(node));
            }
        }
        return new DefaultRow<ClassificationNode>(node, node.getDescription(), colValues);
    }
    
    /**
     * Returns the final table classification to use to display the table.
     * @return the final table classification to use to display the table. 
     */
    public Classification getClassification() {
        return classification;
    }

    @Override
    public boolean isTreeTable() {
        // True only after evaluateAll has built a classification. It stays false with no
        // classification, or when building one failed.
        return classification != null;
    }
    
}
