package com.teltavo.timeseries;

import org.joda.time.LocalDate;

/**
 * A requested date range falls outside the available trading days. The start and end dates it
 * carries are the range corrected to the trading days, for a retry.
 */
public class TimeSeriesDateRangeException extends TimeSeriesException {

    private static final long serialVersionUID = 1L;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public TimeSeriesDateRangeException(String message, LocalDate startDate, LocalDate endDate) {
        super(message);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
