package com.teltavo.model.task;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.joda.time.LocalDate;

/**
 * PeriodSummaryDataKey Class which contains the period date for a PeriodSummaryData object. <br>
 * 
 */
public class PeriodSummaryDataKey implements Serializable {

    /**
     * The period date is the only state, so it alone defines equality, the hash and the string
     * form.
     */
    private static final long serialVersionUID = 1L;
    private final LocalDate periodDate; // The specific date of the data.

    /**
     * Constructor.
     * 
     * @param periodDate The date for the data.
     */
    public PeriodSummaryDataKey(LocalDate periodDate) {

        // Null is rejected here, so equals and hashCode need no null checks.
        Preconditions.checkNotNull(periodDate, "date cannot be null");

        this.periodDate = periodDate;
    }

    /**
     * Returns the period date.
     * 
     * @return LocalDate
     */
    public LocalDate getPeriodDate() {

        return this.periodDate;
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

        PeriodSummaryDataKey pSummaryKey = (PeriodSummaryDataKey) obj;

        // Equals on PeriodDate;
        return this.periodDate.equals(pSummaryKey.periodDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        int hashCode = 7;

        // For example, a date hash of 10 gives 7 + 370 = 377.
        hashCode += 37 * this.periodDate.hashCode();

        return hashCode;
    }

    /**
     * Return a string representation of the object.
     * 
     * @return String
     */
    @Override
    public String toString() {

        return "periodDate = " + this.periodDate;
    }
}
