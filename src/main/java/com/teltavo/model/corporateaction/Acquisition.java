package com.teltavo.model.corporateaction;

import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableMap;

import org.joda.time.LocalDate;

/**
 * The asset is taken over: each share is replaced by value units of the new asset.
 */
public class Acquisition extends AbstractCorporateAction {
    private static final String TYPE = "ACQUISITION";

    private final Asset newAsset;
    private final double value;

    public Acquisition(Asset asset, LocalDate date, int sequenceNumber, Asset newAsset, double value) {
        super(asset, date, TYPE, null, sequenceNumber);
        this.newAsset = newAsset;
        this.value = value;
        this.applyMap = ImmutableMap.of(newAsset, value);
    }

    public Asset getNewAsset() {
        return newAsset;
    }

    /**
     * @return the units of the new asset given for one share
     */
    public double getValue() {
        return value;
    }
}
