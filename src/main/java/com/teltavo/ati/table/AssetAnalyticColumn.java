package com.teltavo.ati.table;

import com.teltavo.ati.aggregator.Aggregator;
import com.teltavo.ati.analytics.asset.AssetAnalytic;

/**
 * Column over an asset analytic with an optional aggregator that AssetTreeTable uses for
 * classification nodes.
 */
public class AssetAnalyticColumn<V> extends AbstractColumn<AssetAnalytic<V>> {

    private final Aggregator<V> aggregator;

    public AssetAnalyticColumn(String name, AssetAnalytic<V> a) {
        // No aggregator, so this column shows null on classification rows of a tree table.
        this(name, a, null);
    }

    public AssetAnalyticColumn(String name, AssetAnalytic<V> a, Aggregator<V> aggregator) {
        super(name, a);
        this.aggregator = aggregator;
    }

    /**
     * Returns the aggregator associated with this column. Returns null if no aggregation is defined on the column. 
     * @return the aggregator associated with this column. 
     */
    public Aggregator<V> getAggregator() {
        return aggregator;
    }
}
