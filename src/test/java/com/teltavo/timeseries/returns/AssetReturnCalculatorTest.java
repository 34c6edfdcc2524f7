/*
 * Checks the calculators that AssetReturnCalculatorFactory builds for each strategy against
 * hand-computed numbers over one month of data. marketData fills a fresh in-memory controller with
 * prices, exchange rates, a cumulative return index and corporate actions. The first test reads
 * local and base-currency returns from that data. The second rolls holdings, held as shares and as
 * currency values, forward through the same actions. Strategies differ in which actions they
 * count, or in whether they read the index instead of prices.
 */
package com.teltavo.timeseries.returns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.corporateaction.AdjustmentFactor;
import com.teltavo.model.corporateaction.CashDividend;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * One month, 31 Dec 2001 to 31 Jan 2002, in an in-memory data controller. A (USD) goes from 50 to
 * 27 after a 2:1 split on 10 Jan and, on 21 Jan, a 0.50 cash dividend (sequence 1) and a 0.20
 * franking credit (sequence 2) per share; cash is priced 1 USD. B goes from 100 DEM to 52 EUR; the
 * rates (USD 1, EUR 0.90 then 0.86) have no DEM, which comes from the euro's fixed 1.95583 DEM.
 */
public class AssetReturnCalculatorTest {

    private static final LocalDate START = new LocalDate(2001, 12, 31);
    private static final LocalDate END = new LocalDate(2002, 1, 31);
    private static final Currency USD = new Currency("USD", "US dollar");
    private static final Currency EUR = new Currency("EUR", "Euro");
    private static final Currency DEM = new Currency("DEM", "Deutsche Mark");
    private static final Asset A = new SimpleAsset("A");
    private static final Asset B = new SimpleAsset("B");
    private static final CashAsset CASH = new CashAsset("CSH_USD__");

    @Test
    public void returnsFollowTheCorporateActionsEachStrategyApplies() {
        InMemoryDataController dc = marketData();
        Set<Asset> assets = new HashSet<Asset>();
        Collections.addAll(assets, A, B, CASH);

        // (2·27 + 2·0.50 + 2·0.20) / 50 − 1
        assertEquals(0.108, localReturn(AssetReturnStrategy.GROSS_RETURN, dc, assets, A), 1e-12);
        // (2·27 + 2·0.50) / 50 − 1
        assertEquals(0.10, localReturn(AssetReturnStrategy.NET_OF_FRANKING_CREDIT_RETURN, dc, assets, A), 1e-12);
        // 2·27 / 50 − 1
        assertEquals(0.08, localReturn(AssetReturnStrategy.PRICE_RETURN, dc, assets, A), 1e-12);
        // cumulative return index 200 → 221.6
        assertEquals(0.108, localReturn(AssetReturnStrategy.LEGACY_TOTAL_RETURN, dc, assets, A), 1e-12);

        // in DEM, the currency of the start price: 52·1.95583 / 100 − 1
        assertEquals(0.0170316, localReturn(AssetReturnStrategy.GROSS_RETURN, dc, assets, B), 1e-12);
        // in USD: 52·0.86 / (100·0.90 / 1.95583) − 1
        AssetReturnCalculator gross = AssetReturnCalculatorFactory.getAssetReturnCalculator(AssetReturnStrategy.GROSS_RETURN, "Price", "CumRet", dc);
        CurrencyValue inUsd = gross.calculateAssetPeriodBaseCurrencyReturns(assets, START, END, USD).get(B);
        assertEquals(USD, inUsd.getCurrency());
        // Each price goes to USD at its own date's EUR rate. 100 DEM is 51.13 EUR, or 46.02 USD,
        // and the end is 44.72 USD, about −2.8%: the euro's drop from 0.90 to 0.86 outweighs the
        // 1.7% local gain.
        assertEquals(44.72 * 1.95583 / 90 - 1, inUsd.getValue(), 1e-12);
        // legacy: index 1.00 → 1.05 in EUR, compounded with the EUR/USD move 0.86 / 0.90
        AssetReturnCalculator legacy = AssetReturnCalculatorFactory.getAssetReturnCalculator(null, "Price", "CumRet", dc);
        assertEquals(1.05 * 0.86 / 0.90 - 1, legacy.calculateAssetPeriodBaseCurrencyReturns(assets, START, END, USD).get(B).getValue(), 1e-12);

        // an asset without a start price gets no return
        Asset unpriced = new SimpleAsset("C");
        // C is left out of the result rather than given a value.
        assertFalse(gross.calculateAssetPeriodLocalReturns(Collections.singleton(unpriced), START, END).containsAsset(unpriced));
    }

