/*
 * Returns one fixed set of required data-element infos, the reference passed to the constructor,
 * for every period; subclasses still implement processPeriod.
 */
package com.teltavo.timeseries;

import java.util.Set;

public abstract class AbstractGenericTimeSeriesObject extends AbstractTimeSeriesObject {
    
    private final Set<DataElementInfo> req;
    
    public AbstractGenericTimeSeriesObject(String id, Set<DataElementInfo> dataElementInfos) {
        super(id);
        this.req = dataElementInfos;
    }
    
    @Override
    public final Set<DataElementInfo> getRequiredWorkspaceElementInfo(SinglePeriod p) {
        return this.req;
    }
    
}
