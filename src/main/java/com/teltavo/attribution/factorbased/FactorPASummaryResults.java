/*
 * Wraps one period's summary values in a PeriodSummaryData keyed by the period date.
 * getPeriodSummaryDataMap hands back the map held by that stored data, which the CSV printers
 * write out and FactorPAResults casts to Double.
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Factor Based PA period results
 */
public class FactorPASummaryResults {

    private final PeriodSummaryData pSummaryData;

    public FactorPASummaryResults(LocalDate periodDate, Map<String, Object> summaryData) {
        this.pSummaryData = new PeriodSummaryData(new PeriodSummaryDataKey(periodDate), summaryData);
    }

    public PeriodSummaryData getPeriodSummaryData() {
        return pSummaryData;
    }

    public Map<String, Object> getPeriodSummaryDataMap() {
        return pSummaryData.getSummaryData();
    }

}
