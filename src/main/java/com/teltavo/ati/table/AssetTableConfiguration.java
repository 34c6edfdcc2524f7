package com.teltavo.ati.table;

import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * The configuration/definition of a table. 
 * 
 * The ordering of the columns list defines the column ordering of the table.
 */
public class AssetTableConfiguration {

    /**
     * Held as given. The list order is the table's column order.
     */
    private final List<AssetAnalyticColumn<?>> columns;
    
    private final AssetAnalytic<?> universe;
    
    private final ClassificationAnalytic classification;

    /**
     * Constructs a new instance using the given universe and the specified optional classification. 
     * @param uv the universe for the table
     * @param cols the ordered set of columns for the table
     * @param classf the (optional) classification analytic to use for the rows
     */
    public AssetTableConfiguration(AssetAnalytic<?> uv, List<AssetAnalyticColumn<?>> cols, ClassificationAnalytic classf) {
        // Columns and universe are required. Classification may be null, which leaves the tree
        // table without a tree.
        this.columns = Preconditions.checkNotNull(cols, "columns can't be null");
        this.universe = Preconditions.checkNotNull(uv, "universe can't be null");
        this.classification = classf;
    }
    
    /**
     * Constructs a new instance using the given universe without a classification.
     * @param uv the universe for the table
     * @param cols the ordered set of columns for the table
     */
    public AssetTableConfiguration(AssetAnalytic<?> uv, List<AssetAnalyticColumn<?>> cols) {
        // The cast selects the ClassificationAnalytic overload, since a bare null would also match
        // the String constructor.
        this(uv, cols, (ClassificationAnalytic)null);
    }
    
    /**
     * Constructs a new instance using the given universe and the given classification name. 
     * @param uv the universe for the table
     * @param cols the ordered set of columns for the table
     * @param classf the name of the classification to use for the rows
     */
    public AssetTableConfiguration(AssetAnalytic<?> uv, List<AssetAnalyticColumn<?>> cols, String classf) {
        // The name is wrapped in a ClassificationLookup, so this constructor always sets a
        // non-null classification.
        this(uv, cols, new ClassificationLookup(classf));
    }
    
    /**
     * Returns the columns of the table configuration. 
     * @return the columns of the table configuration. 
     */
    public List<AssetAnalyticColumn<?>> getColumns() {
        return columns;
    }
    
    /**
     * Returns the universe of the table configuration. 
     * @return the universe of the table configuration. 
     */
    public AssetAnalytic<?> getUniverse() {
        return universe;
    }
    
    /**
     * Returns the classification analytic of the table configuration. 
     * @return the classification analytic of the table configuration, or null if none. 
     */
    public ClassificationAnalytic getClassification() {
        // AssetTreeTable builds its classification only when this is non-null.
        return classification;
    }
}
