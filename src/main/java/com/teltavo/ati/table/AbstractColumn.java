package com.teltavo.ati.table;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.google.common.base.Preconditions;

/**
 * Base column that holds a required name and the analytic that supplies its cell values.
 */
public abstract class AbstractColumn<A extends Analytic<?,?>> implements Column<A> {

    private final A analytic;

    private final String columnName;

    /**
     * Constructs a new instance using the analytic as the columns value provider and the given column name. 
     * @param col the column name
     * @param analytic the analytics to use for providing the values for each cell in this column
     */
    @SuppressWarnings("unchecked")
    public AbstractColumn(String col, A analytic) {
        // The name is checked first, so a null name fails before the analytic is looked at.
        columnName = Preconditions.checkNotNull(col, "column name required");
        // Reducible analytics are copied rather than used directly.
        this.analytic = (analytic instanceof ItfReducibleAnalytic) ? (A)((ItfReducibleAnalytic<?, ?>)analytic).copy() : analytic;
        // This checks the parameter after the field is set. A null analytic fails the instanceof
        // test, is stored as is, and then throws here.
        Preconditions.checkNotNull(analytic, "analytic required");
    }
    
    @Override
    public A getAnalytic() {
        return analytic;
    }
    
    @Override
    public String getName() {
        return columnName;
    }  
}
