package com.teltavo.attribution.returnsbased;

import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * A summary results holder for {@link ReturnsPA} component.
 * This class contains the returns based performance attribution summary results from
 * {@link ReturnsPA} of single period. This object is keyed by its only field period date.
 *
 */

public class ReturnsPASummaryResults {
    // period summary data object
    private final PeriodSummaryData pSummaryData;

    /**
     * The summary map is handed straight to PeriodSummaryData, keyed only by the period date.
     */
    public ReturnsPASummaryResults(LocalDate periodDate, Map<String, Object> summaryData) {
        this.pSummaryData = new PeriodSummaryData(new PeriodSummaryDataKey(periodDate), summaryData);
    }

    public PeriodSummaryData getPeriodSummaryData() {
        return pSummaryData;
    }

    /**
     * ReturnsPAResults.printSummaryCSV casts these values to Double, so they must be Doubles.
     */
    public Map<String, Object> getPeriodSummaryDataMap() {
        return pSummaryData.getSummaryData();
    }

}
