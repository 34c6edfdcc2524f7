package com.teltavo.model.task;

import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * PeriodAssetData Class which contains the result data of one asset on one period date. <br>
 * 
 */
public class PeriodAssetData {

    private final PeriodAssetDataKey key; // The asset and period key for this data.
    private final Map<String, Object> assetData; // The data points for the asset.

    /**
     * Constructor.
     * 
     * @param padKey The period asset data key.
     * @param assetData The data.
     */
    public PeriodAssetData(PeriodAssetDataKey padKey, Map<String, Object> assetData) {

        // Only the key is checked; assetData is kept by reference, not copied.
        Preconditions.checkNotNull(padKey, "padKey cannot be null");

        this.key = padKey;
        this.assetData = assetData;
    }

    /**
     * Returns the data key.
     * 
     * @return PeriodAssetDataKey
     */
    public PeriodAssetDataKey getKey() {

        return this.key;
    }

    /**
     * Returns the asset data points.
     * 
     * @return Map
     */
    public Map<String, Object> getAssetData() {

        return this.assetData;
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

        PeriodAssetData pad = (PeriodAssetData) obj;

        // Only the key decides equality and hashCode.
        return this.key.equals(pad.getKey());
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

        return this.key.toString() + ", " + this.assetData;
    }
}
