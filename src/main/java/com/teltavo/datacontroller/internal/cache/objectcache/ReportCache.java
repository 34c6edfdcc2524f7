/*
 * Evicts report data by a key made from the report id alone, with no date in it.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.model.report.RAReportData;

/**
 * 
 * @see RAReportData
 */
public class ReportCache extends BaseObjectCache<RAReportData>
{
    public ReportCache()
    {
        super("report");
    }

    public void evictRaReport(RAReportData reportData, EvictionClosure closure)
    {
        // The int id becomes a decimal string key, so report id 42 maps to key "42".
        evictElement(CacheKey.create(Integer.toString(reportData.getReportId())), closure);
    }
}
