/*
 * Converts nanoseconds to milliseconds and turns two millisecond timestamps into an "hours,
 * minutes, seconds" text, using only constants and no shared state.
 */
package com.teltavo.utils;

import java.text.MessageFormat;

public final class ElapsedTime {

    public static final String END_BEFORE_START = "unknown - start time occurs after stop time";

    private static final String TEMPLATE = "{0} hrs {1} mins {2,number,##.###} secs";

    private static final float NANOS_IN_A_MILLI = 1000000.0f;

    // constructors

    private ElapsedTime() {

        // nothing to do

    } // constructor

    // methods

    public static float nanosToMillis(float nanos) {

        return nanos / NANOS_IN_A_MILLI;

    } // nanosToMillis

    public static String toString(long start, long stop) {
        String elapsedTime = null;

        long diff = stop - start;
        // A stop before start gives the fixed END_BEFORE_START text rather than negative fields.
        if (diff < 0) {
            elapsedTime = END_BEFORE_START;
        } else {
            // Example: start 0, stop 3723500 gives totalSecs 3723.5, hours 1, remainder 123.5,
            // mins 2, secs 3.5, formatted as "1 hrs 2 mins 3.5 secs".
            float totalSecs = diff / 1000.0f;
            int hours = (int) (totalSecs / 3600.0f);
            float secsLeftAfterHours = totalSecs % 3600.0f;
            int mins = (int) (secsLeftAfterHours / 60.0f);
            float secs = secsLeftAfterHours % 60.0f;

            final Object[] args = new Object[] {new Integer(hours), new Integer(mins), new Float(secs)};
            elapsedTime = MessageFormat.format(TEMPLATE, args);
        }

        return elapsedTime;
    } // toString

} // class ElapsedTime
