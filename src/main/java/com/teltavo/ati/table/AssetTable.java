package com.teltavo.ati.table;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The default implementation of the Table interface for asset related table.
 */
public class AssetTable extends AbstractTable<Asset, AssetAnalyticColumn<?>> {
    
    /**
     * Used as the row description when the context supplies no descriptions attribute.
     */
    private static final String EMPTY_STRING = "";
    
    /** The configuration of the table. */
    protected final AssetTableConfiguration config;

    /** The assets of the universe. */
    protected Set<Asset> assetSet;

    /** The descriptions (long names) of the assets. */
    protected final Attribute<String> descriptions;
    
    /** The evaluated data. */
    protected final List<ColumnValuePair<?>> columnValues = Lists.newArrayList();

    /**
     * Constructs a new instance from the configuration and the analytics context. 
     * @param config the configuration from which to extract the columns and the universe
     * @param context the analytics context containing the data and infrastructure layers
     */
    protected AssetTable(AssetTableConfiguration config, AnalyticsContext context) {
        // The column list is shared with the configuration, not copied.
        super(config.getColumns());
        this.config = config;
        this.descriptions = context.getAssetDescriptions();
    }

    /**
     * Evaluates the universe of the configuration and then all the columns against this universe.
     * @param eval the evaluation context
     */
    @Override
    protected void evaluateAll(EvaluationContext eval) {
        // Reset first, so that if the universe fails to evaluate the table has no rows rather than
        // stale or null keys.
        assetSet = Collections.emptySet();
        columnValues.clear();
        try {
            // The universe is evaluated unrestricted and only its keys are kept. Columns must come
            // after this because they are restricted to assetSet.
            assetSet = eval.evaluate(config.getUniverse(), null).keySet();
            // Evaluate all columns against the universe
            for (AssetAnalyticColumn<?> col : getColumns()) {
                evaluateColumn(col, eval);
            }
        } catch (EvaluationException e) {
            // Column failures are caught in evaluateColumn. So this handles a universe failure,
            // and then no column is evaluated.
            exceptions.add(e);
        }
    }
    
    private <V> void evaluateColumn(AssetAnalyticColumn<V> col, EvaluationContext eval)  {
        Map<Asset, V> values = null;
        try {
            values = eval.evaluate(col.getAnalytic(), assetSet);
        } catch (EvaluationException e) {
            e.setColumn(col);
            exceptions.add(e);
        }
        // A pair is added even on failure, with null values, so columnValues stays aligned with
        // the header order. It is cleared at the start of each evaluateAll call.
        columnValues.add(new ColumnValuePair<V>(col, values));
    }
    
    /**
     * Returns the universe of this table. 
     * @return the universe of this table. 
     */
    public AssetAnalytic<?> getUniverse() {
        return config.getUniverse();
    }
    
    @Override
    public boolean isTreeTable() {
        return false;
    }
    
    @Override
    public Row<Asset> getRow(Asset a) {
        List<Object> colValues = Lists.newArrayList();
        for (ColumnValuePair<?> col : columnValues) {
            // A failed column, or an asset missing from a column's map, gives a null cell.
            colValues.add(col.getValues() == null ? null : col.getValues().get(a));
        }
        String desc = descriptions == null ? EMPTY_STRING : descriptions.get(a);
        return new DefaultRow<Asset>(a, desc, colValues);
    }
    
    @Override
    public Set<Asset> getRowKeys() {
        // Null until evaluateAll has run, and empty if the universe failed.
        return assetSet;
    }

    /**
     * Pairs a column with its evaluated values. Values are null when the column's evaluation
     * threw.
     */
    protected static class ColumnValuePair<V> {

        private final AssetAnalyticColumn<V> column;

        private final Map<Asset, V> values;

        public ColumnValuePair(AssetAnalyticColumn<V> column, Map<Asset, V> values) {
            this.column = Preconditions.checkNotNull(column);
            this.values = values;
        }

        public AssetAnalyticColumn<V> getColumn() {
            return column;
        }

        public Map<Asset,V> getValues() {
            return values;
        }
    }
}
