package com.teltavo.model.corporateaction;

import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableMap;

import org.joda.time.LocalDate;

/**
 * A corporate action on an asset: an event on a date that changes what a holder of one share of
 * the asset holds. Actions of one asset and date are applied in the order of their sequence
 * numbers.
 * @see AbstractCorporateAction
 */
public interface CorporateAction {

    LocalDate getDate();

    Asset getAsset();

    /**
     * @return the type of the action, such as CASH_DIV or ADJ_FACTOR
     */
    String getType();

    /**
     * @return the sub type of the action (for example franking-credit for a cash dividend), or null
     */
    String getSubType();

    int getSequenceNumber();

    /**
     * Applies the action to one share of the asset.
     * @return what one share of the asset becomes: each resulting asset with its quantity. The
     * asset itself is kept only if it is in the map.
     */
    ImmutableMap<Asset, Double> apply();
}
