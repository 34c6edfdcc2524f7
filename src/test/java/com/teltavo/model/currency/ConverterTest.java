/*
 * Checks currency identity and Converter, which turns CurrencyValues and whole attributes from one
 * currency into another through a CurrencyAttribute of rates. Currency equality, hash and order
 * use the ID alone, and CurrencyValue equality adds the amount; this is what lets a rate stored
 * under one instance be found with another. The conversions use rates of USD 1, EUR 1.25 and GBP
 * 1.6, and cover a missing rate, attributes and rebasing on another currency.
 */
package com.teltavo.model.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * Exchange rates are the value of one unit of each currency in a common reference currency, so a
 * conversion multiplies by rate(from) / rate(to).
 */
public class ConverterTest {

    private static final LocalDate DATE = new LocalDate(2011, 3, 31);

    @Test
    public void currenciesAreEqualByTheirIdAloneAndValuesByCurrencyAndAmount() {
        Currency euro = new Currency("EUR", "Euro");
        Currency bare = new Currency("EUR", "");

        assertEquals(euro, bare);
        assertEquals(euro.hashCode(), bare.hashCode());
        assertEquals(0, euro.compareTo(bare));
        assertNotEquals(euro, new Currency("USD", "Euro"));
        // the rate stored under one EUR instance is found with another
        Map<Currency, Double> rates = Collections.singletonMap(euro, 1.25);
        assertEquals(1.25, new CurrencyAttribute("fx", rates, DATE).get(bare), 0.0);

        // The two values differ only in the currency description.
        assertEquals(new CurrencyValue(euro, 10.0), new CurrencyValue(bare, 10.0));
        assertNotEquals(new CurrencyValue(euro, 10.0), new CurrencyValue(euro, 10.5));
        assertNotEquals(new CurrencyValue(euro, 10.0), new CurrencyValue(new Currency("USD", "US dollar"), 10.0));
    }

    @Test
    public void convertsValuesAndAttributesThroughTheRatioOfRates() {
        Currency usd = new Currency("USD", "US dollar");
        Currency eur = new Currency("EUR", "Euro");
        Currency gbp = new Currency("GBP", "Pound");
        Map<Currency, Double> map = new HashMap<Currency, Double>();
        map.put(usd, 1.0);
        map.put(eur, 1.25);
        map.put(gbp, 1.6);
        CurrencyAttribute rates = new CurrencyAttribute("fx", "fx", DATE, map, Collections.singleton(Tag.EXCHANGE_RATES));

        // 10 EUR · 1.25 / 1.0
        assertEquals(new CurrencyValue(usd, 12.5), Converter.convert(new CurrencyValue(eur, 10.0), usd, rates));
        // 16 GBP · 1.6 / 1.25
        assertEquals(20.48, Converter.convert(new CurrencyValue(gbp, 16.0), eur, rates).getValue(), 1e-12);
        // a value already in the target currency is returned as it is, needing no rate
        CurrencyValue yen = new CurrencyValue(new Currency("JPY", "Yen"), 100.0);
        // The target is a different JPY instance with an empty name, so the shortcut goes by
        // currency equality, not identity.
        assertSame(yen, Converter.convert(yen, new Currency("JPY", ""), rates));
        try {
            Converter.convert(yen, usd, rates);
            fail("no JPY rate");
        } catch (CurrencyAttributeConstituentNotFoundException expected) {
            // The exception names the currency that had no rate, the source JPY.
            assertEquals("JPY", expected.getMissingCurrency().getID());
        }

        Attribute<CurrencyValue> prices = Attribute.getCurrencyValueInstance("price", "price", DATE, UnitType.PRICE);
        Asset bmw = new SimpleAsset("BMW");
        Asset bp = new SimpleAsset("BP");
        prices.put(bmw, new CurrencyValue(eur, 40.0));
        prices.put(bp, new CurrencyValue(gbp, 5.0));
        // Each entry becomes a plain number in USD: 40·1.25 = 50 for the EUR price, 5·1.6 = 8 for
        // the GBP one.
        Attribute<Double> inUsd = Converter.convertToDouble(prices, usd, rates);
        // The PRICE unit type is not carried over.
        assertEquals(UnitType.NUMBER, inUsd.getUnitType());
        assertEquals(50.0, inUsd.get(bmw), 1e-12);
        assertEquals(8.0, inUsd.get(bp), 1e-12);
        // convert, unlike convertToDouble, keeps CurrencyValue entries, now in USD.
        assertEquals(new CurrencyValue(usd, 8.0), Converter.convert(prices, usd, rates).get(bp));

        // rebased on EUR: EUR 1, USD 0.8, GBP 1.28, conversions unchanged
        CurrencyAttribute perEuro = Converter.scaleToCurrency(rates, eur);
        // Rebasing divides each rate by the new base's: 1.25/1.25 = 1 for EUR, 1/1.25 = 0.8 for
        // USD.
        assertEquals(1.0, perEuro.get(eur), 0.0);
        assertEquals(0.8, perEuro.get(usd), 1e-12);
        // Ratios survive rebasing: 10·1/0.8 is still 12.5.
        assertEquals(12.5, Converter.convert(new CurrencyValue(eur, 10.0), usd, perEuro).getValue(), 1e-12);
        // Tags carry over to the rebased attribute.
        assertTrue(perEuro.getTags().contains(Tag.EXCHANGE_RATES));
    }
}
