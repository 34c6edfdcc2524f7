/*
 * Models a corporate action after which a holder of the asset holds nothing: the apply map is set
 * empty, so not even the asset itself is kept.
 */
package com.teltavo.model.corporateaction;

import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableMap;

import org.joda.time.LocalDate;

/**
 * The asset ceases to exist: its shares become nothing.
 */
public class Termination extends AbstractCorporateAction {
    private static final String TYPE = "TERMINATION";

    public Termination(Asset asset, LocalDate date, int sequenceNumber) {
        super(asset, date, TYPE, null, sequenceNumber);
        this.applyMap = ImmutableMap.of();
    }
}
