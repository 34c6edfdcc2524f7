/*
 * Checks how three portfolio kinds work out a reference value in a base currency. Share-based
 * holdings are shares times price, converted to USD, and a ReferenceValueType picks the long side,
 * the short side, their absolute sum or the net; a specific reference value replaces that sum.
 * Weight-based holdings are fractions of the specific reference value. Currency-based holdings are
 * amounts in a currency that only need converting. The helpers build new price and rate attributes
 * on every call, so no test sees another's changes.
 */
package com.teltavo.model.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.compute.ComputationError;
import com.teltavo.model.compute.DefaultErrorHandler;
import com.teltavo.model.compute.ErrorHandler;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * Prices A 20 USD, B 10 EUR; rates USD 1.0, EUR 1.2 (so 1 EUR = 1.2 USD).
 */
public class PortfolioReferenceValueTest {

    private static final LocalDate DATE = new LocalDate(2011, 3, 31);
    private static final Currency USD = new Currency("USD", "US dollar");
    private static final Currency EUR = new Currency("EUR", "Euro");
    private static final Asset A = new SimpleAsset("A");
    private static final Asset B = new SimpleAsset("B");
    /**
     * C is never given a price, to show how an unpriced holding is handled.
     */
    private static final Asset C = new SimpleAsset("C");

    @Test
    public void shareBasedReferenceValueSumsPricedHoldingsOfTheRequestedSide() {
        ShareBasedPortfolio fund = new ShareBasedPortfolio("fund", "fund", DATE, null);
        fund.addAsset(A, 100);
        fund.addAsset(B, -50);
        fund.addAsset(C, 10);
        final List<ComputationError> errors = new ArrayList<ComputationError>();
        // Collects each ComputationError the computation reports, so the test can count them.
        ErrorHandler eh = errors::add;

        // A 100·20 = 2000 USD, B −50·10·1.2 = −600 USD, C has no price and is left out
        CurrencyValue net = fund.computeReferenceValue(prices(), USD, rates(), eh);
        assertEquals(USD, net.getCurrency());
        assertEquals(1400, net.getValue(), 1e-9);
        // The one error recorded by the first computation comes with C, the holding left out of
        // the net.
        assertEquals(1, errors.size());
        assertEquals(2000, value(fund, ReferenceValueType.LONG_VALUE, eh), 1e-9);
        assertEquals(-600, value(fund, ReferenceValueType.SHORT_VALUE, eh), 1e-9);
        // ABSOLUTE_VALUE sums the magnitudes of both sides: 2000 + 600.
        assertEquals(2600, value(fund, ReferenceValueType.ABSOLUTE_VALUE, eh), 1e-9);
        // The stored type is what the overload without a type uses; before this it gave the net
        // 1400.
        fund.setReferenceValueType(ReferenceValueType.LONG_VALUE);
        assertEquals(2000, fund.computeReferenceValue(prices(), USD, rates(), eh).getValue(), 1e-9);

        // a copy changes apart from its original and keeps its reference settings
        AbstractPortfolio copy = fund.makeCopy("copy", "copy");
        assertTrue(copy.removeAsset(A));
        assertTrue(fund.containsAsset(A));
        // Only the short B and the unpriced C are left in the copy, and the copy kept LONG_VALUE,
        // so its value is 0.
        assertEquals(0, copy.computeReferenceValue(prices(), USD, rates(), eh).getValue(), 1e-9);

        // a specific reference value wins over the holdings, whatever the type: 500 EUR = 600 USD
        fund.setSpecificReferenceValue(new CurrencyValue(EUR, 500));
        // 500 EUR × 1.2 = 600 USD, even for ABSOLUTE_VALUE, which on the holdings gave 2600.
        assertEquals(600, value(fund, ReferenceValueType.ABSOLUTE_VALUE, eh), 1e-9);

        // a zero holding is not kept
        fund.addAsset(new SimpleAsset("D"), 0);
        assertFalse(fund.containsAsset(new SimpleAsset("D")));
        try {
            // Adding an asset already held throws IllegalArgumentException rather than adding to
            // its shares.
            fund.addAsset(A, 1);
            fail("A is held already");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void weightBasedHoldingsAreWeightsOfTheSpecificReferenceValue() {
        WeightBasedPortfolio fund = new WeightBasedPortfolio("fund", "fund", DATE, null);
        fund.addAsset(A, 0.25);
        fund.addAsset(B, 0.75);
        fund.setSpecificReferenceValue(new CurrencyValue(EUR, 1000));
        ErrorHandler eh = DefaultErrorHandler.getLenientErrorHandler();

        assertEquals(UnitType.NUMBER, fund.getUnitType());
        assertEquals(1.0, fund.getTotalWeight(), 1e-12);
        // 0.25·1000 EUR, and in USD 250·1.2
        assertEquals(new CurrencyValue(EUR, 250), fund.getCurrencyHoldings().get(A));
        // Prices are passed as null: the USD amounts follow from the weights, the 1000 EUR and the
        // EUR rate alone.
        Attribute<Double> inUsd = fund.getHoldingsInBaseCurrency(null, USD, rates());
        assertEquals(300, inUsd.get(A), 1e-9);
        assertEquals(900, inUsd.get(B), 1e-9);
        // 1000 EUR = 1200 USD, the sum of the holdings in USD
        assertEquals(1200, fund.computeReferenceValue(null, USD, rates(), eh).getValue(), 1e-9);

        // A weight of 0 removes the asset, so B's weight reads null and the total falls to 0.25.
        fund.updateAsset(B, 0);
        assertNull(fund.getAssetWeight(B));
        assertEquals(0.25, fund.getTotalWeight(), 1e-12);
    }

    @Test
    public void currencyBasedReferenceValueConvertsEachHolding() {
        CurrencyBasedPortfolio fund = new CurrencyBasedPortfolio("fund", "fund", DATE, null);
        fund.addAsset(A, USD, 1000);
        fund.addAsset(B, EUR, -200);
        ErrorHandler eh = DefaultErrorHandler.getLenientErrorHandler();

        // 1000 − 200·1.2 and 1000 + 200·1.2
        assertEquals(760, fund.computeReferenceValue(null, USD, rates(), eh).getValue(), 1e-9);
        // A type passed to the call overrides the stored default, which gave the net 760.
        assertEquals(1240, fund.computeReferenceValue(null, USD, rates(), ReferenceValueType.ABSOLUTE_VALUE, eh).getValue(), 1e-9);
    }

    private static double value(AbstractPortfolio fund, ReferenceValueType type, ErrorHandler eh) {
        return fund.computeReferenceValue(prices(), USD, rates(), type, eh).getValue();
    }

    /**
     * C has no entry here, which is what makes it unpriced.
     */
    private static Attribute<CurrencyValue> prices() {
        Attribute<CurrencyValue> prices = Attribute.getCurrencyValueInstance("price", "price", DATE, UnitType.PRICE);
        prices.put(A, new CurrencyValue(USD, 20));
        prices.put(B, new CurrencyValue(EUR, 10));
        return prices;
    }

    /**
     * Each rate is the USD value of one unit of the currency, so an amount times its rate gives
     * USD.
     */
    private static CurrencyAttribute rates() {
        Map<Currency, Double> rates = new HashMap<Currency, Double>();
        rates.put(USD, 1.0);
        rates.put(EUR, 1.2);
        return new CurrencyAttribute("fx", rates, DATE);
    }
}
