package com.teltavo.ati.table.timeseries;

import com.teltavo.timeseries.SinglePeriod;
import com.google.common.base.Preconditions;

/**
 * An object that uniquely identifies a row of a time series table. Each row key is identified by its period of
 * evaluation and another object called <b>keyObject</b>. The <b>keyObject</b> can be equal to:
 * <ul>
 * <li><tt>null</tt></li>
 * <li>an instance of ClassificationNode for the Risk Factor table and the TS Returns PA table.</li>
 * </ul>
 */
public class TimeSeriesRowKey<K> {

    private final K keyObject;

    private final SinglePeriod keyPeriod;

    /**
     * Constructs a row key from the two required values.
     * 
     * @param d period of evaluation, must not be null
     * @param o object linked to the row
     */
    public TimeSeriesRowKey(SinglePeriod d, K o) {
        // The period is required because equals and hashCode dereference it. The key object may be
        // null.
        Preconditions.checkNotNull(d, "Row key date can't be null");
        this.keyPeriod = d;
        this.keyObject = o;
    }

    /**
     * Retrieves the object linked to the row.
     * 
     * @return the object linked to the row
     */
    public K getKeyObject() {
        return keyObject;
    }

    /**
     * Retrieves the period this row key is attached to.
     * 
     * @return the period of evaluation
     */
    public SinglePeriod getKeyPeriod() {
        return keyPeriod;
    }

    @Override
    public boolean equals(Object o) {
        // Matches any TimeSeriesRowKey whatever its type argument. Keys are equal when periods are
        // equal and key objects are both null or equal.
        if (o instanceof TimeSeriesRowKey) {
            TimeSeriesRowKey<?> tsrk = (TimeSeriesRowKey<?>) o;
            return (tsrk.keyPeriod.equals(this.keyPeriod) && (tsrk.keyObject == null ? this.keyObject == null
                    : tsrk.keyObject.equals(this.keyObject)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null key object contributes 0, so the hash is then 3 × the
        // period's hash.
        return 3 * this.keyPeriod.hashCode() + (this.keyObject == null ? 0 : 5 * this.keyObject.hashCode());
    }

}
