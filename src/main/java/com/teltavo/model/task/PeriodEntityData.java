package com.teltavo.model.task;

import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * PeriodEntityData Class <br>
 * 
 */
public class PeriodEntityData {

    /**
     * Key under which the currency flag is stored, in the same map as the caller's data entries.
     */
    private static final String IS_CURRENCY = "isACurrency"; // This is the key for the isACurrency flag
    private final PeriodEntityDataKey key; // The period and entity data key for the series.
    private final Map<String, Object> entityData; // The data points for the series.

    /**
     * Only the key is checked; entityData may be null and is kept by reference, not copied.
     */
    public PeriodEntityData(PeriodEntityDataKey pedKey, Map<String, Object> entityData) {

        Preconditions.checkNotNull(pedKey, "pedKey cannot be null");

        this.key = pedKey;
        this.entityData = entityData;
    }

    /**
     * Constructor.
     * 
     * @param pedKey
     * @param entityData
     * @param isCurrency True if the entity is a Currency
     */
    public PeriodEntityData(PeriodEntityDataKey pedKey, Map<String, Object> entityData, boolean isCurrency) {

        this(pedKey, entityData);
        // A flag value of 0.0 marks the entity as a currency
        if (isCurrency) {
            // Writes into the map the caller passed, so with isCurrency true that map must be
            // non-null and accept put.
            this.entityData.put(PeriodEntityData.IS_CURRENCY, 0.0);
        }
    }

    /**
     * Returns whether the entity is a Currency
     * 
     * @return boolean
     */
    public boolean isCurrency() {

        // The cast assumes any value under IS_CURRENCY is a Double. Only exactly 0.0 reads as a
        // currency; a missing entry or any other number gives false.
        Double d = this.entityData == null ? null : (Double) this.entityData.get(PeriodEntityData.IS_CURRENCY);
        if (d != null && d == 0.0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the data series key.
     * 
     * @return PeriodEntityDataKey
     */
    public PeriodEntityDataKey getKey() {

        return this.key;
    }

    /**
     * Returns the series data points.
     * 
     * @return Map
     */
    public Map<String, Object> getEntityData() {

        return this.entityData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        boolean equals = false;

        PeriodEntityData ped = (PeriodEntityData) obj;

        // Only the key decides equality and hashCode, so two objects with the same name and date
        // are equal whatever their data holds.
        equals = this.key.equals(ped.getKey());

        return equals;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        return this.key.hashCode();
    }

    /**
     * Return a string representation of the object.
     * 
     * @return String
     */
    @Override
    public String toString() {

        return this.key.toString() + ", " + this.entityData;
    }
}
