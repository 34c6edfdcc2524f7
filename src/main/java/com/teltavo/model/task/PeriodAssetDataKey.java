package com.teltavo.model.task;

import com.teltavo.model.asset.Asset;
import com.google.common.base.Preconditions;

import org.joda.time.LocalDate;

/**
 * PeriodAssetDataKey Class <br>
 * 
 */
public class PeriodAssetDataKey {

    private final Asset asset; // The Teltavo asset.
    private final LocalDate periodDate; // The specific date of the data.

    /**
     * Constructor.
     * 
     * @param asset The Teltavo asset.
     * @param periodDate The date of the data.
     */
    public PeriodAssetDataKey(Asset asset, LocalDate periodDate) {

        // Both fields are required here, so equals, hashCode and toString can use them without
        // null checks.
        Preconditions.checkNotNull(asset, "asset cannot be null");
        Preconditions.checkNotNull(periodDate, "date cannot be null");

        this.asset = asset;
        this.periodDate = periodDate;
    }

    /**
     * Returns the Teltavo asset.
     * 
     * @return Asset
     */
    public Asset getAsset() {

        return this.asset;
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
        // Classes must match exactly rather than by instanceof, so an instance of a subclass never
        // equals a plain key.
        if (obj.getClass() != getClass()) {
            return false;
        }

        boolean equals = false;

        PeriodAssetDataKey pAssetKey = (PeriodAssetDataKey) obj;

        // Equals on PeriodDate;
        equals = this.periodDate.equals(pAssetKey.periodDate);

        // Equals on Asset. If equality is still maintained, check that condition also.
        if (equals) {

            equals = this.asset.equals(pAssetKey.asset);
        }

        return equals;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        int hashCode = 7;

        // Both hashes get the same weight, so the result is 7 + 37 * (asset hash + date hash); for
        // example, 2 and 3 give 7 + 74 + 111 = 192.
        hashCode += 37 * this.asset.hashCode();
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

        // Prints the asset's symbol, not the whole asset.
        return "asset = " + this.asset.getSymbol() + ", periodDate = " + this.periodDate;
    }
}
