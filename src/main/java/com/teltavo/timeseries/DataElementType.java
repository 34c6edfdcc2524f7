package com.teltavo.timeseries;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The kind of data a time-series object needs from the workspace for a period.
 */
public enum DataElementType {
    ATTRIBUTE;

    /**
     * The types that are read as attributes and prefetched by the TimeSeriesDataController.
     */
    public static final Set<DataElementType> ATTRIBUTE_TYPES = Collections.unmodifiableSet(EnumSet.of(ATTRIBUTE));
}
