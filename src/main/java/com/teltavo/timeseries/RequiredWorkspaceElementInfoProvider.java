package com.teltavo.timeseries;

import java.util.Set;

/**
 * Tells the TimeSeriesProcessor which data elements to load before a period is processed.
 */
public interface RequiredWorkspaceElementInfoProvider {

    Set<DataElementInfo> getRequiredWorkspaceElementInfo(SinglePeriod p);
}
