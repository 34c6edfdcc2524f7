/*
 * Checks that TimeSeriesProcessor orders objects by their dependencies and runs each one over
 * every period, with the parallel flag off and on. The two test objects share state: PeriodReturns
 * fills a map of returns keyed by each period's last trading day, and Growth reads that map.
 * Growth therefore only works if PeriodReturns has already handled the same period. After a run
 * the processor reports itself finished and refuses a second run, and it rejects a dependency that
 * is outside the processed set.
 */
package com.teltavo.timeseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.timeseries.enums.Frequency;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * A is priced 100, 110, 99 and 108.9 USD at the ends of Dec 2010 and Jan, Feb and Mar 2011; those
 * are the trading days. One object reads the monthly returns through the time-series data
 * controller, a second one that depends on it compounds them.
 */
public class TimeSeriesProcessorTest {

    private static final Asset A = new SimpleAsset("A");

    @Test
    public void objectsRunPeriodByPeriodAfterWhatTheyDependOn() throws TimeSeriesException {
        InMemoryDataController dc = new InMemoryDataController();
        double[] prices = {100, 110, 99, 108.9};
        LocalDate[] days = {new LocalDate(2010, 12, 31), new LocalDate(2011, 1, 31), new LocalDate(2011, 2, 28), new LocalDate(2011, 3, 31)};
        for (int i = 0; i < days.length; i++) {
            Attribute<CurrencyValue> price = Attribute.getCurrencyValueInstance("Price", "Price", days[i], UnitType.PRICE);
            price.put(A, new CurrencyValue(new Currency("USD", "US dollar"), prices[i]));
            dc.saveAttribute(price);
        }
        // The trading days are the four price dates, so the monthly periods from 1 Jan to 31 Mar
        // 2011 are January, February and March, with 31 Dec 2010 as January's previous trading
        // day.
        TimeSeriesPeriodData months = new TimeSeriesPeriodData.Builder().tradingDays(dc.getAttributeDates("Price", null, null))
                .startDate(new LocalDate(2011, 1, 1)).endDate(new LocalDate(2011, 3, 31)).periodType(Frequency.MONTHLY).build();

        for (boolean parallel : new boolean[] {false, true}) {
            // Fresh objects are made for each mode because they keep their returns and the running
            // product; reusing them would compound a second time.
            PeriodReturns returns = new PeriodReturns();
            Growth growth = new Growth(returns);
            Set<AbstractTimeSeriesObject> objects = new HashSet<AbstractTimeSeriesObject>(Arrays.asList(growth, returns));
            // The order is a list of sets, one per dependency level: PeriodReturns alone first,
            // then Growth.
            assertEquals(Arrays.asList(Collections.singleton(returns), Collections.singleton(growth)),
                    TimeSeriesProcessor.getOrderTSOs(objects));
            TimeSeriesProcessor processor = new TimeSeriesProcessor(months, objects, parallel, new TimeSeriesDataController(dc, 0));

            processor.processTimeSeriesObjects();

            // 110/100 − 1, 99/110 − 1, 108.9/99 − 1
            assertEquals(0.1, returns.byDay.get(days[1]), 1e-12);
            assertEquals(-0.1, returns.byDay.get(days[2]), 1e-12);
            assertEquals(0.1, returns.byDay.get(days[3]), 1e-12);
            // 1.1·0.9·1.1 − 1 = 108.9/100 − 1
            assertEquals(0.089, growth.total, 1e-12);
            assertTrue(processor.isFinished());
            try {
                processor.processTimeSeriesObjects();
                fail("processed twice");
            } catch (IllegalStateException expected) {
                // expected
            }
        }

        // an object whose dependency is not among those processed cannot be placed
        try {
            // Growth depends on a PeriodReturns that is not in the set. The try covers both
            // construction and processing, so either one may throw.
            new TimeSeriesProcessor(months, new HashSet<AbstractTimeSeriesObject>(Collections.singleton(new Growth(new PeriodReturns()))),
                    false, new TimeSeriesDataController(dc, 0)).processTimeSeriesObjects();
            fail("dependency missing");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    /** A's price return over each period, from the previous trading day to the period's last. */
    private static final class PeriodReturns extends AbstractGenericTimeSeriesObject {
        private final Map<LocalDate, Double> byDay = new HashMap<LocalDate, Double>();

        PeriodReturns() {
            super("returns", Collections.singleton(new DataElementInfo("Price", DataElementType.ATTRIBUTE)));
        }

        @Override
        public boolean processPeriod(SinglePeriod sp, TimeSeriesDataController tsdc) {
            // The cast picks the overload that takes an asset set. With no date, this call must
            // return the price at the period's previous trading day, since the asserts need 100 as
            // January's start price.
            double start = price(tsdc.getAttribute("Price", (Set<Asset>) null));
            double end = price(tsdc.getAttribute("Price", sp.getLastTradingDayOfPeriod(), null));
            byDay.put(sp.getLastTradingDayOfPeriod(), end / start - 1);
            return true;
        }

        private static double price(Attribute<?> prices) {
            return Attribute.cast(prices, CurrencyValue.class).get(A).getValue();
        }
    }

    /** Compounds the returns of the period; fails if they are not there yet. */
    private static final class Growth extends AbstractGenericTimeSeriesObject {
        private final PeriodReturns returns;
        private double growth = 1.0;
        private double total;

        Growth(PeriodReturns returns) {
            super("growth", Collections.<DataElementInfo> emptySet());
            this.returns = returns;
            // Registers returns so that getOrderTSOs places this object on the level after it.
            addDependent(returns);
        }

        @Override
        public boolean processPeriod(SinglePeriod sp, TimeSeriesDataController tsdc) {
            // Unboxing a missing entry throws NullPointerException. Trace: 1 × 1.1 = 1.1, then ×
            // 0.9 = 0.99, then × 1.1 = 1.089.
            growth *= 1 + returns.byDay.get(sp.getLastTradingDayOfPeriod());
            return true;
        }

        @Override
        public boolean postProcess(TimeSeriesPeriodData tspd) {
            // Runs after the last period and turns the product into a total return: 1.089 − 1 =
            // 0.089.
            total = growth - 1;
            return true;
        }
    }
}
