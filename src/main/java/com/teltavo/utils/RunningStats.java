package com.teltavo.utils;

/**
 * Keeps the mean of a series of values as they are added, without storing them.
 */
public class RunningStats {

    private long count;
    private double mean;

    public void add(double value) {
        count++;
        mean += (value - mean) / count;
    }

    /**
     * @return the mean of the values added so far, 0 when none were added
     */
    public double getMean() {
        return mean;
    }

}
