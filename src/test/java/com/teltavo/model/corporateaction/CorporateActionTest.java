package com.teltavo.model.corporateaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.asset.SimpleAsset;
import com.google.common.collect.ImmutableMap;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * apply() tells what one share becomes; the return calculators multiply each entry by the shares
 * held, and keep the asset only if it is in the map.
 */
public class CorporateActionTest {

    private static final LocalDate DATE = new LocalDate(2011, 3, 15);
    private static final Asset OLD = new SimpleAsset("OLD");
    private static final Asset NEW = new SimpleAsset("NEW");
    private static final CashAsset CASH = new CashAsset("CSH_USD__");

    @Test
    public void eachActionMapsOneShareToWhatTheHolderHoldsAfterwards() {
        // a cash dividend keeps the share and brings 0.5 of cash
        CorporateAction dividend = new CashDividend(OLD, DATE, "franking-credit", 1, 0.5, CASH);
        assertEquals(ImmutableMap.of(OLD, 1.0, CASH, 0.5), dividend.apply());
        assertEquals("CASH_DIV:franking-credit", dividend.getType() + ":" + dividend.getSubType());
        // a 3:2 split makes 1.5 shares of each
        CorporateAction split = new AdjustmentFactor(OLD, DATE, null, 1, 1.5);
        assertEquals(ImmutableMap.of(OLD, 1.5), split.apply());
        assertEquals("ADJ_FACTOR", split.getType());
        // a take-over replaces each share by 0.8 of the buyer
        assertEquals(ImmutableMap.of(NEW, 0.8), new Acquisition(OLD, DATE, 1, NEW, 0.8).apply());
        // a spin-off keeps the share and adds 0.25 of the new company
        assertEquals(ImmutableMap.of(OLD, 1.0, NEW, 0.25), new Spinoff(OLD, DATE, 1, NEW, 0.25).apply());
        // a termination leaves nothing
        CorporateAction end = new Termination(OLD, DATE, 2);
        assertTrue(end.apply().isEmpty());
        assertEquals("TERMINATION", end.getType());
    }

    @Test
    public void actionsOfOneKindAreTheSameActionByAssetDateAndSequence() {
        assertEquals(new CashDividend(OLD, DATE, null, 1, 0.5, CASH), new CashDividend(OLD, DATE, "special", 1, 0.7, CASH));
        assertEquals(new CashDividend(OLD, DATE, null, 1, 0.5, CASH).hashCode(),
                new CashDividend(OLD, DATE, "special", 1, 0.7, CASH).hashCode());
        assertNotEquals(new CashDividend(OLD, DATE, null, 1, 0.5, CASH), new CashDividend(OLD, DATE, null, 2, 0.5, CASH));
        assertNotEquals(new CashDividend(OLD, DATE, null, 1, 0.5, CASH), new AdjustmentFactor(OLD, DATE, null, 1, 1.5));
    }
}
