package com.teltavo.model.task;

import com.teltavo.model.ModelBeanBase;
import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * PeriodSummaryData Class which contains a summary data row for an entire period. <br>
 * 
 */
public class PeriodSummaryData extends ModelBeanBase {

    private static final long serialVersionUID = 1L;

    private final PeriodSummaryDataKey key; // The period key for this summary data.
    private final Map<String, Object> summaryData; // The data points for the series.

    /**
     * Constructor.
     * 
     * @param psdKey The period summary data key.
     * @param summaryData The data.
     */
    public PeriodSummaryData(PeriodSummaryDataKey psdKey, Map<String, Object> summaryData) {

        // Only the key is required. summaryData may be null and is kept by reference, so the
        // caller's later changes show through getSummaryData.
        Preconditions.checkNotNull(psdKey, "periodSummaryDataKey cannot be null");

        this.key = psdKey;
        this.summaryData = summaryData;
    }

    /**
     * Returns the data series key.
     * 
     * @return PeriodSummaryDataKey
     */
    public PeriodSummaryDataKey getKey() {

        return this.key;
    }

    /**
     * Returns the series data points.
     * 
     * @return Map
     */
    public Map<String, Object> getSummaryData() {

        return this.summaryData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        boolean equals = false;

        PeriodSummaryData psd = (PeriodSummaryData) obj;

        // Only the key decides equality and hashCode, so two rows for the same period date are
        // equal whatever data they hold.
        equals = this.key.equals(psd.getKey());

        return equals;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        return this.key.hashCode();
    }
}
