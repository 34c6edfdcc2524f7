package com.teltavo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * Two days: portfolio +10% then −5% (1.10·0.95 − 1 = 4.5%), benchmark +2% then +1% (1.02·1.01 − 1
 * = 3.02%). Day weights k = ln(1+r)/r over K = ln(1+R)/R make the linked day returns add up to R.
 */
public class CarinoLogLinkerTest {

    private static final LocalDate DAY1 = new LocalDate(2011, 3, 1);
    private static final LocalDate DAY2 = new LocalDate(2011, 3, 2);

    @Test
    public void linkedDayReturnsAddUpToThePeriodReturn() {
        CarinoLogLinker linker = new CarinoLogLinker(returns(0.10, -0.05), returns(0.02, 0.01));

        assertEquals(0.045, linker.getTotalPortfolioReturns(), 1e-12);
        assertEquals(0.0302, linker.getTotalBenchmarkReturns(), 1e-12);
        assertEquals(0.045, linker.linkAttributionEffect(returns(0.10, -0.05), PortfolioType.MANAGED), 1e-12);
        assertEquals(0.0302, linker.linkAttributionEffect(returns(0.02, 0.01), PortfolioType.BENCHMARK), 1e-12);
        // active day returns 0.08 and −0.06 link to 0.045 − 0.0302
        assertEquals(0.0148, linker.linkAttributionEffect(returns(0.08, -0.06), PortfolioType.ACTIVE), 1e-12);
        // day 1: (ln 1.1 / 0.1) / (ln 1.045 / 0.045) · 0.10
        double k1 = Math.log(1.1) / 0.1 / (Math.log(1.045) / 0.045);
        assertEquals(k1 * 0.10, linker.linkPeriodValue(DAY1, PortfolioType.MANAGED, 0.10), 1e-12);
        // a sub-period of day 2 alone links to its own return
        assertEquals(-0.05, linker.getSubperiodLinker(Collections.singleton(DAY2))
                .linkPeriodValue(DAY2, PortfolioType.MANAGED, -0.05), 1e-12);
    }

    @Test
    public void linkingRefusesWhatItWasNotBuiltFor() {
        CarinoLogLinker portfolioOnly = new CarinoLogLinker(returns(0.10, 0.0), null);

        // a flat day has weight 1 (the limit of ln(1+r)/r), so it links with 1/K, K = ln 1.1 / 0.1
        assertEquals(0.1 / Math.log(1.1), portfolioOnly.linkPeriodValue(DAY2, PortfolioType.MANAGED, 1.0), 1e-12);
        assertRefused(() -> portfolioOnly.linkPeriodValue(DAY1, PortfolioType.BENCHMARK, 0.1));
        assertRefused(() -> portfolioOnly.linkPeriodValue(new LocalDate(2011, 3, 3), PortfolioType.MANAGED, 0.1));
        assertRefused(() -> new CarinoLogLinker(returns(0.10, -0.05), returns(0.02, 0.01, 0.0)));
        assertRefused(() -> new CarinoLogLinker(returns(-1.5, 0.0), null));
    }

    private static Map<LocalDate, Double> returns(double... values) {
        Map<LocalDate, Double> returns = new HashMap<LocalDate, Double>();
        for (int i = 0; i < values.length; i++) {
            returns.put(DAY1.plusDays(i), values[i]);
        }
        return returns;
    }

    private static void assertRefused(Runnable linking) {
        try {
            linking.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }
}
