package com.teltavo.model.corporateaction;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.google.common.collect.ImmutableMap;

import org.joda.time.LocalDate;

/**
 * A dividend paid in cash: each share is kept and brings value units of the cash asset.
 */
public class CashDividend extends AbstractCorporateAction {
    private static final String TYPE = "CASH_DIV";

    private final double value;
    private final CashAsset cashAsset;

    public CashDividend(Asset asset, LocalDate date, String subType, int sequenceNumber, double value, CashAsset cashAsset) {
        super(asset, date, TYPE, subType, sequenceNumber);
        this.value = value;
        this.cashAsset = cashAsset;
        this.applyMap = ImmutableMap.of(asset, 1.0, cashAsset, value);
    }

    /**
     * @return the dividend for one share, in units of the cash asset
     */
    public double getValue() {
        return value;
    }

    public CashAsset getCashAsset() {
        return cashAsset;
    }
}