    @Test
    public void holdingsRollForwardThroughTheActionsAndBackIntoTheirUnits() {
        AssetReturnCalculator gross = AssetReturnCalculatorFactory.getAssetReturnCalculator(AssetReturnStrategy.GROSS_RETURN, "Price", "CumRet", marketData());
        Attribute<Double> shares = Attribute.getDoubleInstance("fund", "fund", START, UnitType.SHARES);
        shares.put(A, 100.0);

        // 100 shares become 200 after the split, and bring 200·0.50 + 200·0.20 of cash
        Map<Asset, Double> rolled = gross.applyCorporateActions(shares, END, START, USD);
        assertEquals(200.0, rolled.get(A), 1e-12);
        assertEquals(140.0, rolled.get(CASH), 1e-12);

        // 5000 USD of A are 100 shares at 50, worth 200·27 = 5400 USD at the end
        Attribute<CurrencyValue> value = Attribute.getCurrencyValueInstance("fund", "fund", START, UnitType.CURRENCY);
        value.put(A, new CurrencyValue(USD, 5000.0));
        // The currency holding goes through the same share path, so the result is a USD value at
        // the end price rather than a share count.
        Map<Asset, CurrencyValue> rolledValue = gross.applyCorporateActions(value, END, START, USD);
        assertEquals(new CurrencyValue(USD, 5400.0), rolledValue.get(A));
    }

    private static double localReturn(AssetReturnStrategy strategy, InMemoryDataController dc, Set<Asset> assets, Asset asset) {
        AssetReturnCalculator calculator = AssetReturnCalculatorFactory.getAssetReturnCalculator(strategy, "Price", "CumRet", dc);
        return calculator.calculateAssetPeriodLocalReturns(assets, START, END).get(asset).getValue();
    }

    private static InMemoryDataController marketData() {
        InMemoryDataController dc = new InMemoryDataController();
        dc.saveAttribute(prices(START, new CurrencyValue(USD, 50), new CurrencyValue(DEM, 100)));
        dc.saveAttribute(prices(END, new CurrencyValue(USD, 27), new CurrencyValue(EUR, 52)));
        dc.saveCurrencyAttribute(rates(START, 0.90));
        dc.saveCurrencyAttribute(rates(END, 0.86));
        dc.saveAttribute(cumulativeReturns(START, 200, 1.0));
        dc.saveAttribute(cumulativeReturns(END, 221.6, 1.05));

        // The 2.0 factor on 10 Jan is the split that doubles the share count in every strategy,
        // PRICE_RETURN included.
        dc.saveCorporateActions(A, new LocalDate(2002, 1, 10),
                Collections.<CorporateAction> singleton(new AdjustmentFactor(A, new LocalDate(2002, 1, 10), null, 1, 2.0)), false);
        Set<CorporateAction> dividends = new HashSet<CorporateAction>();
        dividends.add(new CashDividend(A, new LocalDate(2002, 1, 21), null, 1, 0.50, CASH));
        // Sequence 2 and the franking-credit type mark this as the dividend that
        // NET_OF_FRANKING_CREDIT_RETURN leaves out; both dividends pay into CASH.
        dividends.add(new CashDividend(A, new LocalDate(2002, 1, 21), "franking-credit", 2, 0.20, CASH));
        dc.saveCorporateActions(A, new LocalDate(2002, 1, 21), dividends, false);
        return dc;
    }

    private static Attribute<CurrencyValue> prices(LocalDate date, CurrencyValue a, CurrencyValue b) {
        Attribute<CurrencyValue> prices = Attribute.getCurrencyValueInstance("Price", "Price", date, UnitType.PRICE);
        prices.put(A, a);
        prices.put(B, b);
        prices.put(CASH, new CurrencyValue(USD, 1.0));
        return prices;
    }

    private static CurrencyAttribute rates(LocalDate date, double eur) {
        Map<Currency, Double> rates = new HashMap<Currency, Double>();
        rates.put(USD, 1.0);
        rates.put(EUR, eur);
        return new CurrencyAttribute("Exchange Rate", rates, date);
    }

    private static Attribute<CurrencyValue> cumulativeReturns(LocalDate date, double a, double b) {
        Attribute<CurrencyValue> index = Attribute.getCurrencyValueInstance("CumRet", "CumRet", date, UnitType.CURRENCY);
        // A's index is in USD and B's is in EUR, so only B's base-currency return picks up a rate
        // move.
        index.put(A, new CurrencyValue(USD, a));
        index.put(B, new CurrencyValue(EUR, b));
        return index;
    }
}
