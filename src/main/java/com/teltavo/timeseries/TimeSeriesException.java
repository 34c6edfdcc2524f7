package com.teltavo.timeseries;

/**
 * Checked failure to build or run a time series, e.g. an empty trading day calendar.
 */
public class TimeSeriesException extends Exception {

    private static final long serialVersionUID = 1L;

    public TimeSeriesException(String message) {
        super(message);
    }
}
