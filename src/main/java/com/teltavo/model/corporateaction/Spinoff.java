package com.teltavo.model.corporateaction;

import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableMap;

import org.joda.time.LocalDate;

/**
 * A part of the company is spun off: each share is kept and brings value units of the new asset.
 */
public class Spinoff extends AbstractCorporateAction {
    private static final String TYPE = "SPIN_OFF";

    private final Asset newAsset;
    private final double value;

    public Spinoff(Asset asset, LocalDate date, int sequenceNumber, Asset newAsset, double value) {
        super(asset, date, TYPE, null, sequenceNumber);
        this.newAsset = newAsset;
        this.value = value;
        this.applyMap = ImmutableMap.of(asset, 1.0, newAsset, value);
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
