/*
 * Checks that the Attribute factories accept a unit type only with the value type of its group,
 * and that cast hands back the very same attribute only when the unit fits the requested class. It
 * also checks that a copy, and the asset set an attribute hands out, can be changed without
 * touching the attribute itself.
 */
package com.teltavo.model.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.model.UnitType;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Arrays;
import java.util.Collections;

import org.joda.time.LocalDate;
import org.junit.Test;

public class AttributeTest {

    private static final LocalDate DATE = new LocalDate(2011, 3, 31);

    @Test
    public void eachValueTypeTakesOnlyTheUnitsOfItsOwnGroup() {
        // Double: NUMBER, SHARES; String: TEXT; CurrencyValue: PRICE, CURRENCY; nothing else
        assertRejected(() -> Attribute.getDoubleInstance("a", "a", DATE, UnitType.TEXT));
        assertRejected(() -> Attribute.getDoubleInstance("a", "a", DATE, UnitType.PRICE));
        assertRejected(() -> Attribute.getStringInstance("a", "a", DATE, UnitType.NUMBER));
        assertRejected(() -> Attribute.getCurrencyValueInstance("a", "a", DATE, UnitType.SHARES));
        // Integer belongs to no unit group, so even NUMBER is refused.
        assertRejected(() -> Attribute.getInstance("a", "a", DATE, UnitType.NUMBER, Integer.class));
        // A null unit type is refused like a mismatched one.
        assertRejected(() -> Attribute.getInstance("a", "a", DATE, null, Double.class));

        // getInstance with an explicit class accepts the same pairs the typed factories do, and
        // keeps the unit type it was given.
        assertEquals(UnitType.SHARES, Attribute.getInstance("a", "a", DATE, UnitType.SHARES, Double.class).getUnitType());
        assertEquals(UnitType.PRICE, Attribute.getInstance("a", "a", DATE, UnitType.PRICE, CurrencyValue.class).getUnitType());
        assertEquals(UnitType.TEXT, Attribute.getInstance("a", "a", DATE, UnitType.TEXT, String.class).getUnitType());
    }

    @Test
    public void castReturnsTheSameAttributeOnlyForTheTypeItsUnitStandsFor() {
        Attribute<?> shares = Attribute.getDoubleInstance("shares", "shares", DATE, UnitType.SHARES);
        Attribute<?> prices = Attribute.getCurrencyValueInstance("price", "price", DATE, UnitType.PRICE);

        // cast returns the same object, not a wrapper, when the unit matches the class.
        assertSame(shares, Attribute.cast(shares, Double.class));
        assertSame(prices, Attribute.cast(prices, CurrencyValue.class));
        // A null attribute casts to null instead of throwing.
        assertNull(Attribute.cast(null, Double.class));
        try {
            Attribute.cast(prices, Double.class);
            fail("a PRICE attribute holds currency values");
        } catch (ClassCastException expected) {
            // The exception message names the attribute, here price.
            assertTrue(expected.getMessage().contains("price"));
        }
        try {
            Attribute.cast(shares, String.class);
            fail("a SHARES attribute holds numbers");
        } catch (ClassCastException expected) {
            // expected
        }
    }

    @Test
    public void copiesAndAssetSetsAreDetachedFromTheAttribute() {
        Attribute<CurrencyValue> prices = Attribute.getCurrencyValueInstance("price", "price", DATE, UnitType.PRICE);
        Currency usd = new Currency("USD", "US dollar");
        prices.put(new SimpleAsset("MSFT"), new CurrencyValue(usd, 25.0));
        prices.put(new SimpleAsset("IBM"), new CurrencyValue(usd, 130.0));
        prices.put(new SimpleAsset("DELL"), new CurrencyValue(usd, 14.0));

        // Removing IBM from the copy and clearing the original's asset set must both leave the
        // original's three entries in place.
        Attribute<CurrencyValue> copy = prices.makeCopy();
        copy.removeAll(Collections.singleton(new SimpleAsset("IBM")));
        prices.getAssets().clear();

        // sorted by symbol, and the original still holds all three
        assertEquals(Arrays.asList(new SimpleAsset("DELL"), new SimpleAsset("IBM"), new SimpleAsset("MSFT")),
                Arrays.asList(prices.getAssets().toArray()));
        assertEquals(2, copy.getAssetCount());
        assertFalse(copy.containsAsset(new SimpleAsset("IBM")));
        assertEquals(new CurrencyValue(usd, 25.0), copy.get(new SimpleAsset("MSFT")));
        assertEquals(UnitType.PRICE, copy.getUnitType());
        // A metadata-only copy carries no entries.
        assertTrue(prices.makeMetaDataOnlyCopy().isEmpty());
    }

    /**
     * Passes only if the factory throws IllegalArgumentException. The AssertionError from fail is
     * not caught, so a factory that returns normally fails the test, and any other exception ends
     * it as an error.
     */
    private static void assertRejected(Runnable factory) {
        try {
            factory.run();
            fail("unit type accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }
}
