package com.teltavo.model.corporateaction;

import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableMap;

import org.joda.time.LocalDate;

/**
 * A change in the number of shares (such as a split): each share becomes sharesAdjustmentFactor
 * shares. A 2:1 split has a factor of 2.
 */
public class AdjustmentFactor extends AbstractCorporateAction {
    private static final String TYPE = "ADJ_FACTOR";

    private final double sharesAdjustmentFactor;

    public AdjustmentFactor(Asset asset, LocalDate date, String subType, int sequenceNumber, double sharesAdjustmentFactor) {
        super(asset, date, TYPE, subType, sequenceNumber);
        this.sharesAdjustmentFactor = sharesAdjustmentFactor;
        this.applyMap = ImmutableMap.of(asset, sharesAdjustmentFactor);
    }

    public double getSharesAdjustmentFactor() {
        return sharesAdjustmentFactor;
    }
}
