package com.teltavo.ati.table;

import com.teltavo.ati.analytics.Analytic;

/**
 * Defines a column, i.e. interface for accessing to the column name and its analytic.
 */
public interface Column<A extends Analytic<?,?>> {

    /**
     * Returns the analytic to be used for the columns values.
     * @return the analytic to be used for the columns values.
     */
    A getAnalytic();
    
    /**
     * Returns the name of the column. This will be used for column headers.
     * @return the name of the column.
     */
    String getName();
}
